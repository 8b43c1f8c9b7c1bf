// Stand-in for the face kit's internal core library (internal.core.*), which no registry serves.
package internal.core.network.http;

import android.content.Context;

public class ResourceStrings {
    /** The app's string resource of this name, or the name itself when there is none. */
    public static String getString(Context context, String name) {
        if (context == null) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}

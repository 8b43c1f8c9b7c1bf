// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
// The kit looks its resources up by name in the app.
package facekit.core.base.util;

import android.content.Context;

public class ResourceStrings {
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The app's string of this name, or the name itself when there is none. */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, "string", name);
        return id == 0 ? name : context.getString(id);
    }
}

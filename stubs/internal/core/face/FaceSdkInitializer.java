// Stand-in for the face kit's internal core library (internal.core.*), which no registry serves.
package internal.core.face;

import android.content.Context;

import internal.core.face.util.PreferenceStore;

public class FaceSdkInitializer {
    /** Gives the kit its context (settings store). The config is the kit's own; none is needed here. */
    public static void init(Context context, Object config) {
        PreferenceStore.init(context);
    }
}

// Stand-in for the face kit's internal core library (internal.core.*), which no registry serves.
package internal.core.face.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "FaceSDK";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

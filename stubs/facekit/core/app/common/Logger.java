// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
package facekit.core.app.common;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("FaceKit", String.valueOf(msg));
    }
}

// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
// Window set-up of the face screen: no title, kept on, drawn under a transparent status bar.
package facekit.core.app.window.style;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class FaceSdkInitializer {
    public static void prepareWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void styleWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}

// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
// Wraps the screen's base context; the kit sets no language or font of its own here.
package facekit.core.app.common;

import android.content.Context;

public class ContextUtils {
    public static Context wrap(Context base) {
        return base;
    }
}

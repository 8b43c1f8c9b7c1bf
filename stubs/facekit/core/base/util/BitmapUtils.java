// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
package facekit.core.base.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** Writes the bitmap scaled to width x height as JPEG (quality 90); false when it fails. */
    public static boolean saveScaled(Bitmap bitmap, File file, int width, int height) {
        if (bitmap == null || file == null) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
    }
}

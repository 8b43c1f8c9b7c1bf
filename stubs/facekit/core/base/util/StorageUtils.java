// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
// Where the kit keeps face photos: the app's cache dir, once init() gave it; else the temp dir.
package facekit.core.base.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    private static File root;

    public static void init(Context context) {
        root = context.getApplicationContext().getCacheDir();
    }

    /** Folder for face photos, ending with a separator. */
    public static String getFaceDir() {
        File base = root != null ? root : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "face");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Deletes the face photos. */
    public static void clearCache() {
        File[] files = new File(getFaceDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}

// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
package facekit.core.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /** The file's bytes; an empty array when it can't be read. */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return new byte[0];
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}

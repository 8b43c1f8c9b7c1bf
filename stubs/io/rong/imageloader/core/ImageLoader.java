// Stand-in for the IM cloud SDK's bundled image loader io.rong.imageloader.core.ImageLoader (a repackaged
// Universal-Image-Loader; vendor SDK served by no registry). Only the disk cache is used: it maps an image URL to
// its cached file under the app's cache directory.
package io.rong.imageloader.core;

import java.io.File;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final DiskCache diskCache = new DiskCache();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    public static class DiskCache {
        private File dir = new File(System.getProperty("java.io.tmpdir"), "rong-image-cache");

        public void setDirectory(File dir) {
            this.dir = dir;
        }

        /** The file the image of this URL is (or would be) cached in. */
        public File get(String imageUri) {
            return new File(dir, String.valueOf(imageUri == null ? 0 : imageUri.hashCode()));
        }
    }
}

// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// One camera frame the engine looked at: NV21 data, size, rotation, and the face found (null when
// none was found; the stand-in engine finds none).
package com.megvii.livenessdetection;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

public class DetectionFrame {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;
    private final FaceInfo faceInfo;

    public DetectionFrame(byte[] data, int width, int height, int rotation, FaceInfo faceInfo) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.faceInfo = faceInfo;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The frame as JPEG; with isCropFace only the face box (into rect), when a face was found.
     */
    public byte[] getImageData(Rect rect, boolean isCropFace, int quality, int maxSize,
            boolean isFlip, boolean isRotate, int extra) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        Rect area = new Rect(0, 0, width, height);
        if (isCropFace) {
            if (faceInfo == null) {
                return null;
            }
            area.set((int) (faceInfo.position.left * width), (int) (faceInfo.position.top * height),
                    (int) (faceInfo.position.right * width), (int) (faceInfo.position.bottom * height));
        }
        if (rect != null) {
            rect.set(area);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(area, quality, out);
        return out.toByteArray();
    }
}

// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// Checks one frame's face against the quality limits, as the SDK's FaceQualityManager does.
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {

    public enum FaceQualityErrorType {
        NONE, FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    public float faceMaxSizeRatioThreshold = 0.4f;
    public float faceMinSizeRatioThreshold = 0.12f;
    public float minBrightnessThreshold = 70f;
    public float maxBrightnessThreshold = 230f;
    public float gaussianBlurThreshold = 0.15f;
    public float motionBlurThreshold = 0.15f;
    public float yawThreshold = 0.17f;
    public float pitchThreshold = 0.17f;
    private final float minFaceQuality;
    private final float maxFaceQuality;

    public FaceQualityManager(float minFaceQuality, float maxFaceQuality) {
        this.minFaceQuality = minFaceQuality;
        this.maxFaceQuality = maxFaceQuality;
    }

    /** The problems of the frame, most important first; empty when the face is fine. */
    public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<FaceQualityErrorType>();
        FaceInfo face = frame == null ? null : frame.getFaceInfo();
        if (face == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (Math.abs(face.yaw) > yawThreshold || Math.abs(face.pitch) > pitchThreshold) {
            errors.add(FaceQualityErrorType.FACE_POS_DEVIATED);
        }
        if (face.position.left < 0 || face.position.top < 0 || face.position.right > 1 || face.position.bottom > 1) {
            errors.add(FaceQualityErrorType.FACE_OUT_OF_RECT);
        }
        if (face.brightness < minBrightnessThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_DARK);
        } else if (face.brightness > maxBrightnessThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
        }
        float size = face.position.width();
        if (size < faceMinSizeRatioThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_SMALL);
        } else if (size > faceMaxSizeRatioThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
        }
        if (face.gaussianBlur > gaussianBlurThreshold || face.motionBlur > motionBlurThreshold) {
            errors.add(FaceQualityErrorType.FACE_TOO_BLURRY);
        }
        if (face.faceQuality < minFaceQuality * 100) {
            errors.add(FaceQualityErrorType.FACE_NONINTEGRITY);
        }
        return errors;
    }
}

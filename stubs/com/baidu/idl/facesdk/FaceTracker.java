// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// The tracker's thresholds; the native tracker itself is absent (see FaceDetectManager).
package com.baidu.idl.facesdk;

/**
 * Each setter here only stores its value in a public field, unlike the SDK, whose setters
 * configure its native tracker.
 */
public class FaceTracker {
    public float blurThreshold = 0.7f;
    public float illumThreshold = 40f;
    public int cropFaceSize = 100;
    public int[] eulurAngleThreshold = new int[] { 15, 15, 15 };
    public int minFaceSize = 100;
    public float notFaceThreshold = 0.6f;
    public float occlusionThreshold = 0.5f;
    public boolean checkQuality;
    public boolean verifyLive;

    public void set_blur_thr(float thr) { blurThreshold = thr; }
    public void set_illum_thr(float thr) { illumThreshold = thr; }
    public void set_cropFaceSize(int size) { cropFaceSize = size; }
    public void set_eulur_angle_thr(int pitch, int yaw, int roll) { eulurAngleThreshold = new int[] { pitch, yaw, roll }; }
    public void set_min_face_size(int size) { minFaceSize = size; }
    public void set_notFace_thr(float thr) { notFaceThreshold = thr; }
    public void set_occlu_thr(float thr) { occlusionThreshold = thr; }
    public void set_isCheckQuality(boolean check) { checkQuality = check; }
    public void set_isVerifyLive(boolean verify) { verifyLive = verify; }
}

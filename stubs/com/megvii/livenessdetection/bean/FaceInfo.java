// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// What the engine found about the face of one frame.
package com.megvii.livenessdetection.bean;

import android.graphics.RectF;

public class FaceInfo {
    /** Face box, as fractions (0..1) of the frame's width and height. */
    public RectF position = new RectF();
    public float eyeLeftOcclusion;
    public float eyeRightOcclusion;
    public float mouthOcclusion;
    /** 0..100 */
    public float faceQuality;
    public float smoothQuality;
    /** mean luminance of the face, 0..255 */
    public float brightness;
    public float gaussianBlur;
    public float motionBlur;
    public float pitch;
    public float yaw;
}

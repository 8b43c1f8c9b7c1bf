/*
 * Carries how a face flow ended, namely whether detection timed out and a local check type code;
 * it is the type OnFaceIdentifyCallBack.onCancel receives.
 */
package com.briradex.facesdk.utils;

public class FaceResult {
    //本地切断类型
    public static final int FACE_RESULT_TYPE_LOCAL =1;
    public static final int FACE_RESULT_TYPE_CANCEL_FACE=2;
    public boolean isDetectTimeout;
    //是否为本地切断
    public int localCheckType;

    public FaceResult(boolean isDetectTimeout,int localCheckType){
        this.isDetectTimeout = isDetectTimeout;
        this.localCheckType = localCheckType;
    }

    /**
     * Leaves localCheckType at 0, which matches neither FACE_RESULT_TYPE_LOCAL (1) nor
     * FACE_RESULT_TYPE_CANCEL_FACE (2).
     */
    public FaceResult(boolean isDetectTimeout){
        this.isDetectTimeout = isDetectTimeout;
        this.localCheckType = 0;
    }

    public int getLocalCheckType() {
        return localCheckType;
    }

    public boolean isDetectTimeout() {
        return isDetectTimeout;
    }

    public void setDetectTimeout(boolean detectTimeout) {
        isDetectTimeout = detectTimeout;
    }

    public void setLocalCheckType(int localCheckType) {
        this.localCheckType = localCheckType;
    }
}

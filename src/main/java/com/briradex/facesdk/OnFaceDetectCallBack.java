/*
 * Reports a face-detect outcome: success, failure with code and tips, or cancel.
 */
package com.briradex.facesdk;

public interface OnFaceDetectCallBack {
    void onSuccess(String imageInfo);

    void onFailure(int errCode, String tips);

    void onCancel();
}

/*
 * Reports how an identify flow ended: confirmed with its FaceType, a re-login request, or a cancel
 * with its FaceResult.
 */
package com.briradex.facesdk;

import com.briradex.facesdk.utils.FaceResult;
import com.briradex.facesdk.utils.FaceType;

public interface OnFaceIdentifyCallBack {
    void onConfirmed(FaceType faceType);

    void onReLogin(boolean isLoginAuto);

    void onCancel(FaceResult faceResult);
}

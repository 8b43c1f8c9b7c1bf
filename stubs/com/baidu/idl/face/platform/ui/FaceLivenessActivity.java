// Stand-in for Baidu's face-platform SDK UI module (com.baidu.idl.face.platform.ui), which no
// registry serves. The action-liveness screen: as FaceDetectActivity, but the engine's end is
// reported through onLivenessCompletion (with the number of actions passed: none here).
package com.baidu.idl.face.platform.ui;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends FaceDetectActivity {

    @Override
    void onEngineFace(HashMap<String, ImageInfo> crop, HashMap<String, ImageInfo> src) {
        onLivenessCompletion(FaceStatusNewEnum.OK, "", crop, src, 1);
    }

    @Override
    void onEngineTimeout() {
        onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "检测超时",
                new HashMap<String, ImageInfo>(), new HashMap<String, ImageInfo>(), 0);
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLiveness) {
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
        }
    }
}

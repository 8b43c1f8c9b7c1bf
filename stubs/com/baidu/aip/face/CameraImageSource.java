// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// The camera as the source of the frames FaceDetectManager looks at.
package com.baidu.aip.face;

import android.content.Context;

import com.baidu.aip.face.camera.CameraControl;

public class CameraImageSource {
    private final Context context;
    private final CameraControl cameraControl = new CameraControl();

    public CameraImageSource(Context context) {
        this.context = context;
    }

    public void setPreviewView(PreviewView previewView) {
        cameraControl.setPreviewView(previewView);
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }

    public Context getContext() {
        return context;
    }
}

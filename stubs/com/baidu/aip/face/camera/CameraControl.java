// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// Camera settings of a CameraImageSource. The camera is a device: the settings are kept; when the
// app lacks the CAMERA permission, start() asks the PermissionCallback.
package com.baidu.aip.face.camera;

import com.baidu.aip.face.PreviewView;

public class CameraControl {
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    private int displayOrientation;

    public void setPermissionCallback(PermissionCallback callback) { permissionCallback = callback; }
    public PermissionCallback getPermissionCallback() { return permissionCallback; }
    public void setPreviewView(PreviewView view) { previewView = view; }
    public PreviewView getPreviewView() { return previewView; }
    public void setDisplayOrientation(int rotation) { displayOrientation = rotation; }
    public int getDisplayOrientation() { return displayOrientation; }
}

// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// One face the tracker found: centre, width, angle and head pose (pitch, yaw, roll in degrees).
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int mCenter_x;
    public int mCenter_y;
    public int mWidth;
    public int mAngle;
    public float mConf;
    public int face_id;
    public float[] headPose = new float[3];
}

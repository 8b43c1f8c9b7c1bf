// Stand-in for Baidu's face-platform SDK and its UI module (com.baidu.idl.face.platform), which no
// registry serves.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeNoFaceDetected,
    DetectRemindCodeBeyondPreviewFrame,
    DetectRemindCodeTooFar,
    DetectRemindCodeTooClose,
    DetectRemindCodePoorIllumination,
    DetectRemindCodeImageBlured,
    DetectRemindCodeTimeout,
    FaceLivenessActionComplete,
    Error_LivenessTimeout
}

// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
// The result of a passed detection: "delta" (the signed package the FaceID server checks) and the
// images taken ("image_best", "image_env", "image_action1"...), as JPEG bytes.
package com.megvii.livenessdetection.bean;

import java.util.HashMap;
import java.util.Map;

public class FaceIDDataStruct {
    public String delta = "";
    public Map<String, Object> images = new HashMap<String, Object>();
}

// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
package com.baidu.aip.face;

public interface FaceProcessor {
}

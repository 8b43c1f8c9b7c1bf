// Stand-in for Baidu's face-platform SDK and its UI module (com.baidu.idl.face.platform), which no
// registry serves.
// Resets a detection (or liveness) run of the engine.
package com.baidu.idl.face.platform;

public interface IDetectStrategy {
    void reset();
}

// Stand-in for the CameraView library (com.cjt2325.cameralibrary), which no registry serves.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}

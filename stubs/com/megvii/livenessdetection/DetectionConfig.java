// Stand-in for the Megvii FaceID liveness SDK (com.megvii.livenessdetection), which no registry serves.
package com.megvii.livenessdetection;

public class DetectionConfig {
    public final int timeout;

    private DetectionConfig(int timeout) {
        this.timeout = timeout;
    }

    public static class Builder {
        private int timeout = 10000;

        /** Time in ms one detection step may take before it fails with TIMEOUT. */
        public Builder setDetectionTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(timeout);
        }
    }
}

// Stand-in for Huawei's HMS Scan Kit (com.huawei.hms:scan), which Maven Central does not serve.
// The code formats the scanner should read.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int[] scanTypes = new int[] { HmsScan.ALL_SCAN_TYPE };

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            int[] types = new int[1 + moreTypes.length];
            types[0] = type;
            System.arraycopy(moreTypes, 0, types, 1, moreTypes.length);
            scanTypes = types;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}

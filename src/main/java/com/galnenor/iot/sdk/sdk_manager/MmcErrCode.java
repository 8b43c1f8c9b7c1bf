/*
 * Defines the integer error codes that SDK callbacks and the upload result broadcast pass back.
 */
package com.galnenor.iot.sdk.sdk_manager;

public class MmcErrCode {
    /**
     * Zero is the only success value; every failure is a distinct negative number from -1 to -14,
     * so a caller can test errCode < 0 or match one constant.
     */
    public static final int MmcErrCodeSuccess = 0;
    public static final int MmcErrCodeTimeout = -1;
    public static final int MmcErrCodeCommon = -2;
    public static final int MmcErrCodeException = -3;
    public static final int MmcErrCodeDeviceAbnormal = -4;
    public static final int MmcErrCodeNetwork = -5;
    public static final int MmcErrCodeDeviceDisconnect = -6;
    public static final int MmcErrCodeBluetoothDisable = -7;
    public static final int MmcErrCodeProfileNotFound = -8;
    public static final int MmcErrCodeNullTempData = -9;
    public static final int MmcErrCodeSaveFailed = -10;
    public static final int MmcErrCodeAuthFailed = -11;
    public static final int MmcErrCodeRegFailed = -12;
    public static final int MmcErrCodePostTempFailed = -13;
    public static final int MmcErrCodeUpdateFailed = -14;
}

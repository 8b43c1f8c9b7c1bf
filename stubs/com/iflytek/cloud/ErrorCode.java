// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// The error codes the stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The session is already running. */
    public static final int ERROR_ENGINE_BUSY = 10129;
    /** Nothing was said before the front end-point time ran out. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** The speech cloud could not be reached. */
    public static final int ERROR_NO_NETWORK = 20001;
    /** Empty text handed to the synthesizer. */
    public static final int ERROR_TEXT_OVERFLOW = 20004;
    public static final int ERROR_INVALID_PARAM = 20012;

    private ErrorCode() {
    }
}

package com.lorsalin.upload;

/**
 * Invoked from the poster's upload thread, once per crash message, with the real-time post result.
 */
public interface ITransferCrashMessageCallBack {

    /**
     * 上传回调
     *
     * @param postSuc 是否上传成功
     */
    void transferCrashMessageCallBack(boolean postSuc);
}

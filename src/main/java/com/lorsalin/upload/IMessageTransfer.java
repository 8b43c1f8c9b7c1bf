package com.lorsalin.upload;

/**
 * The interface Message transfer.
 */
public interface IMessageTransfer {

    /**
     * Start boolean.
     *
     * @return the boolean
     */
    boolean start();

    /**
     * Stop boolean.
     *
     * @return the boolean
     */
    boolean stop();

    /**
     * Transfer message.
     *
     * @param msg the msg
     */
    void transferMessage(String msg);

    /**
     * Transer real time message.
     *
     * @param msg the msg
     */
    void transferRealTimeMessage(String msg);

    /**
     * 上传异常消息
     *
     * @param msg  异常消息
     * @param transferCrashMessageCallBack  上传回调
     */
    void transferCrashMessage(final String msg, final ITransferCrashMessageCallBack transferCrashMessageCallBack);

}

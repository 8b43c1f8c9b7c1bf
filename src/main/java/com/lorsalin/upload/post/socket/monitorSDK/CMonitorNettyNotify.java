/*
 * Lists the callbacks CMonitorChannel forwards to its listener: Netty connection and message
 * events, plus the outcomes of text sends and file sends.
 */
package com.lorsalin.upload.post.socket.monitorSDK;

import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;

public interface CMonitorNettyNotify {


    void channelConnected();

    void channelClosed();

    void heartBeatResponseReceived(MessageDTO response);

    void messageResponseReceived(MessageDTO response);

    void messageRequestReceived(MessageDTO messageBody);

    void exceptionCaught(NettyException exception);

    /**
     * Called with the new message id before sending is attempted.
     */
    void packagingMessage(String msgId);

    void sendFileSuccess(String fileName);

    void sendFileFail(String fileName);

    void sendMsgSuccess();

    void sendMsgFail(String message);
}

/*
 * Application-level callbacks for connection open and close, heartbeat responses, message
 * responses, incoming message requests, and errors wrapped as NettyException.
 */
package com.zuche.framework.netty.listener;

import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;

/**
 * 连接状态与收到的消息的回调
 */
public interface NettyListener {

    void channelConnected();

    void channelClosed();

    void heartBeatResponseReceived(MessageDTO response);

    void messageResponseReceived(MessageDTO response);

    void messageRequestReceived(MessageDTO request);

    void exceptionCaught(NettyException exception);
}

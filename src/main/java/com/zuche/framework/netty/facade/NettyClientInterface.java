/*
 * Callbacks a client implements to receive the four channel events that NettyClientChannelHandler
 * forwards to it. Netty's context and event objects are passed through as they arrive.
 */
package com.zuche.framework.netty.facade;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

/**
 * 客户端对通道事件的处理, 由NettyClientChannelHandler转发
 */
public interface NettyClientInterface {

    void messageReceived(ChannelHandlerContext ctx, MessageEvent e);

    void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e);

    void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e);

    void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);
}

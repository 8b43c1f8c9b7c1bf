/*
 * Netty 3 upstream handler that hands each channel event to the single NettyClientInterface given
 * at construction. Connect and close events then continue upstream through super. Received
 * messages and exceptions are not passed on, so they stop at this handler.
 */
package com.zuche.framework.netty.handler.client;

import com.zuche.framework.netty.facade.NettyClientInterface;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * 把通道事件转给客户端(NettyClientInterface)
 */
public class NettyClientChannelHandler extends SimpleChannelHandler {

    /**
     * Receives every forwarded event. Each override calls it without a null check, so it must not
     * be null.
     */
    private final NettyClientInterface client;

    public NettyClientChannelHandler(NettyClientInterface client) {
        this.client = client;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Super is not called, so the message stops here and no later upstream handler sees it.
        client.messageReceived(ctx, e);
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // The client is told first, and then super passes the event on to later handlers.
        client.channelConnected(ctx, e);
        super.channelConnected(ctx, e);
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Same order as channelConnected: the client is told first, then the event continues
        // upstream.
        client.channelClosed(ctx, e);
        super.channelClosed(ctx, e);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        // Super is not called, so the exception is not propagated further upstream once the client
        // has seen it.
        client.exceptionCaught(ctx, e);
    }
}

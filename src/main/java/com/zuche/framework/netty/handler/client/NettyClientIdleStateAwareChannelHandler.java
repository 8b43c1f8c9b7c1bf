/*
 * Reacts to idle events on the channel. A write-idle event sends a heartbeat request, and a
 * read-idle event closes the channel. Every event, including ALL_IDLE, is then handed on through
 * super.
 */
package com.zuche.framework.netty.handler.client;

import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

import java.util.UUID;

/**
 * 写空闲时发送心跳; 读空闲(服务端长时间无响应)时关闭连接
 */
public class NettyClientIdleStateAwareChannelHandler extends IdleStateAwareChannelHandler {

    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
        if (e.getState() == IdleState.WRITER_IDLE) {
            // The heartbeat is written as an ordinary MessageDTO, so it goes down the pipeline
            // like any other message. Each heartbeat gets a fresh random UUID.
            MessageDTO heartBeat = new MessageDTO();
            heartBeat.setType(MessageType.HEARTBEAT_REQ.value());
            heartBeat.setUUID(UUID.randomUUID().toString());
            heartBeat.setMessage("ping");
            e.getChannel().write(heartBeat);
        } else if (e.getState() == IdleState.READER_IDLE) {
            // Nothing was read for the idle period, so the connection is dropped.
            e.getChannel().close();
        }
        // Runs for every idle state, so later handlers still receive the idle event.
        super.channelIdle(ctx, e);
    }
}

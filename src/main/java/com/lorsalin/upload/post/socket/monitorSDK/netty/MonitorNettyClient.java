package com.lorsalin.upload.post.socket.monitorSDK.netty;

import com.lorsalin.upload.post.socket.monitorSDK.utils.CMonitorLog;
import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;
import com.zuche.framework.netty.facade.NettyClientInterface;
import com.zuche.framework.netty.handler.client.NettyClientChannelHandler;
import com.zuche.framework.netty.handler.client.NettyClientIdleStateAwareChannelHandler;
import com.zuche.framework.netty.handler.common.MessageDecoder;
import com.zuche.framework.netty.listener.NettyListener;

import java.net.InetSocketAddress;
import java.nio.channels.Channel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

/**
 * One connection to a single host and port; Netty callbacks are forwarded from here to the
 * listener.
 */
public class MonitorNettyClient implements NettyClientInterface {
    /**
     * Cached static netty client thread pools of netty.
     */
    private static final NioClientSocketChannelFactory NIOCLIENT_SOCKETCHANNEL_FACTORY = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
    /**
     * The timeout of netty client.
     */
    private static final int TIME_OUT = 50;
    /**
     * The heart beat interval of netty client.
     */
    private static final int TIME_HEARTBEAT_INTERVAL = 10;
    private static Map<Channel, MonitorNettyClient> nettyClientMap = new HashMap<Channel, MonitorNettyClient>();
    private static HashedWheelTimer hashedWheelTimer = new HashedWheelTimer();
    /**
     * The client linking to the netty.
     */
    private org.jboss.netty.channel.Channel channel;
    /**
     * Netty listener, it will notify the netty client changes.
     */
    private NettyListener nettyListener;
    /**
     * The IP address of netty related to the client.
     */
    private String host;
    /**
     * The port number of netty related to the client.
     */
    private int port;
    /**
     * Client id of the netty client.
     */
    private String clientId;
    /**
     * Build the new netty client.
     */
    private ClientBootstrap bootstrap;

    /**
     * Instances are created only through build().
     */
    private MonitorNettyClient() {
    }

    /**
     * Creates a new netty client.
     *
     * @param nettyListener netty listener
     * @param host          host
     * @param port          port
     */
    public static MonitorNettyClient build(String mClientId, String host, int port, final NettyListener nettyListener) {
        MonitorNettyClient client = new MonitorNettyClient();
        client.clientId = mClientId;
        client.host = host;
        client.port = port;
        client.nettyListener = nettyListener;
        return client;
    }

    /**
     * Build the netty client.
     */
    public void connect() {
        // Configure the netty client.
        bootstrap = new ClientBootstrap(NIOCLIENT_SOCKETCHANNEL_FACTORY);
        // Each connection gets a fresh pipeline. The connect call below returns without waiting;
        // channel is assigned only in channelConnected, so sendMessage returns false until then.
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() throws Exception {
                // Reader idle fires after 50 seconds and writer idle after 10; 0 disables the
                // all-idle check. Downstream writes run from the tail, so the encoder is the first
                // handler to see an outgoing MessageDTO.
                return Channels.pipeline(
                        new IdleStateHandler(hashedWheelTimer, TIME_OUT, TIME_HEARTBEAT_INTERVAL, 0),
                        new NettyClientIdleStateAwareChannelHandler(),
                        new MessageDecoder(),
                        new NettyClientChannelHandler(MonitorNettyClient.this),
                        new MonitorMessageEncoder());
            }
        });
        // Start to connection and build the channel.
        bootstrap.connect(new InetSocketAddress(host, port));
    }

    /**
     * Send the message request to related server.
     *
     * @param request request
     * @return whether the message was written successfully or not
     */
    public boolean sendMessage(MessageDTO request) {
        // Blocks until the write completes. Returns false without writing when there is no channel
        // or it is closed, unconnected or not writable, and on any exception.
        try {
            if (channel != null && channel.isOpen() && channel.isConnected() && channel.isWritable()) {
                ChannelFuture future = channel.write(request);
                future.await();   // 等待信息发送完毕
                return future.isSuccess();
            }
        } catch (Exception e) {
            CMonitorLog.e("发送日志消息失败：", e);
        }
        return false;
    }

    public org.jboss.netty.channel.Channel getNettyChannel() {
        return channel;
    }

    public boolean isConnected() {
        if (null != channel) {
            return channel.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 0 means no channel yet, 1 closed, 2 open but not connected, 3 connected but not writable, 4
     * ready. Checks run in this order, so the first failing condition decides.
     */
    public int getConnectState() {
        if (null == channel) {
            return 0;
        }

        if (!channel.isOpen()) {
            return 1;
        }

        if (!channel.isConnected()) {
            return 2;
        }

        if (!channel.isWritable()) {
            return 3;
        }

        return 4;
    }

    /**
     * 关闭连接
     */
    public void close() {
        // Blocks until the close completes and ignores interrupts; does nothing before the first
        // connection.
        if (null != channel) {
            try {
                channel.close().awaitUninterruptibly();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // when it receives the message response from related server, it should capture and fire the operation.
        MessageDTO msg = (MessageDTO) e.getMessage();
        // Only request, response and heartbeat-response types reach the listener; other types are
        // dropped silently.
        if (msg.getType() == MessageType.MESSAGE_REQ.value()) {
            nettyListener.messageRequestReceived(msg);
        } else if (msg.getType() == MessageType.MESSAGE_RESP.value()) {
            nettyListener.messageResponseReceived(msg);
        } else if (msg.getType() == MessageType.HEARTBEAT_RESP.value()) {
            nettyListener.heartBeatResponseReceived(msg);
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        // Assigned before sending so the checks in sendMessage pass. The listener is notified
        // whether or not the start notification was written.
        channel = ctx.getChannel();
        // as the connect is build, it will send a standard ack of the server.
        MessageDTO request = new MessageDTO();
        request.setType(MessageType.CHANNEL_START_NOTIFY_REQ.value());
        request.setMessage("connect" + clientId);
        sendMessage(request);
        nettyListener.channelConnected();
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
        nettyListener.channelClosed();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        nettyListener.exceptionCaught(new NettyException(e.getCause()));
    }
}

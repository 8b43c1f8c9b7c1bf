/*
 * Stand-in for the monitoring service the track/upload SDK (com.lorsalin.upload, usage analytics)
 * sends to over TCP (netty 3, TrackConfig host:port with useTcp). It speaks the SDK's own frame
 * (MonitorMessageEncoder / com.zuche MessageDecoder: version, type, bus type, uuid, gzip+AES message),
 * keeps every message it receives, answers each MESSAGE_REQ with a MESSAGE_RESP carrying the same uuid
 * (the SDK counts a batch as sent only then) and each heartbeat with a HEARTBEAT_RESP.
 * Start: java emserver.MonitorServer [port] (default 9099), or new MonitorServer(0).start() in a test.
 */
package emserver;

import com.lorsalin.upload.post.socket.monitorSDK.netty.MonitorMessageEncoder;
import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.handler.common.MessageDecoder;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class MonitorServer {

	public static final int DEFAULT_PORT = 9099;

	/** the text of every MESSAGE_REQ received, in order */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	/** the client ids announced by CHANNEL_START_NOTIFY_REQ ("connect" + id) */
	public final List<String> clients = new CopyOnWriteArrayList<String>();

	private final int requestedPort;
	private final ChannelGroup channels = new DefaultChannelGroup("monitor");
	private ServerBootstrap bootstrap;
	private Channel serverChannel;

	public MonitorServer(int port) {
		this.requestedPort = port;
	}

	public MonitorServer start() {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new MessageDecoder(), new Handler(), new MonitorMessageEncoder());
			}
		});
		serverChannel = bootstrap.bind(new InetSocketAddress("127.0.0.1", requestedPort));
		channels.add(serverChannel);
		return this;
	}

	public int port() {
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	public void stop() {
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	private class Handler extends SimpleChannelHandler {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, org.jboss.netty.channel.ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			MessageDTO msg = (MessageDTO) e.getMessage();
			if (msg.getType() == MessageType.CHANNEL_START_NOTIFY_REQ.value()) {
				String text = msg.getMessage() == null ? "" : msg.getMessage();
				clients.add(text.startsWith("connect") ? text.substring("connect".length()) : text);
			} else if (msg.getType() == MessageType.MESSAGE_REQ.value()) {
				messages.add(msg.getMessage());
				e.getChannel().write(answer(msg, MessageType.MESSAGE_RESP, "ok"));
			} else if (msg.getType() == MessageType.HEARTBEAT_REQ.value()) {
				e.getChannel().write(answer(msg, MessageType.HEARTBEAT_RESP, "pong"));
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}
	}

	private static MessageDTO answer(MessageDTO request, MessageType type, String text) {
		MessageDTO resp = new MessageDTO();
		resp.setType(type.value());
		resp.setBusType(request.getBusType());
		resp.setUUID(request.getUUID());
		resp.setMessage(text);
		return resp;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		MonitorServer s = new MonitorServer(port).start();
		System.out.println("monitor stand-in on 127.0.0.1:" + s.port());
	}
}

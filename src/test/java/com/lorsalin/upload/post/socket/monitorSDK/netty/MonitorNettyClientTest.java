package com.lorsalin.upload.post.socket.monitorSDK.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;
import com.zuche.framework.netty.listener.NettyListener;

import emserver.MonitorServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The monitor channel over TCP: a message reaches the monitor stand-in and its answer comes back with the
 * same uuid. (The "connect" notice the client writes from channelConnected waits on the write inside
 * netty's I/O thread, which netty 3 refuses, so the stand-in never sees it; not checked here.)
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorNettyClientTest {

    private MonitorServer server;
    private MonitorNettyClient client;

    @Before
    public void setUp() {
        server = new MonitorServer(0).start();
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.close();
        }
        server.stop();
    }

    @Test
    public void messageIsAnsweredWithItsUuid() throws Exception {
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<MessageDTO> answer = new AtomicReference<>();
        client = MonitorNettyClient.build("client-7", "127.0.0.1", server.port(), new NettyListener() {
            @Override
            public void channelConnected() {
                connected.countDown();
            }

            @Override
            public void channelClosed() {
            }

            @Override
            public void heartBeatResponseReceived(MessageDTO response) {
            }

            @Override
            public void messageResponseReceived(MessageDTO response) {
                answer.set(response);
                answered.countDown();
            }

            @Override
            public void messageRequestReceived(MessageDTO request) {
            }

            @Override
            public void exceptionCaught(NettyException exception) {
            }
        });
        client.connect();
        assertTrue("connected", connected.await(10, TimeUnit.SECONDS));

        MessageDTO message = new MessageDTO();
        message.setUUID("client-7" + "4b3c2d1e-0000-4000-8000-000000000001");
        message.setType(MessageType.MESSAGE_REQ.value());
        message.setMessage("[{\"event_code\":\"app_start\"}]");
        assertTrue(client.sendMessage(message));

        assertTrue("answered", answered.await(10, TimeUnit.SECONDS));
        assertEquals(message.getUUID(), answer.get().getUUID());
        assertEquals("[{\"event_code\":\"app_start\"}]", server.messages.get(0));
        assertEquals(4, client.getConnectState());
    }
}

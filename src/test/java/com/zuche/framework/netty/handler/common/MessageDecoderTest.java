package com.zuche.framework.netty.handler.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorsalin.upload.post.socket.monitorSDK.utils.MessageEncoderUtil;
import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The monitor channel's frame: what MessageEncoderUtil writes, MessageDecoder reads back, and a partial
 * frame waits for more bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDecoderTest {

    private static MessageDTO message() {
        MessageDTO m = new MessageDTO();
        m.setUUID("client-1" + "0f8fad5b-d9cb-469f-a165-70867728950e");
        m.setType(MessageType.MESSAGE_REQ.value());
        m.setBusType((byte) 0);
        m.setMessage("[{\"event_code\":\"app_start\",\"中文\":\"值\"}]");
        return m;
    }

    @Test
    public void encodedFrameDecodesToTheSameMessage() throws Exception {
        ChannelBuffer frame = (ChannelBuffer) MessageEncoderUtil.encode(message());
        MessageDTO back = (MessageDTO) new MessageDecoder().decode(null, null, frame);
        assertEquals(MessageDTO.CURRENT_VERSION, back.getVersion());
        assertEquals(MessageType.MESSAGE_REQ.value(), back.getType());
        assertEquals(message().getUUID(), back.getUUID());
        assertEquals(message().getMessage(), back.getMessage());
        assertEquals(0, frame.readableBytes());
    }

    @Test
    public void partialFrameWaits() throws Exception {
        ChannelBuffer frame = (ChannelBuffer) MessageEncoderUtil.encode(message());
        ChannelBuffer part = ChannelBuffers.copiedBuffer(frame.toByteBuffer(0, frame.readableBytes() - 5));
        assertNull(new MessageDecoder().decode(null, null, part));
        assertEquals(frame.readableBytes() - 5, part.readableBytes());
    }
}

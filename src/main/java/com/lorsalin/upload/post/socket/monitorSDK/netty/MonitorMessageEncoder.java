/*
 * Serializes each outgoing MessageDTO into one length-prefixed binary frame as the outbound step
 * of a Netty 3 pipeline, while file regions go through untouched. The frame is three single header
 * bytes (version, type, business type), then a big-endian int holding the UUID text length and
 * that text, then an int holding the payload length and the payload.
 */
package com.lorsalin.upload.post.socket.monitorSDK.netty;

import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.security.AESCryptor;
import com.zuche.framework.netty.util.ZipUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.FileRegion;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class MonitorMessageEncoder extends OneToOneEncoder {

    private static final int VERSION_LENGTH = 1;
    private static final int MESSAGE_TYPE_LENGTH = 1;
    private static final int BUS_TYPE_LENGTH = 1;
    private static final int UUID_LENGTH = 4;
    private static final int MESSAGE_LENGTH = 4;

    @Override
    protected Object encode(ChannelHandlerContext channelHandlerContext, Channel channel, Object msg)
            throws Exception {
        // File regions skip encoding and go to the next handler unchanged.
        if (msg instanceof FileRegion) {
            return msg;
        }
        MessageDTO message = (MessageDTO) msg;
        byte[] uuid = message.getUUID().toString().getBytes("utf-8");
        int uuidLength = uuid.length;
        String messageString = ZipUtil.compress(message.getMessage());
        // The payload is compressed before encryption, and the encrypted text is sent as UTF-8
        // bytes.
        byte[] messageByte = AESCryptor.getInstance().encrypt(messageString).getBytes("utf-8");
        int lengthByte = messageByte.length;
        // Initial capacity only; the dynamic buffer grows as needed
        ChannelBuffer buf = ChannelBuffers.dynamicBuffer(
                VERSION_LENGTH + MESSAGE_TYPE_LENGTH + BUS_TYPE_LENGTH + UUID_LENGTH + MESSAGE_LENGTH
                        + lengthByte);
        buf.writeByte(message.getVersion());
        buf.writeByte(message.getType());
        buf.writeByte(message.getBusType());
        buf.writeInt(uuidLength);
        buf.writeBytes(uuid);
        // Example: a 10-byte UUID text and 24 payload bytes make a frame of 3 + 4 + 10 + 4 + 24 =
        // 45 bytes.
        buf.writeInt(lengthByte);
        buf.writeBytes(messageByte);
        return buf;
    }
}

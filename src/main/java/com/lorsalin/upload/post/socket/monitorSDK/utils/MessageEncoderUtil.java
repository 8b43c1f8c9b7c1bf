/*
 * Builds the same length-prefixed frame as MonitorMessageEncoder, but as a static call outside any
 * pipeline that returns the ChannelBuffer as an Object. The frame holds header bytes for version,
 * type and business type, then the UUID text and the compressed, encrypted payload, each preceded
 * by its byte count as a big-endian int.
 */
package com.lorsalin.upload.post.socket.monitorSDK.utils;

import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.security.AESCryptor;
import com.zuche.framework.netty.util.ZipUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class MessageEncoderUtil {

    private static final int VERSION_LENGTH = 1;
    private static final int MESSAGE_TYPE_LENGTH = 1;
    private static final int BUS_TYPE_LENGTH = 1;
    private static final int UUID_LENGTH = 4;
    private static final int MESSAGE_LENGTH = 4;

    public static Object encode(Object msg)
            throws Exception {
        // There is no FileRegion pass-through here; any argument other than a MessageDTO throws
        // ClassCastException, and a null UUID throws NullPointerException.
        MessageDTO message = (MessageDTO) msg;
        byte[] uuid = message.getUUID().toString().getBytes("utf-8");
        int uuidLength = uuid.length;
        String messageString = ZipUtil.compress(message.getMessage());
        byte[] messageByte = AESCryptor.getInstance().encrypt(messageString).getBytes("utf-8");
        int lengthByte = messageByte.length;
        // Initial capacity only; the dynamic buffer grows as needed
        ChannelBuffer buf = ChannelBuffers.dynamicBuffer(
                VERSION_LENGTH + MESSAGE_TYPE_LENGTH + BUS_TYPE_LENGTH +
                        UUID_LENGTH + MESSAGE_LENGTH + lengthByte);
        buf.writeByte(message.getVersion());
        buf.writeByte(message.getType());
        buf.writeByte(message.getBusType());
        buf.writeInt(uuidLength);
        buf.writeBytes(uuid);
        buf.writeInt(lengthByte);
        buf.writeBytes(messageByte);
        return buf;
    }
}

/*
 * Turns the accumulated byte stream into MessageDTO frames. FrameDecoder calls decode with all
 * buffered bytes; returning null keeps them buffered until more data arrives, and each returned
 * DTO is one complete frame. Only the message body is transformed: it is decrypted with the shared
 * AESCryptor instance, then unzipped with ZipUtil.uncompress. The uuid is kept as plain UTF-8
 * text.
 */
package com.zuche.framework.netty.handler.common;

import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.security.AESCryptor;
import com.zuche.framework.netty.util.ZipUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

import java.nio.charset.Charset;

/**
 * 按编码器的帧格式解码: 版本(1) 类型(1) 业务类型(1) uuid长度(4) uuid 消息长度(4) 消息(加密后的压缩串).
 * 数据不足一帧时等待更多数据.
 */
public class MessageDecoder extends FrameDecoder {

    private static final Charset UTF8 = Charset.forName("utf-8");
    /**
     * Three one-byte fields plus the uuid length int. This is the least that must be readable
     * before any length can be checked.
     */
    private static final int HEADER_LENGTH = 3 + 4;

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {
        if (buffer.readableBytes() < HEADER_LENGTH) {
            return null;
        }
        // Marks the frame start so that a frame which proves incomplete can be rewound and read
        // whole on a later call.
        buffer.markReaderIndex();
        byte version = buffer.readByte();
        byte type = buffer.readByte();
        byte busType = buffer.readByte();
        int uuidLength = buffer.readInt();
        // Requires the whole uuid plus the following 4-byte message length. For example,
        // uuidLength 36 needs at least 40 readable bytes at this point.
        if (uuidLength < 0 || buffer.readableBytes() < uuidLength + 4) {
            buffer.resetReaderIndex();
            return null;
        }
        byte[] uuid = new byte[uuidLength];
        buffer.readBytes(uuid);
        int messageLength = buffer.readInt();
        // Only the body is still unread here. If it is short, the reader index rewinds to the
        // mark, so the next call starts from the version byte again.
        if (messageLength < 0 || buffer.readableBytes() < messageLength) {
            buffer.resetReaderIndex();
            return null;
        }
        byte[] message = new byte[messageLength];
        buffer.readBytes(message);

        MessageDTO dto = new MessageDTO();
        dto.setVersion(version);
        dto.setType(type);
        dto.setBusType(busType);
        dto.setUUID(new String(uuid, UTF8));
        // An empty body leaves the DTO's message unset rather than decrypting an empty string.
        if (messageLength > 0) {
            // The body bytes are read as UTF-8 text, the Base64 form that decrypt takes. A failure
            // there surfaces as a RuntimeException after the frame's bytes were already consumed.
            String decrypted = AESCryptor.getInstance().decrypt(new String(message, UTF8));
            dto.setMessage(ZipUtil.uncompress(decrypted));
        }
        return dto;
    }
}

/*
 * Maps each frame type to a fixed byte: value() gives the byte to write and valueOf(byte) scans
 * the constants for the matching one, returning null for an unknown byte such as 0 or 6.
 */
package com.zuche.framework.netty.constant;

/**
 * 消息类型, 帧中的第二个字节
 */
public enum MessageType {
    /**
     * 连接建立后客户端发送的通知
     */
    CHANNEL_START_NOTIFY_REQ((byte) 1),
    /**
     * 业务消息请求/响应
     */
    MESSAGE_REQ((byte) 2),
    MESSAGE_RESP((byte) 3),
    /**
     * 心跳请求/响应
     */
    HEARTBEAT_REQ((byte) 4),
    HEARTBEAT_RESP((byte) 5);

    private final byte value;

    MessageType(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }

    public static MessageType valueOf(byte value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}

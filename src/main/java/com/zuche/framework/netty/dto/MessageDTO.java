/*
 * Mutable serializable holder for one frame: version starts at CURRENT_VERSION, type and busType
 * stay zero until set, and each new instance draws a random UUID string, so a frame carries an id
 * unless it is replaced. The message body stays null until set, and toString prints every field.
 */
package com.zuche.framework.netty.dto;

import java.io.Serializable;

/**
 * 一帧消息: 版本, 类型(MessageType), 业务类型, 消息id, 消息内容
 */
public class MessageDTO implements Serializable {

    public static final byte CURRENT_VERSION = 1;

    private byte version = CURRENT_VERSION;
    /**
     * Holds a MessageType byte, e.g. 4 for a heartbeat request; the initial 0 matches no constant.
     */
    private byte type;
    private byte busType;
    /** 每帧都带 id（编码器直接写 getUUID()）；发消息时 CMonitorChannel 再换成"客户端id+随机id" */
    private String UUID = java.util.UUID.randomUUID().toString();
    private String message;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getBusType() {
        return busType;
    }

    public void setBusType(byte busType) {
        this.busType = busType;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MessageDTO{version=" + version + ", type=" + type + ", busType=" + busType + ", UUID='" + UUID
                + "', message='" + message + "'}";
    }
}

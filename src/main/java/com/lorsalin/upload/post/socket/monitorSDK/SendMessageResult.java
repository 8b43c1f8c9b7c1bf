/*
 * Plain holder for the outcome of one message write on the monitor channel: whether it succeeded
 * and the message id, which the two-argument constructor lets callers set even when the write
 * failed.
 */
package com.lorsalin.upload.post.socket.monitorSDK;

/**
 * 一次通过监控通道发送消息的结果: 是否写出成功, 消息id(失败时也可能带有)
 */
public class SendMessageResult {

    private boolean success;
    private String uuid;

    public SendMessageResult() {
    }

    public SendMessageResult(boolean success, String uuid) {
        this.success = success;
        this.uuid = uuid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Wraps the id in quotes, so a null id prints as 'null'.
        return "SendMessageResult{success=" + success + ", uuid='" + uuid + "'}";
    }
}

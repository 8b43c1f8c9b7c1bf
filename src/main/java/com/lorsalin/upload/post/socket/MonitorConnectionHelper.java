/*
 * Wraps the CMonitorChannel singleton for the upload code. initConnection records the host and
 * port, picks a client id (the stored token, or a generated one) and starts the channel with this
 * helper as its listener. sendMessage and sendFile pass work straight to the channel. The
 * channel's callbacks come back here and are either logged or, for message ids, forwarded to the
 * single MessageStatusCallback set through setMessageStatusCallback. connect hands the static
 * instance field to the channel, so getInstance must have run before a connection is started.
 */
package com.lorsalin.upload.post.socket;

import android.text.TextUtils;

import com.lorsalin.upload.UploadOption;
import com.lorsalin.upload.post.socket.monitorSDK.CMonitorChannel;
import com.lorsalin.upload.post.socket.monitorSDK.CMonitorNettyNotify;
import com.lorsalin.upload.post.socket.monitorSDK.SendMessageResult;
import com.lorsalin.upload.utils.LogUtil;
import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;

import java.util.ArrayList;
import java.util.UUID;

public class MonitorConnectionHelper implements CMonitorNettyNotify {

    private static final String TAG = MonitorConnectionHelper.class.getSimpleName();

    /**
     * Set lazily by getInstance. connect passes this static field, not this, to
     * CMonitorChannel.init, so it must already be assigned when a connection starts.
     */
    static MonitorConnectionHelper instance = null;

    /**
     * Reports a message id twice: once when the message is packaged, before the send, and again
     * with the UUID of any response that is received.
     */
    public interface MessageStatusCallback {
        void onPackagingMessageSuccess(String msgId);

        void onMessageResponse(String msgId);
    }

    /**
     * Host and port from the last connect call, in that order. getCurrentHost returns this same
     * array, so changes a caller makes to it show up here.
     */
    private String[] currentHost = { "", ""};

    MessageStatusCallback mMessageStatusCallback;

    private MonitorConnectionHelper() {
    }

    public static synchronized MonitorConnectionHelper getInstance() {
        if (instance == null) {
            instance = new MonitorConnectionHelper();
        }
        return instance;
    }

    /**
     * 初始化长连接
     */
    public void initConnection(String host, String port) {

        connect(host, port);

    }

    private void connect(String host, String port) {

        // An empty host or port is only logged and the attempt continues. An empty port then makes
        // Integer.valueOf throw, and the catch below logs that exception.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            LogUtil.w(TAG, "Monitor host is wrong!!!");
        }
        try {
            currentHost[0] = host;
            currentHost[1] = port;

            String userId = "";
            String tokenId = UploadOption.getInstance().getTokenId();
            /**
             * 如果没有 tokenId 则默认生成一个uuid
             */
            if (TextUtils.isEmpty(tokenId)) {
                // A UUID string is 36 characters long. substring(8) drops the first eight hex
                // digits and keeps the rest, starting at the first dash, so the id is the prefix
                // followed by 28 characters. The same value serves as both the user id and the
                // token.
                UUID uuid = UUID.randomUUID();

                userId = "AFakeUid" + uuid.toString().substring(8, uuid.toString().length());
                tokenId = userId;
            }

            LogUtil.d(TAG, "Monitor connect to: [" + host + ":" + port + "] TokenId=" + tokenId);

            // 启动netty连接服务
            CMonitorChannel.getInstance().init(instance, tokenId, host, Integer.valueOf(port),
                    UploadOption.getInstance().isDebug(), UploadOption.getInstance().getContext());

        } catch (Exception e) {
            LogUtil.e(TAG, "Monitor connect excepion" + e.getMessage());
        }
    }

    /**
     * 关闭长连接
     */
    public void disconnect() {
        CMonitorChannel.getInstance().destroy();

    }

    /**
     * 发送message到服务端
     */
    public SendMessageResult sendMessage(String message) {

        // Empty input returns a failed result with an empty uuid and never touches the channel.
        if (TextUtils.isEmpty(message)) {
            return new SendMessageResult(false, "");
        }

        LogUtil.d(TAG, "Monitor RealTimeUploadMessage, :" + message);
        return CMonitorChannel.getInstance().sendMessage(message);
    }

    /**
     * 发送文件到服务端
     */
    public void sendFile(ArrayList<String> files) {
        if (files == null) {
            return;
        }
        if (files.size() == 0) {
            return;
        }

        // Copies each name into a new list and logs the connection state for each one. The state
        // is not checked here, because the channel decides whether anything is sent.
        ArrayList<String> filePaths = new ArrayList<>();
        for (String fileName : files) {
            LogUtil.d(TAG, "Monitor is connected: "+ CMonitorChannel.getInstance().isConnected() +
                    "sendFile:" + fileName);
            filePaths.add(fileName);
        }

        CMonitorChannel.getInstance().sendFileMessage(filePaths);
    }

    public String[] getCurrentHost() {
        return currentHost;
    }

    public boolean isConnected() {
        return CMonitorChannel.getInstance().isConnected();
    }

    @Override
    public void channelConnected() {

        LogUtil.d(TAG, "Monitor Connection channelConnected");
    }

    @Override
    public void channelClosed() {

    }

    @Override
    public void heartBeatResponseReceived(MessageDTO messageDTO) {

    }

    @Override
    public void messageResponseReceived(MessageDTO messageDTO) {

        // The response's UUID is forwarded only when a callback is registered; otherwise the
        // response is dropped.
        if (mMessageStatusCallback != null) {
            mMessageStatusCallback.onMessageResponse(messageDTO.getUUID());
        }
    }

    @Override
    public void messageRequestReceived(MessageDTO messageDTO) {

    }

    @Override
    public void exceptionCaught(NettyException nettyException) {

        LogUtil.e(TAG, "\nnetty exception caught : " + nettyException.getMessage() + "\n");
    }

    @Override
    public void packagingMessage(String messageId) {

        if (mMessageStatusCallback != null) {
            mMessageStatusCallback.onPackagingMessageSuccess(messageId);
        }
    }

    @Override
    public void sendFileSuccess(String fileName) {

        LogUtil.d(TAG, "Monitor sendFile success:" + fileName);
    }

    @Override
    public void sendFileFail(String fileName) {

        LogUtil.e(TAG, "Monitor sendFile fail:" + fileName);
    }

    @Override
    public void sendMsgSuccess() {

    }

    @Override
    public void sendMsgFail(String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        LogUtil.e(TAG, "Monitor sendMsgFail: " + message);
    }

    public void setMessageStatusCallback(MessageStatusCallback messageStatusCallback) {
        this.mMessageStatusCallback = messageStatusCallback;
    }
}

/*
 * Keeps one Netty connection to the monitor server and reconnects it in the background. init
 * stores the listener, client id and context, closes any previous client, builds a new
 * MonitorNettyClient and starts the connect thread. destroy clears the running flag so reconnect
 * loops stop, then closes the client. Netty events arrive through NettyListener and are logged and
 * forwarded to the stored CMonitorNettyNotify, and a channel close starts a fresh connect while
 * running. sendMessage wraps text in a MessageDTO with a new id, and sendFileMessage streams whole
 * files over the live channel.
 */
package com.lorsalin.upload.post.socket.monitorSDK;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lorsalin.upload.post.socket.monitorSDK.netty.MonitorNettyClient;
import com.lorsalin.upload.post.socket.monitorSDK.utils.CMonitorLog;
import com.lorsalin.upload.post.socket.monitorSDK.utils.CMonitorUtils;
import com.lorsalin.upload.post.socket.monitorSDK.utils.FileUtils;
import com.zuche.framework.netty.constant.MessageType;
import com.zuche.framework.netty.dto.MessageDTO;
import com.zuche.framework.netty.exception.NettyException;
import com.zuche.framework.netty.listener.NettyListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.DefaultFileRegion;

public class CMonitorChannel implements NettyListener {

    /**
     * Single instance created by getInstance. init configures this field rather than this, which
     * is the same object once getInstance has run.
     */
    private static CMonitorChannel intance;

    /**
     * Static field that each init replaces. The connect thread and both send methods read this
     * field at the moment they run, so they use whichever client was built last.
     */
    private static MonitorNettyClient nettyClient;

    /**
     * True from initConnect until destroy. The reconnect loop and channelClosed check it to decide
     * whether to keep trying.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private AtomicBoolean isConnect = new AtomicBoolean(false);

    /**
     * Each connect thread holds this lock for its whole loop, so threads started by init and by
     * channelClosed run one after another. A later thread rechecks the connection first and exits
     * if the connection is already up.
     */
    private final Object LOCK = new Object();

    private Boolean isDebug = false;

    private String clientId;

    private Context context;

    private CMonitorNettyNotify cMonitorNettyNotify;

    private CMonitorChannel() {
    }

    public static synchronized CMonitorChannel getInstance() {
        if (null == intance) {
            intance = new CMonitorChannel();
        }
        return intance;

    }

    public void init(CMonitorNettyNotify cMonitorNettyNotify, String clientId, String host,
            int port, Boolean isDebug, Context context) {

        intance.setMonitorNettyNotify(cMonitorNettyNotify);
        intance.setClientId(clientId);
        intance.setIsDebug(isDebug);
        intance.setContext(context);

        // Closing the old client first keeps a second init from leaving the earlier connection
        // open.
        if (nettyClient != null) {
            nettyClient.close();
        }

        nettyClient = MonitorNettyClient.build(clientId, host, port, intance);

        initConnect();
    }

    public boolean isConnected() {
        if (nettyClient == null) {
            return false;
        }

        // Connected means the client has a channel that is open, connected and writable. A missing
        // client or channel counts as not connected.
        Channel channel = nettyClient.getNettyChannel();

        if (channel != null && channel.isOpen() && channel.isConnected() && channel
                .isWritable()) {
            return true;
        }
        return false;
    }

    public void initConnect() {

        // Set before the thread starts, so the loop condition holds on its first check.
        isRunning.set(true);
        connect();
    }

    /**
     * 关闭Netty长连接
     */
    public void destroy() {

        isConnect.set(false);

        isRunning.set(false);

        if (nettyClient != null) {
            nettyClient.close();
        }

    }

    /**
     * 连接
     */
    private void connect() {

        CMonitorLog.d("CMonitorService=>connect");

        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (LOCK) {
                    CMonitorLog.d("CMonitorChannel=>run");
                    CMonitorLog.d("CMonitorChannel.nettyClient.isConnected() ? " + CMonitorChannel.nettyClient.isConnected());


                    // Loops until the client reports a connection or destroy clears isRunning. A
                    // connect call that returns without throwing leaves the loop after a 5 s
                    // pause, whether or not the link came up. A connect that throws, or a missing
                    // network, waits 10 s and tries again.
                    while (!CMonitorChannel.nettyClient.isConnected() && isRunning
                            .get()) {

                        CMonitorLog.d("CMonitorService=>connect:当前的网络状态:" + CMonitorUtils.getCurrentNetType(getContext()));

                        if (CMonitorUtils.isNetworkAvailable(getContext())) {

                            CMonitorLog.d("CMonitorService=>connect:网络没问题，进行重连....");

                            CMonitorLog.d("CMonitorService=>connect:关闭之前遗留的连接....");
                            // Closing first drops any half-open connection left from an earlier
                            // try.
                            CMonitorChannel.nettyClient.close();
                            CMonitorLog.d("CMonitorService=>connect:开始连接服务器....");

                            try {
                                CMonitorChannel.nettyClient.connect();

                                try {
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                }

                                break;
                            } catch (Exception e) {
                                CMonitorLog.e("CMonitorService=>connect:连接服务器异常", e);
                            }
                        } else {
                            CMonitorLog.d("CMonitorService=>connect:当前开启网络，但是网络不可用");
                        }

                        // 等待后重试
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            CMonitorLog.e("CMonitorService=>CarClientTimeOutException#sleep", e);
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void channelConnected() {

        getcMonitorNettyNotify().channelConnected();
    }

    @Override
    public void channelClosed() {

        CMonitorLog.d("CMonitorService => channelClosed");
        CMonitorLog.d("CMonitorService => 已经发了关闭的广播");

        isConnect.set(false);

        // Reconnects only while running, so a close that follows destroy does not start a new
        // attempt.
        if (isRunning.get()) {
            CMonitorLog.d("CMonitorService=>channelClosed:开始尝试连接");
            connect();
        }

        getcMonitorNettyNotify().channelClosed();
    }

    @Override
    public void heartBeatResponseReceived(MessageDTO messageDTO) {

        CMonitorLog.d("CMonitorService => heartBeatResponseReceived");

        getcMonitorNettyNotify().heartBeatResponseReceived(messageDTO);
    }

    @Override
    public void messageResponseReceived(MessageDTO messageDTO) {
        CMonitorLog.d("CMonitorService => messageResponseReceived:[" + messageDTO.getMessage() + "]");
        getcMonitorNettyNotify().messageResponseReceived(messageDTO);
    }

    @Override
    public void messageRequestReceived(MessageDTO messageDTO) {
        CMonitorLog.d("CMonitorService => messageRequestReceived:[" + messageDTO.getMessage() + "]");
        getcMonitorNettyNotify().messageRequestReceived(messageDTO);
    }

    @Override
    public void exceptionCaught(NettyException nettyException) {

        CMonitorLog.e("CMonitorService => exceptionCaught:" + nettyException.getMessage(), nettyException);

        // Closes the client before passing the exception on to the listener.
        nettyClient.close();

        getcMonitorNettyNotify().exceptionCaught(nettyException);

    }

    /**
     * 发送文字消息
     */
    public synchronized SendMessageResult sendMessage(String message) {

        // Empty text or a missing listener returns a failed result before any id is made or any
        // send is tried.
        SendMessageResult result = new SendMessageResult();

        if (TextUtils.isEmpty(message)) {
            result.setSuccess(false);
            return result;
        }

        if (getcMonitorNettyNotify() == null) {

            result.setSuccess(false);
            return result;
        }

        MessageDTO messageDTO = new MessageDTO();

        // The id is the client id followed by a 36-character random UUID; for example, a
        // 36-character client id gives a 72-character message id.
        messageDTO.setUUID(getClientId() + UUID.randomUUID().toString());
        messageDTO.setType(MessageType.MESSAGE_REQ.value());
        messageDTO.setBusType(CMonitorConstants.MONITOR_BUS_TYPE_NORMAL);
        messageDTO.setMessage(message);

        // Reported before sending, so the listener has the id even if both send attempts fail.
        getcMonitorNettyNotify().packagingMessage(messageDTO.getUUID());

        boolean isSuccess = nettyClient.sendMessage(messageDTO);
        CMonitorLog.d("monitor send message["+ messageDTO.getUUID() +"]：" + isSuccess);
        CMonitorLog.d("sendMessage  detail ---- " + JSONObject.toJSONString(messageDTO));

        // Stored before the retry, so a failed result still carries the id.
        result.setUuid(messageDTO.getUUID());

        // Retries once at once. Only a second failure is reported through sendMsgFail, and success
        // is reported after either attempt.
        if (!isSuccess) {
            isSuccess = nettyClient.sendMessage(messageDTO);

            if (!isSuccess) {
                getcMonitorNettyNotify().sendMsgFail(message);
                result.setSuccess(false);
                return result;
            }
        }

        getcMonitorNettyNotify().sendMsgSuccess();
        result.setSuccess(true);
        return result;
    }

    /**
     * 发送日志文件消息
     */
    public synchronized void sendFileMessage(List<String> logFiles) {
        CMonitorLog.d("==========>>>开始发送文件");


        if (logFiles == null || logFiles.size() == 0) {
            CMonitorLog.d("没有可以上传的日志文件");
            return;
        }

        // Before init (or when init was skipped) there is no client, and so no channel.
        Channel channel = nettyClient == null ? null : nettyClient.getNettyChannel();

        // When the channel is missing or not writable, the files are skipped with no success or
        // failure callback.
        if (channel != null && channel.isOpen() && channel.isConnected() && channel
                .isWritable()) {

            sendFileLog(channel, logFiles);

        }
    }

    /**
     * 发送日志文件信息
     */
    private void sendFileLog(Channel channel, List<String> logFiles) {
        // Each file is handled on its own: a failure or an exception only marks that file as
        // failed, and the loop moves on to the next.
        for (String logFile : logFiles) {
            FileInputStream fis = null;
            try {
                fis = FileUtils.getLogFileChannel(logFile);
                // A null stream skips the file without any callback.
                if (fis != null) {
                    FileChannel fileChannel = fis.getChannel();

                    // The region covers the whole file, from offset 0 for size() bytes.
                    DefaultFileRegion region = new DefaultFileRegion(fileChannel, 0, fileChannel
                            .size());
                    CMonitorLog.d("当前文件信息：" + logFile + ":" + fileChannel.size());
                    // await blocks this thread until the write finishes, so files go out one at a
                    // time. An interrupt lands in the catch and counts as a failure for that file.
                    ChannelFuture future = channel.write(region).await();
                    if (future.isSuccess()) {
                        CMonitorLog.d("日志文件消息发送完成");
                        getcMonitorNettyNotify().sendFileSuccess(logFile);
                    } else {
                        CMonitorLog.e("日志文件消息发送失败！！！！");
                        getcMonitorNettyNotify().sendFileFail(logFile);
                    }
                }

            } catch (Exception e) {
                CMonitorLog.e("发送日志文件失败：", e);

                getcMonitorNettyNotify().sendFileFail(logFile);

            } finally {
                // Closed in finally, so the file is released after success, failure or an
                // exception.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                        CMonitorLog.e("关闭文件流异常", ioe);
                    }
                }
            }
        }

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(Boolean debug) {
        isDebug = debug;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public CMonitorNettyNotify getcMonitorNettyNotify() {
        return cMonitorNettyNotify;
    }

    public void setMonitorNettyNotify(CMonitorNettyNotify cMonitorNettyNotify) {
        this.cMonitorNettyNotify = cMonitorNettyNotify;
    }
}

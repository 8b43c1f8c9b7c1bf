/*
 * Records one OkHttp call's timings and sizes into a NetWorkModel as OkHttp fires its event
 * callbacks, then hands that model to the NetListener when the call ends or fails. Each phase's
 * start time is kept in a field and turned into a duration at the matching end event. The values
 * are therefore meaningful only while the events of one call arrive in order. The same model
 * object is filled and reported, so a second call through one instance would overwrite the first
 * call's values in that object.
 */
package com.lorsalin.base.lchttp;

import com.lorsalin.base.lchttp.model.HttpCollectModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 统计一次请求各阶段的耗时与流量, 请求结束(成功或失败)时交给NetListener.network
 */
public class EventListenerImpl extends EventListener {

    private final HttpManager.NetListener mNetListener;
    /**
     * Filled in place across the callbacks and passed to the listener by reference.
     */
    private final NetWorkModel mModel = new NetWorkModel();

    /**
     * Wall-clock start marks in milliseconds. Each is set by a start callback and read by its
     * matching end callback.
     */
    private long callStart;
    private long dnsStart;
    private long connectStart;
    private long requestStart;
    private long responseStart;

    public EventListenerImpl(HttpManager.NetListener listener) {
        this.mNetListener = listener;
    }

    @Override
    public void callStart(Call call) {
        callStart = System.currentTimeMillis();
        mModel.request_url = call.request().url().toString();
        mModel.host = call.request().url().host();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = System.currentTimeMillis();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        // When OkHttp reuses a pooled connection it skips DNS, so dns_time keeps its default of 0.
        mModel.dns_time = System.currentTimeMillis() - dnsStart;
        if (inetAddressList != null && !inetAddressList.isEmpty()) {
            // Only the first resolved address is recorded, even though the connection may end up
            // on a later one.
            mModel.ip = inetAddressList.get(0).getHostAddress();
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = System.currentTimeMillis();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        mModel.connect_time = System.currentTimeMillis() - connectStart;
        if (protocol != null) {
            mModel.protocol = protocol.toString();
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed attempt still records its connect time. If OkHttp tries another route,
        // connectStart is set again and a later connectEnd overwrites this value.
        mModel.connect_time = System.currentTimeMillis() - connectStart;
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestStart = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        mModel.up_header_size = request.headers().byteCount();
        // header() returns null when the request has no Transfer-Encoding header.
        mModel.up_trans_encod = request.header("Transfer-Encoding");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        mModel.up_body_size = byteCount;
    }

    @Override
    public void responseHeadersStart(Call call) {
        responseStart = System.currentTimeMillis();
        // request_time runs from the start of writing request headers to the start of reading
        // response headers, so it covers the body upload and the server's wait.
        mModel.request_time = responseStart - requestStart;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        mModel.down_header_size = response.headers().byteCount();
        mModel.down_trans_encod = response.header("Transfer-Encoding");
        mModel.code = response.code();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        mModel.down_body_size = byteCount;
        // read_time runs from the start of the response headers to the end of the body, so it
        // covers the whole download of the response.
        mModel.read_time = System.currentTimeMillis() - responseStart;
    }

    @Override
    public void callEnd(Call call) {
        mModel.all_time = System.currentTimeMillis() - callStart;
        // Both callEnd and callFailed report, so listeners see failures too; success tells the two
        // apart.
        mModel.success = true;
        report();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        mModel.all_time = System.currentTimeMillis() - callStart;
        mModel.success = false;
        // String.valueOf gives the exception's toString, or "null" if no exception was passed.
        mModel.error = String.valueOf(ioe);
        report();
    }

    private void report() {
        // With no listener the collected data is dropped.
        if (mNetListener != null) {
            mNetListener.network(mModel);
        }
    }

    /**
     * 一次请求的统计结果
     */
    public static class NetWorkModel extends HttpCollectModel {
        public String host;
        public String ip;
        public String protocol;
        public long dns_time;
        public boolean success;
        public String error;
    }
}

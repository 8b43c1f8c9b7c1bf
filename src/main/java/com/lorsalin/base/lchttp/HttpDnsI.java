/*
 * Callbacks an app implements so the DNS layer can get and refresh its hosts, send its own
 * requests, and read the app id and debug state.
 */
package com.lorsalin.base.lchttp;

import com.lorsalin.base.lchttp.dns.mode.DNSHostBean;
import com.lorsalin.base.lchttp.model.BaseApiRequest;

import java.util.List;

public interface HttpDnsI {

    // 默认域名列表
    List<DNSHostBean> defaultHosts();

    // 获取所有域名
    void hosts(List<DNSHostBean> list);

    // 发送请求
    void doDnsHttp(BaseApiRequest request);

    // 当前app唯一标识
    String getUid();

    boolean isDebug();
}

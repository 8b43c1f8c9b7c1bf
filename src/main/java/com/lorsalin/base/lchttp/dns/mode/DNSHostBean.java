/*
 * A serialisable record pairing a key with a domain and the IP to use for it. The fields are
 * public and may be null, because the no-argument constructor sets none.
 */
package com.lorsalin.base.lchttp.dns.mode;

import java.io.Serializable;

/**
 * 一条域名解析配置: key为业务上的域名标识, domain为域名, ip为指定解析到的ip
 */
public class DNSHostBean implements Serializable {
    public String key;
    public String domain;
    public String ip;

    public DNSHostBean() {
    }

    public DNSHostBean(String key, String domain, String ip) {
        this.key = key;
        this.domain = domain;
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "DNSHostBean{key='" + key + "', domain='" + domain + "', ip='" + ip + "'}";
    }
}

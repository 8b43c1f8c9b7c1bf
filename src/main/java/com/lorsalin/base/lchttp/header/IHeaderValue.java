/*
 * Supplies one header value, read again by HeaderInterceptor for each request.
 */
package com.lorsalin.base.lchttp.header;

/**
 * 用于获取请求头Header值
 */
public interface IHeaderValue {
    String getHeader();
}

/*
 * Checked exception for failures while connecting, sending or receiving. The cause-only
 * constructor reuses the cause's message, or passes null when the cause is null.
 */
package com.zuche.framework.netty.exception;

/**
 * 连接/收发过程中的异常
 */
public class NettyException extends Exception {

    public NettyException(String message) {
        super(message);
    }

    public NettyException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public NettyException(String message, Throwable cause) {
        super(message, cause);
    }
}

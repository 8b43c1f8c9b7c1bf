// Stand-in for the Huawei Mobile Services exception com.huawei.hms.common.ApiException (vendor SDK served by no registry).
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

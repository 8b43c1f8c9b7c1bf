package com.calvivik.view.common;

/**
 * Failure of an Rx request to the server: the server's errorno (or a local code) and its message.
 * CommonSubscriber hands both to onFailure.
 */
public class FlowableException extends Exception {

    private String code;

    public FlowableException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

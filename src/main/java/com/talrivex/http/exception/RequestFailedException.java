/*
 * A checked exception whose getMessage returns the stored message, or an empty string when that
 * message is null.
 */
package com.talrivex.http.exception;

public class RequestFailedException extends Exception {
    private String message;

    public RequestFailedException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message == null ? "" : message;
    }

}

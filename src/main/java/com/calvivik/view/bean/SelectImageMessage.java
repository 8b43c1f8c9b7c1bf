/*
 * Pairs an io.rong ImageMessage with its message id and section number.
 */
package com.calvivik.view.bean;

import io.rong.message.ImageMessage;

public class SelectImageMessage {
    public String messageId;
    public ImageMessage imageMessage;
    public int section;
}

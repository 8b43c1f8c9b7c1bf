/*
 * String fields for a message's sender, target, class name, times, statuses, direction and
 * category.
 */
package com.calvivik.view.bean;

public class SyncMessage {
    public String sender_id;
    public String targetId;
    public String clazz_name;
    public String send_time;
    public String send_status;
    public String receive_time;
    public String read_status;
    public String message_direction;
    public String extra_column1;
    public String categoryId;
}

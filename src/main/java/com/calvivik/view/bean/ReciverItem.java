/*
 * Public fields for one receiver: name, avatar URL, confirm value and ids.
 */
package com.calvivik.view.bean;

public class ReciverItem {
    public String userName;
    public String headUrl;
    public String confirm;
    public String id;
    public String userid;
}

/*
 * Serializable public-field record of a quick entry with id, label, icon name, scope, URL and
 * module.
 */
package com.calvivik.view.bean;

import java.io.Serializable;

public class QuickNews implements Serializable {
    public String componentid;
    public String id;
    public String label;
    public String iconName;
    public String scope;
    public String url;
    public String module;
}

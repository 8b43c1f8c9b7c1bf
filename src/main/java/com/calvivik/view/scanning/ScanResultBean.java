/*
 * Holds the fields of a scan response as plain getters and setters, with no validation and no
 * defaults beyond Java's: unset ints read 0 and unset strings read null. It is Serializable, so it
 * can be passed through Java serialization as one object.
 */
package com.calvivik.view.scanning;

import java.io.Serializable;

public class ScanResultBean implements Serializable{
    // 返回码
    private int  errcode ;
    // 错误描述
    private String  errmsg ;
    // 操作标示，用于自定义菜单操作确定
    private String  operationLogId;
    // 操作执行逻辑
    private int  action_type;
    // 对action_type 的补充信息
    private String  action_setting;
    // 1: 关闭扫描，2：不关闭
    private int  close_scan;
    // 1：播放声音,2：不播放
    private int  play_sound;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getOperationLogId() {
        return operationLogId;
    }

    public void setOperationLogId(String operationLogId) {
        this.operationLogId = operationLogId;
    }

    /**
     * Returns a code in the same numbering that DealFactory.createDealAction accepts, where 0 and
     * unknown values select the default handler.
     */
    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public String getAction_setting() {
        return action_setting;
    }

    public void setAction_setting(String action_setting) {
        this.action_setting = action_setting;
    }

    /**
     * An unset value reads 0, which is neither the 1 nor the 2 listed in the field comment.
     */
    public int getClose_scan() {
        return close_scan;
    }

    public void setClose_scan(int close_scan) {
        this.close_scan = close_scan;
    }

    public int getPlay_sound() {
        return play_sound;
    }

    public void setPlay_sound(int play_sound) {
        this.play_sound = play_sound;
    }
}

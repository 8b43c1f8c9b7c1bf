package com.lorsalin.error.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Crash payload serialized with fastjson. The JSONField names are the report keys, so renaming a
 * Java field leaves the output unchanged, but changing a name value does not. Every value is a
 * string, including sizes and duration.
 */
public class ErrorBean {

    /**
     * error type Java ,C++ or other
     */
    @JSONField(name = "type")
    public String errorType;
    /**
     * error name
     */
    @JSONField(name = "name")
    public String errorName;
    /**
     * all thread stack
     * error(hook error) thread task
     * main thread
     * other thread
     */
    @JSONField(name = "stack")
    public String errorStack;
    /**
     * error occur the application page stack
     */
    @JSONField(name = "page")
    public String errorPage;
    /**
     * the error occur the last system log
     */
    @JSONField(name = "system_log")
    public String errorSystemLog;
    /**
     * foreground status
     */
    @JSONField(name = "foreground_status")
    public String errorForegroundStatus;
    /**
     * SD card memory size
     */
    @JSONField(name = "sdcard_size")
    public String errorSdcardSize;

    /**
     * storage space
     */
    @JSONField(name = "storage_space")
    public String errorStorageSpace;
    /**
     * memory space
     */
    @JSONField(name = "memory_space")
    public String errorMemorySpace;
    /**
     * error running time
     */
    @JSONField(name = "duration")
    public String errorRunningTime;
    /**
     * report remark
     */
    @JSONField(name = "remark")
    public String errorRemark;
}

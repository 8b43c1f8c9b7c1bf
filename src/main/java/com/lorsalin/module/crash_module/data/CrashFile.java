/*
 * Contract for listing, deleting and uploading crash log files. Upload results come back through
 * RequestManager's callback type.
 */
package com.lorsalin.module.crash_module.data;

import com.lorsalin.module.crash_module.data.net.RequestManager;

import java.io.File;
import java.util.List;

/**
 * 崩溃日志文件的存取与上传
 */
public interface CrashFile {

    /**
     * @return 崩溃日志文件, 按修改时间从新到旧
     */
    List<File> getCrashFile();

    boolean delete(File file);

    void uploadFile(String path, RequestManager.HttpResponseCallBack callBack);
}

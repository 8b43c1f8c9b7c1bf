/*
 * Opens a path as a stream and deletes files, reporting failure through the return value rather
 * than throwing.
 */
package com.lorsalin.upload.post.socket.monitorSDK.utils;

import java.io.File;
import java.io.FileInputStream;

public class FileUtils {

    /**
     * 根据文件路径获取文件io流
     *
     * @param path  文件路径
     * @return  文件流 注意：用完之后应该由调用方关闭
     *
     */
    public static FileInputStream getLogFileChannel(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                // A missing file and an open error both return null.
                return null;
            }
            return new FileInputStream(file);
        } catch (Exception e) {
            CMonitorLog.e("获取fileChannel异常", e);
            return null;
        }
    }

    /**
     * 根据文件路径删除文件
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
            // True even when nothing was deleted, as for a missing path, a directory or a failed
            // delete; only an exception gives false.
            return true;
        } catch (Exception e) {
            CMonitorLog.e("删除文件失败", e);
            return false;
        }
    }
}

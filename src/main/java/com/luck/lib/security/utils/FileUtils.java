package com.luck.lib.security.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能描述:  文件拷贝工具类
 *
 */
public final class FileUtils {

    /**
     * 从assets目录中复制单个文件
     *
     * @param context     Context
     * @param assetsFilePath  String  assets中的文件路径
     * @param targetPath  String  复制后路径
     */
    public static void copyFilesAssets(Context context, String assetsFilePath, String targetPath) {
        // Copies in 1 KB chunks and overwrites any file already at targetPath.
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            File targetFile = new File(targetPath);
            inputStream = context.getAssets().open(assetsFilePath);
            fos = new FileOutputStream(targetFile);
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                Log.e("xmq", buffer.length + "");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to copy asset " + assetsFilePath + " to " + targetPath, e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check that the file exists.
     * @param filename path of the file to be checked.
     * @return true if the file exists, false otherwise.
     */
    public static boolean checkFileExists(String filename) {
        // A null filename throws NullPointerException here instead of returning false.
        final File file = new File(filename);
        return file.exists();
    }
}

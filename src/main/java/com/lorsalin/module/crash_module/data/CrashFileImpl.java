/*
 * Crash files live in crash/<app name> under the external app files directory, or under the
 * internal one when external is unavailable. Only .txt files there are listed, newest first.
 * Uploads go through the RequestManager singleton, so its upload URL must be set first.
 */
package com.lorsalin.module.crash_module.data;

import android.content.Context;

import com.lorsalin.module.crash_module.data.net.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 崩溃日志放在应用文件目录下的crash/应用名/中, 每次崩溃一个.txt文件
 */
public class CrashFileImpl implements CrashFile {

    private static final String DIR_NAME = "crash";
    private static final String SUFFIX = ".txt";

    private final File mDir;

    public CrashFileImpl(String appName, Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            // getExternalFilesDir returns null when external storage is not usable, so internal
            // app storage is used instead.
            root = context.getFilesDir();
        }
        // Separators in the name become '_', so "a/b" gives one folder a_b, not nested ones. A
        // null name becomes an empty child. The directory itself is not created here.
        mDir = new File(new File(root, DIR_NAME), appName == null ? "" : appName.replace(File.separatorChar, '_'));
    }

    public File getDir() {
        return mDir;
    }

    @Override
    public List<File> getCrashFile() {
        File[] files = mDir.listFiles();
        if (files == null) {
            // listFiles returns null when the directory does not exist or is not a directory, and
            // this becomes an empty list.
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>();
        for (File file : Arrays.asList(files)) {
            if (file.isFile() && file.getName().endsWith(SUFFIX)) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Arguments are reversed so the newest comes first. Files modified at 200 and 100
                // are ordered 200, then 100.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return list;
    }

    @Override
    public boolean delete(File file) {
        // Returns false for null, for a missing file, or when the delete fails.
        return file != null && file.exists() && file.delete();
    }

    @Override
    public void uploadFile(String path, RequestManager.HttpResponseCallBack callBack) {
        RequestManager.getInstance().uploadFile(path, callBack);
    }
}

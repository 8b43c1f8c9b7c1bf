package com.lorsalin.module.crash_module.module;

import android.content.Context;
import android.util.Log;

import com.lorsalin.module.crash_module.AppUtils;
import com.lorsalin.module.crash_module.data.CrashFile;
import com.lorsalin.module.crash_module.data.CrashFileImpl;
import com.lorsalin.module.crash_module.data.net.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uploads files whose names lack END_NAME one at a time, and renames each one after it succeeds,
 * then runs onRenamed (on the main thread, where the callbacks come).
 */
public class FileUpload {
    private static final String END_NAME = "_upload.txt";
    private List<File> mFiles;
    private CrashFile mCrashFile;

    private List<File> needUploads = new ArrayList<>();
    private int index;
    private Runnable mOnRenamed;

    public FileUpload(Context context, List<File> files, Runnable onRenamed) {
        mFiles = files;
        mOnRenamed = onRenamed;
        mCrashFile = new CrashFileImpl(AppUtils.getAppName(context), context);
    }

    /**
     * Resets the state, so a new call starts a fresh pass.
     */
    public void upload() {
        index = 0;
        needUploads.clear();
        // Files already renamed with END_NAME have been uploaded before
        for (File file : mFiles) {
            if (!file.getName().endsWith(END_NAME)) {
                needUploads.add(file);
            }
        }

        if (!needUploads.isEmpty()) {
            // Only the first file starts here. Each callback starts the next one, so uploads never
            // overlap.
            upload(needUploads.get(0));
        }
    }

    private void upload(final File file) {
        mCrashFile.uploadFile(file.getPath(), new RequestManager.HttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("upload", response.toString());
                // For example, "a.txt" becomes "a_upload.txt", and the next pass skips it. File
                // objects read before the rename still carry the old name, so the caller is told.
                if (file.renameTo(new File(newFileName(file.getPath())))) {
                    mOnRenamed.run();
                }
                recursion();
            }

            @Override
            public void onFailure() {
                Log.d("upload", "onFailure");
                // Failure still moves on. The file keeps its name and is tried again on the next
                // pass.
                recursion();
            }
        });
    }

    private void recursion() {
        index = index + 1;
        if (needUploads.size() > index) {
            upload(needUploads.get(index));
        }
    }

    private String newFileName(String path) {
        return path.replace(".txt", END_NAME);
    }
}

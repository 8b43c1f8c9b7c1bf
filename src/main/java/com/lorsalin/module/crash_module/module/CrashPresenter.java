/*
 * Connects crash file storage to a CrashView. It lists the files into a private copy, hands that
 * copy to the view, and deletes files by index from it. Building the presenter also starts
 * uploading pending files, and each rename that results runs getFiles again.
 */
package com.lorsalin.module.crash_module.module;

import android.content.Context;

import com.lorsalin.module.crash_module.AppUtils;
import com.lorsalin.module.crash_module.data.CrashFile;
import com.lorsalin.module.crash_module.data.CrashFileImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrashPresenter {
    private CrashFile mCrashFile;
    private CrashView mCrashView;
    private List<File> mFiles;
    private FileUpload mFileUpload;

    public CrashPresenter(Context context, CrashView crashView) {
        mCrashFile = new CrashFileImpl(AppUtils.getAppName(context), context);
        mCrashView = crashView;
        // A file renamed by an upload is listed again under its new name, so the rows' delete and
        // open reach it.
        mFileUpload = new FileUpload(context, mCrashFile.getCrashFile(), new Runnable() {
            @Override
            public void run() {
                getFiles();
            }
        });
        mFileUpload.upload();
    }

    public void getFiles() {
        // The list is copied so that removeFile can take entries out of it without changing the
        // list storage returned.
        mFiles = new ArrayList<>(mCrashFile.getCrashFile());
        mCrashView.showFiles(mFiles);
    }

    public void removeFile(int index) {
        // The index must match the list the view last received. The entry is removed from the
        // copy, and then that file is deleted.
        mCrashFile.delete(mFiles.remove(index));
    }
}

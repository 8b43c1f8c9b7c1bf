/*
 * Receives a file that another app opens with ACTION_VIEW and copies it into the app's download
 * folder. onCreate shows a progress dialog and asks for storage read and write permissions. Only
 * after they are granted does it read the intent's URI, refuse file URIs inside the app's own data
 * directory, derive a flat file name and stream the content through copyFile with a 500 MB cap.
 * Each outcome shows a toast, and each branch ends in finish(). onDestroy then removes the dialog
 * held in progressDialog.
 */
package com.talrivex.view.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.calvivik.view.util.ActivityUtil;
import com.lorsalin.utils.app.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DESC : 系统分享 接收界面
 */

public class ShareReceiveActivity extends Activity {
    /**
     * Holds the one dialog created by showProgrssDialog; it is null until the first call and
     * replaced on each later call.
     */
    public Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Without an intent there is nothing to receive, so the screen closes before any dialog is
        // shown.
        if (intent == null) {
            finish();
            return;
        }

        showProgrssDialog("", "");

        String action = intent.getAction();
        String type = intent.getType();

        //由外部应用打开OA时，做特殊处理
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            // Copying happens only inside the success callback, after both storage permissions are
            // resolved into one Boolean.
            LcPermissionWrapper.get(this)
                    .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                Uri uri = intent.getData();
                                // A missing URI, or a file URI under the app's own data directory,
                                // closes the screen without copying and without a toast.
                                if (uri == null || isPrivateFileUri(uri)) {
                                    finish();
                                    return;
                                }

                                String path = uri.getPath();
                                String fileName = "SHARED_FILE";
                                // When the URI has no path the default name stays; otherwise the
                                // provider's display name is used, and that may be null.
                                if (path != null) {
                                    fileName = getFileRealNameFromUri(uri);
                                }
                                //文件名可能为空或带有路径分隔符，只保留最后一段
                                fileName = fileName == null ? "SHARED_FILE" : new File(fileName).getName();
                                // getName leaves an empty string for an input like "/", and ".."
                                // passes through unchanged, so both fall back to the default name.
                                if (fileName.isEmpty() || "..".equals(fileName)) {
                                    fileName = "SHARED_FILE";
                                }
                                // The target is the download folder plus the cleaned name, so an
                                // existing file with the same name is overwritten.
                                String outFilePath = ActivityUtil.getEmobileDownLoadFilePath(getApplicationContext()) + File.separator + fileName;
                                // The limit is 500 * 1024 * 1024 = 524,288,000 bytes, matching the
                                // 500MB in the TOO_LARGE message.
                                COPY_RESULT resultStatus = copyFile(uri, outFilePath, SIZE_MAX_MB * FILE_UNIT * FILE_UNIT);
                                switch (resultStatus) {
                                    case SUCCESS:
                                        ToastUtil.showLongMsg(ShareReceiveActivity.this, "粘贴到Sample OA成功，快去上传文件吧！");
                                        break;
                                    case FAILED:
                                        ToastUtil.showLongMsg(ShareReceiveActivity.this, "粘贴失败！");
                                        break;
                                    case TOO_LARGE:
                                        ToastUtil.showLongMsg(ShareReceiveActivity.this, "无法上传大于500MB的文件");
                                        break;
                                }
                                finish();
                            } else {
                                // When permission is denied, nothing is copied and this branch
                                // closes the screen.
                                Log.e("PERMISSION_REJECT", "用户未授权读写权限");
                                finish();
                            }

                        }
                    }, new Consumer<Throwable>() {
                        // Any error from the permission request closes the screen with no toast.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Returns true for a file URI whose canonical path is the data directory or lies under it.
     * Canonicalising first resolves ".." segments and links, so a path is judged by where it
     * really points. Non-file schemes and URIs without a path return false. An IOException counts
     * as private, so the copy is refused.
     */
    private boolean isPrivateFileUri(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) return false;
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Appending the separator stops a sibling such as dataDir + "2" from matching as a
            // prefix.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Asks DocumentFile for the URI's display name. It returns null when no DocumentFile can be
     * made, and the caller then uses the default name.
     */
    public String getFileRealNameFromUri(Uri uri) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), uri);
        if (documentFile != null) return documentFile.getName();
        return null;
    }

    private static final long SIZE_MAX_MB = 500;
    private static final long FILE_UNIT = 1024;//文件单位容量
    enum COPY_RESULT {
        SUCCESS,//成功
        FAILED,//失败
        TOO_LARGE//文件过大
    }

    /**
     * Streams fromUri into toFileName in 4096-byte chunks, counting bytes as they are written. The
     * size check runs after each write, so up to one buffer past maxSize reaches disk before the
     * partial file is deleted. A file of exactly maxSize bytes still returns SUCCESS. Any
     * exception, including a null stream from the resolver, returns FAILED.
     */
    public COPY_RESULT copyFile(Uri fromUri, String toFileName, long maxSize) {
        try {
            InputStream is = getContentResolver().openInputStream(fromUri);
            File toFile = new File(toFileName);

            FileOutputStream fos = new FileOutputStream(toFile);
            byte[] buffer = new byte[4096];
            int len;//读取的数据长度
            long fileSize = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fileSize += len;

                //文件复制过程中如果发现文件容量超过最大值，则结束文件复制
                if (fileSize > maxSize) {
                    is.close();
                    fos.close();
                    toFile.delete();
                    return COPY_RESULT.TOO_LARGE;
                }
            }
            is.close();
            //使用flush方法，这样在关闭之前就能将所有的数据写入到文件中
            fos.flush();
            fos.close();
            return COPY_RESULT.SUCCESS;
        } catch (Exception e) {
            return COPY_RESULT.FAILED;
        }
    }

    public void showProgrssDialog(String title, String msg) {
        try {
            // A finishing activity gets no new dialog.
            if (isFinishing()) {
                return;
            }
            // Closing any earlier dialog first keeps at most one on screen.
            dismissProgrssDialog();
            progressDialog = ActivityUtil.createProgressDialog(this, title, msg, true, false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgrssDialog() {
        try {
            // Only a showing dialog is cancelled and dismissed; errors are printed and swallowed,
            // so cleanup never throws.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is removed before the activity is destroyed, so it is not left showing after
        // the activity is gone.
        dismissProgrssDialog();
        super.onDestroy();
    }
}

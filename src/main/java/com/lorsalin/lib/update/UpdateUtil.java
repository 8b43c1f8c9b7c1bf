/*
 * Helpers for the update flow: argument and URL checks that throw IllegalArgumentException, and
 * installation of a downloaded APK by handing it to the system installer through an ACTION_VIEW
 * intent.
 */
package com.lorsalin.lib.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class UpdateUtil {

    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    public static void checkNoNull(Object ob, String msg) {
        if (ob == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 安装app
     *
     * @param file 文件
     */
    public static void installApp(@NonNull Context context, @NonNull File file) {

        if (!file.exists()) {
            Toast.makeText(context, "安装包不存在，请重新下载，或去官网下载", Toast.LENGTH_SHORT).show();
            return;
        }
        // Makes the file readable by every app so that the installer can read it.
        file.setReadable(true, false);
        Intent intent = new Intent();
        // Needed because the intent is started from the application context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;

        if (Build.VERSION.SDK_INT >= 24) {

            try {
                // The authority must match a FileProvider declared in the host manifest; if it
                // does not, getUriForFile throws and the install ends with the toast.
                String authority = context.getPackageName() + ".fileProvider";
                uri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Toast.makeText(context, "安装过程中出现异常，请去官网下载", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.getApplicationContext().startActivity(intent);
    }

    public static void checkUrl(String url) {

        if (!(url.startsWith(HTTP) || url.startsWith(HTTPS))) {

            throw new IllegalArgumentException("url 错误： 请添加http or https 前缀");
        }
    }
}

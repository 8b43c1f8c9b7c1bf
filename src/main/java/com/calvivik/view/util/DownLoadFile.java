/*
 * Downloads a URL's body to a uniquely named file on external storage and builds VIEW intents that
 * open a stored file in another app. The download asks the application-wide HTTP client for the
 * entity and streams it to disk. Once copying ends, it posts a message to the given Handler with
 * what 110, the file length and the URL. The intent builders use a FileProvider content URI on API
 * 24 and above, and a plain file URI below that.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.http.EMobileHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 下载文件
 */

public class DownLoadFile {

    /**
     * 根据地址和文件类型下载附件。
     */
    @SuppressWarnings("deprecation")
    public String downloadFileByHttpClient(String url, String suffixname, Handler mHandler) {
        // Saves the body of url under Android/data/com.calvivik.view/download/ on external storage
        // and returns the full path. It returns null when the storage root is empty or the
        // download or copy fails.
        EMobileHttpClient mClient = EMobileApplication.mClient;
        try {
            // The entity comes from the shared client held by the application. Any exception from
            // the request lands in the outer catch and gives null.
            HttpEntity entity = mClient.getHttpEntity(url);
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            if (null == rootPath || rootPath.equals("")) {
                return null;
            }
            String storageUrl = rootPath + "/Android/data/com.calvivik.view/download/";
            File fileParent = new File(storageUrl);
            if (!fileParent.exists())
                fileParent.mkdirs();
            // A random UUID names the file so repeated downloads do not collide. suffixname is
            // added after a dot, so it is expected without one: "pdf" gives uuid.pdf.
            String fileName = StringUtil.getUUID();
            if (!ActivityUtil.isNull(suffixname)) {
                fileName = fileName + "." + suffixname;
            }
            storageUrl = storageUrl + fileName;
            File file = new File(storageUrl);
            InputStream is = null;
            FileOutputStream os = null;
            BufferedInputStream bis = null;
            // An IOException while copying is logged in this block and null is returned.
            try {
                is = entity.getContent();
                os = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                byte[] buff = new byte[1024];
                int len = -1;
                // Copies in 1024-byte chunks until read returns -1 at end of stream. len holds the
                // count actually read, so only that many bytes are written.
                while ((len = bis.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                try {
                    Message msg = Message.obtain();
                    msg.what = 110;
                    // The length is cast to int, so a file over Integer.MAX_VALUE bytes would
                    // report a wrapped value. A failure to post is printed and does not change the
                    // returned path.
                    msg.arg1 = (int) file.length();
                    msg.obj = url;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (os != null) {
                    os.flush();
                    os.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            return storageUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取文件打开方式
     */
    public Intent getFileIntent(Context con, String param, String type) {  //type >  *\/*及类型
        Intent intent = new Intent("android.intent.action.VIEW");
        //设置intent的Action属性
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 file URIs cannot be handed to other apps. The file is therefore exposed
            // through a content URI from the FileProvider whose authority is the package name plus
            // ".fileProvider", and read permission is granted to the receiving app.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(con,
                    con.getApplicationContext().getPackageName() + ".fileProvider",
                    new File(param));
            intent.setDataAndType(uriForFile, type);
        } else {
            // Below API 24 a plain file URI is passed. NEW_TASK lets the intent be started from a
            // context that is not an activity.
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(param)), type);
        }
        return intent;
    }

    /**
     * 根据地址和文件类型下载附件（不通知进度）。
     */
    public String downloadFileByHttpClient(String url, String suffixname) {
        // Posts to a Handler on the main looper that has no callback, so the completion message is
        // delivered and ignored.
        return downloadFileByHttpClient(url, suffixname, new Handler(Looper.getMainLooper()));
    }

    /**
     * 获取文件打开方式, using the application as the context.
     */
    public Intent getFileIntent(String param, String type) {
        return getFileIntent(EMobileApplication.mApplication, param, type);
    }

    /**
     * 获取html文件打开方式: the file is opened as text/html.
     */
    public Intent getHtmlFileIntent(String param, String type) {
        return getFileIntent(EMobileApplication.mApplication, param, "text/html");
    }
}

/*
 * Runs one update flow for an UpdateActivity. initDialog creates the UpdateDialog and a
 * DownloadManager. showUpdateDialog then picks a download URL or web address from an
 * UpdateResponse4AMS and shows the dialog. After that, this object serves as the dialog's
 * IBtnClickListener. A download streams ProgressBean updates on the main thread into the dialog's
 * progress, failure or install stage. Installing checks the file's MD5 against the expected one
 * and, on API 26 and later, may ask for install permission first. initDialog must run before
 * showUpdateDialog, which uses mUpdateDialog and downloadPath unchecked.
 */
package com.lorsalin.lib.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorsalin.lib.downloader.DownloadManager;
import com.lorsalin.lib.downloader.ProgressBean;
import com.lorsalin.lib.downloader.SingleDownloader;
import com.lorsalin.lib.update.FileMd5Util;
import com.lorsalin.lib.update.R;
import com.lorsalin.lib.update.Update;
import com.lorsalin.lib.update.UpdateActivity;
import com.lorsalin.lib.update.UpdateLog;
import com.lorsalin.lib.update.UpdateUtil;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;
import com.lorsalin.lib.update.model.UpdateViewBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class VersionUpdateUtil implements UpdateDialog.IBtnClickListener {

    private UpdateDialog mUpdateDialog;
    /**
     * Holds the dialog returned by Update.checkPermission so dismiss can close it as well.
     */
    private Dialog mDialog;
    private UpdateActivity mUpdateActivity;
    private OkHttpClient okHttpClient;
    private boolean force;
    private DownloadManager downloadManager;
    /**
     * Last percent pushed to the dialog; onNext forwards a new value only when it is at least one
     * point higher.
     */
    private int lastPercent;
    private String downloadPath;
    private String downloadName;
    private String url;
    private String md5;
    private String webUrl;
    /**
     * True once a download URL was chosen. When false, only a web address is available and
     * download opens it externally.
     */
    private boolean isApk;
    /**
     * Subscription of the running download, disposed and cleared by cancelTask.
     */
    private Disposable downloadDisposable;

    public VersionUpdateUtil() {
    }

    /**
     * activity is cast to UpdateActivity, so any other Activity throws ClassCastException. The
     * dialog and DownloadManager are created only on the first call. Later calls change
     * downloadPath and okHttpClient but keep both objects, so the manager keeps its first path and
     * client.
     */
    public void initDialog(@NonNull final Activity activity, @Nullable OkHttpClient okHttpClient,
                           @Nullable UpdateViewBean updateViewBean, @NonNull String downloadPath, boolean isStore) {
        UpdateUtil.checkNoNull(activity, "please first invoke init(Context context)");
        this.downloadPath = downloadPath;
        this.okHttpClient = okHttpClient;
        mUpdateActivity = (UpdateActivity) activity;
        if (mUpdateDialog == null) {
            mUpdateDialog = new UpdateDialog(mUpdateActivity, updateViewBean, isStore);
        }
        if (downloadManager == null) {
            downloadManager = new DownloadManager(okHttpClient, this.downloadPath);
        }
    }

    public void showUpdateDialog(String name, boolean isPrimary, UpdateResponse4AMS info) {
        String downloadUrl = info.downloadUrl;
        String downLoadMd5 = info.md5;
        // The secondary URL and md52 are used only when isPrimary is false and downloadUrl2 is
        // non-empty; otherwise the primary pair is kept.
        if (!isPrimary && !TextUtils.isEmpty(info.downloadUrl2)) {
            downloadUrl = info.downloadUrl2;
            downLoadMd5 = info.md52;
        }

        if (!TextUtils.isEmpty(downloadUrl)) {
            isApk = true;
            url = downloadUrl;
            md5 = downLoadMd5;
            // Example: name "app.apk" with latestVersion "2.1" gives "app2.1.apk".
            downloadName = modifySuffix(name, info.latestVersion + ".apk", downloadUrl);
            if (TextUtils.isEmpty(info.address)) {
                webUrl = downloadUrl;
            } else {
                webUrl = info.address;
            }
        } else {
            if (!TextUtils.isEmpty(info.address)) {
                webUrl = info.address;
            } else {
                // With neither a download URL nor an address there is nothing to offer, so the
                // host Activity is finished and no dialog appears.
                if (mUpdateActivity != null) {
                    mUpdateActivity.finish();
                }
                return;
            }
        }

        force = info.force;
        // force and the URL fields are already updated here even when the dialog is showing, but
        // its content and buttons are not re-applied.
        if (mUpdateDialog.isShowing()) {
            return;
        }
        mUpdateDialog.setDialogContent(info.msg);
        mUpdateDialog.setCloseBtnVisible(force ? View.GONE : View.VISIBLE);
        mUpdateDialog.setonBtnClickListener(this);
        mUpdateDialog.setCancelable(false);
        show();

        // A file left by an earlier download sends the dialog straight to the install stage. Its
        // MD5 is checked only later, in install().
        if (isApk) {
            File file = new File(downloadPath + downloadName);
            if (file.isFile() && file.exists()) {
                mUpdateDialog.setInstallStatus();
            }
        }
    }

    private void show() {
        if (mUpdateActivity != null) {
            mUpdateDialog.show();
        }
    }

    public void dismiss() {
        // The download is cancelled first, so it stops even if dismissing a dialog throws; such
        // exceptions are only logged.
        cancelTask();
        try {
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            UpdateLog.wtf(e);
        }
    }

    private void singleDownloader(OkHttpClient client, String url, String name) {
        // Skips starting a second download when the manager already lists this URL.
        if (downloadManager.isExistInList(url)) {
            return;
        }
        SingleDownloader singleDownloader =
                new SingleDownloader(client, url, downloadPath, name);
        // Results are observed on the main thread because every callback below updates the
        // dialog's views.
        singleDownloader.start()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProgressBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        downloadDisposable = d;
                    }

                    @Override
                    public void onNext(ProgressBean bean) {
                        int percent = 0;
                        // Example: 512 of 2048 bytes gives 25. A content length of zero or less
                        // leaves percent at 0.
                        if (bean.getContentLength() > 0) {
                            percent = (int) (((double) bean.getCurrentPosition()) / bean.getContentLength() * 100);
                        }
                        if (percent - lastPercent >= 1) {
                            lastPercent = percent;
                            mUpdateDialog.setNumProgress(percent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure stage is shown only if the dialog is on screen, and force
                        // keeps its close button hidden.
                        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                            mUpdateDialog.setFailStatus(force);
                        }
                        UpdateLog.wtf(e);
                    }

                    @Override
                    public void onComplete() {
                        // show() is called so the install stage is visible even if the dialog was
                        // dismissed while downloading.
                        show();
                        mUpdateDialog.setInstallStatus();
                        UpdateLog.i("文件下载完成");
                    }
                });
    }

    /**
     * Deletes both the finished and temporary files by downloadName, which is only set after
     * showUpdateDialog chose a URL.
     */
    public void clearFile() {
        if (downloadManager != null) {
            downloadManager.deleteDownloadFile(downloadName);
            downloadManager.deleteTempFile(downloadName);
        }
    }

    private void cancelTask() {
        if (downloadManager != null) {
            downloadManager.cancel(url);
        }
        if (downloadDisposable != null) {
            downloadDisposable.dispose();
            // Clearing the reference makes a second call do nothing to the old subscription.
            downloadDisposable = null;
        }
    }

    @Override
    public void close(View view) {
        // Finishes the host Activity, dismisses the dialog and cancels any download, in that
        // order.
        if (mUpdateActivity != null) {
            mUpdateActivity.finish();
        }
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
        cancelTask();
    }

    @Override
    public boolean download(View view) {
        // Returns true only for the APK path. A web URL starting with "http" (which includes
        // https) opens the browser, and any other scheme goes to navigateToAppStore. Both leave
        // the dialog on its prompt.
        if (isApk) {
            singleDownloader(okHttpClient, url, downloadName);
            return true;
        } else if (!TextUtils.isEmpty(webUrl)) {
            if (webUrl.startsWith(HTTP)) {
                navigateToSystemBrowser(webUrl);
            } else {
                navigateToAppStore(webUrl);
            }
        }
        return false;
    }

    @Override
    public void install(View view) {
        install();
    }

    /**
     * An empty expected md5 skips verification. If the file is missing, md5Str stays null, so a
     * set md5 fails the comparison and the failure toast is shown.
     */
    public void install() {
        if (mUpdateActivity != null && !mUpdateActivity.isFinishing()) {
            File mFile = new File(downloadPath + downloadName);
            String md5Str = null;
            try {
                md5Str = FileMd5Util.getMd5ByFile(mFile);
            } catch (FileNotFoundException e) {
                UpdateLog.wtf(e);
            }
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Str)) {
                Toast.makeText(mUpdateActivity, R.string.download_failure_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // On API 26 and later, the app needs the install-unknown-apps permission. Without it
            // the permission dialog is shown, kept in mDialog, and the install is not started.
            if (Build.VERSION.SDK_INT >= 26 && !mUpdateActivity.getPackageManager().canRequestPackageInstalls()) {
                mDialog = Update.checkPermission(mUpdateActivity);
            } else {
                UpdateUtil.installApp(mUpdateActivity, mFile);
            }
        }
    }

    @Override
    public void goToWeb(View view) {
        if (!TextUtils.isEmpty(webUrl)) {
            navigateToSystemBrowser(webUrl);
        }
    }

    /**
     * Example: a null name with URL ".../files/app.apk" gives "/app.apk" (the slash is kept), then
     * "/app" plus "2.1.apk". A name with no dot gets the suffix appended whole.
     */
    private String modifySuffix(@Nullable String preFileName, @NonNull String sufFileName, @NonNull String defaultURL) {
        if (TextUtils.isEmpty(preFileName)) {
            preFileName = defaultURL.substring(defaultURL.lastIndexOf("/"));
        }
        int endIndex = preFileName.lastIndexOf(".");
        if (endIndex == -1) {
            return preFileName + sufFileName;
        }
        String modifyName = preFileName.substring(0, endIndex);
        return modifyName + sufFileName;
    }

    /**
     * HttpUrl.parse returns null for anything that is not a well-formed http or https URL, which
     * shows a toast. Any exception from startActivity, such as no browser being available, makes
     * the method return false.
     */
    private boolean navigateToSystemBrowser(@NonNull String urlStr) {
        if (mUpdateActivity != null && !mUpdateActivity.isFinishing()) {
            HttpUrl url = HttpUrl.parse(urlStr);
            if(url == null) {
                Toast.makeText(mUpdateActivity, "下载链接配置错误", Toast.LENGTH_SHORT).show();
                return false;
            }
            try {
                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mUpdateActivity.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static final String SCHEME_GOOGLE_MARKET = "googlemarket://";
    private static final String SCHEME_HTTPS = "https://";
    private static final String SCHEME_MARKET = "market://";
    private static final String HTTP = "http";
    private boolean navigateToAppStore(@NonNull String urlStr) {
        if (mUpdateActivity != null && !mUpdateActivity.isFinishing()) {
            if (urlStr.startsWith(SCHEME_MARKET)) {
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mUpdateActivity.startActivity(mIntent);
                    return true;
                } catch (Exception e) {
                }
            } else if (urlStr.startsWith(SCHEME_GOOGLE_MARKET)) {
                String httpsUrl = urlStr.replace(SCHEME_GOOGLE_MARKET, SCHEME_HTTPS);
                // 1. 跳到Google Play的app详情页面
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(httpsUrl));
                // Restricting the intent to the Play Store package makes resolveActivity return
                // null when that app is absent, which triggers the fallback below.
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mUpdateActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    mUpdateActivity.startActivity(intent);
                    return true;
                }
                try {
                    // 2. 如果连Google Play没有，则跳到Google Play的手机H5页面
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(httpsUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (mUpdateActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        mUpdateActivity.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

}

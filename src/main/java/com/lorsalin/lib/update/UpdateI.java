/*
 * Contract the host app implements to drive an update check. It supplies the HTTP configuration,
 * the request beans, the download location and the view beans, and it receives the system-update
 * result.
 */
package com.lorsalin.lib.update;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorsalin.lib.update.model.SysUpdateViewBean;
import com.lorsalin.lib.update.model.UpdateBaseRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean4AMS;
import com.lorsalin.lib.update.model.UpdateViewBean;

/**
 * 对外提供数据回调接口
 */
public interface UpdateI {

    @NonNull
    UpdateBaseRequestBean getBaseRequest();

    /**
     * Update.doHttp uses this before getRequest4AMS, and its version also gates the system-update
     * prompt.
     */
    @Nullable
    UpdateRequestBean getRequest();

    @Nullable
    UpdateRequestBean4AMS getRequest4AMS();

    /**
     * 请求的url
     *
     * @return
     */
    @NonNull
    String requestUrl();

    void setUid(@Nullable String uid);

    @NonNull
    String getUid();

    @Nullable
    UpdateViewBean getUpdateView();

    SysUpdateViewBean getSysUpdateView();

    @Nullable
    String getDownloadName();

    @NonNull
    String getDownloadPath();

    boolean isAarch64();

    /**
     * 系统检测结果回调
     *
     * @param hasSysUpdate 是否有系统更新
     */
    void sysUpdateCallback(boolean hasSysUpdate);

    /**
     * 系统升级检测的API级别，当前系统低于此级别时提示系统升级
     */
    int getSysUpdateApiLevel();

    /**
     * Update.checkPermission shows this dialog unless it is already showing; returning null shows
     * nothing.
     */
    @Nullable
    Dialog dialog(Context context);


}

package com.lorsalin.lib.update.model;

import android.support.annotation.DrawableRes;

import java.io.Serializable;

/**
 * 升级弹窗的样式, 各图片资源id大于0时替换默认样式
 */
public class UpdateViewBean implements Serializable {
    /**
     * 顶部标题图
     */
    @DrawableRes
    public int titleDrawable;
    /**
     * 下载中的标题图
     */
    @DrawableRes
    public int updatingTitleDrawable;
    /**
     * 下载失败的标题图
     */
    @DrawableRes
    public int updateFailTitleDrawable;
    /**
     * 关闭按钮
     */
    @DrawableRes
    public int closeImgDrawable;
    /**
     * 立即升级按钮背景
     */
    @DrawableRes
    public int downloadDrawable;
    /**
     * 重新下载按钮背景
     */
    @DrawableRes
    public int retryUpdateDrawable;
    /**
     * 立即安装按钮背景
     */
    @DrawableRes
    public int installNowDrawable;
    /**
     * 去官网下载按钮背景
     */
    @DrawableRes
    public int goTOWebDrawable;
    /**
     * 进度条样式
     */
    @DrawableRes
    public int progressBarDrawable;
}

/*
 * Resource ids for the system update prompt. Unset ids stay 0, the int default, so a freshly made
 * bean changes none of the defaults.
 */
package com.lorsalin.lib.update.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.io.Serializable;

/**
 * 系统升级提示弹窗的样式与文案, 资源id大于0时替换默认值
 */
public class SysUpdateViewBean implements Serializable {
    @DrawableRes
    public int titleDrawable;
    /**
     * 确定按钮背景
     */
    @DrawableRes
    public int okDrawable;
    /**
     * 提示文案
     */
    @StringRes
    public int contentString;
}

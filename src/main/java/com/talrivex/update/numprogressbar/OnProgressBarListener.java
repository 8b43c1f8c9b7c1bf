package com.talrivex.update.numprogressbar;

/**
 * 数字进度条监听
 */

public interface OnProgressBarListener {

    // 进度条进度变化监听
    void onProgressChange(int max, int progress);

}

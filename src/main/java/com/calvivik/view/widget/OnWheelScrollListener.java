package com.calvivik.view.widget;

/**
 * 滚轮滚动监听器接口
 */
public interface OnWheelScrollListener {
	
	/**
     * 滑动开始
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}

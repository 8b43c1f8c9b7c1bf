package com.calvivik.view.widget;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {
	
	/**
     * 当滚轮项目点击时调用
     * @param wheel 滚轮视图
     * @param itemIndex 项目索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

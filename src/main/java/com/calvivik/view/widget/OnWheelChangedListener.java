package com.calvivik.view.widget;

/**
 * 滚轮改变侦听器
 */
public interface OnWheelChangedListener {
	
	/**
	 * 当目前的项目改变时被调用
	 * @param wheel 滚轮已更改
	 * @param oldValue 旧的值
	 * @param newValue 新值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.calvivik.view.widget;

/**
 * Every method here is abstract, so an implementer that needs only a few events must still give
 * empty bodies for the rest. onChangeSwipeMode is the only callback that returns a value, so the
 * implementer can pick the swipe mode for each position.
 */
public interface SwipeListViewListener {

	/**
	 * 列表项打开时回调
	 * 
	 * @param position
	 *            打开的列表项的position
	 * @param toRight
	 *            是否向右打开
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 列表项关闭时回调
	 * 
	 * @param position
	 *            关闭的列表项的position
	 * @param fromRight
	 *            打开是右侧还是左侧，true表示右侧
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 这个函数用于在滑动列表项时回调
	 * 
	 * @param position
	 * @param x
	 *            滑动的距离
	 */
	void onMove(int position, float x);

	/**
	 * 返回指定position所使用的滑动模式
	 * 
	 * @param position
	 *            列表项的position
	 */
	int onChangeSwipeMode(int position);

	/**
	 * Unlike the other callbacks, these two carry no position or direction.
	 */
	void onFirstListItem();

	void onLastListItem();

	/**
	 * 当列表项开始打开时回调
	 * 
	 * @param position
	 *            打开项
	 * @param action
	 *            触发的动作
	 * @param right
	 *            如果是打开右边的参数就是true
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * 当用户开始关具某一项是会调用
	 * 
	 * @param position
	 *            关闭项
	 * @param right
	 *            如果是关闭右边的参数就是true
	 */
	void onStartClose(int position, boolean right);

	/**
	 * 列表项被移除时回调
	 * 
	 * @param reverseSortedPositions
	 *            all positions that are going to be dismissed in reverse sorted
	 *            to be able to delete several items in the same
	 *            {@link android.widget.Adapter} call.
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * 列表项的选中状态改变时回调
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * 进入选择模式时回调
	 */
	void onChoiceStarted();

	/**
	 * 退出选择模式时回调
	 */
	void onChoiceEnded();

	/**
	 * 这个地方用调用在用户点击后面的控件
	 * 
	 * @param position
	 */
	void onClickBackView(int position);

	/**
	 * 这个地方用于在用户点击前面控件
	 * 
	 * @param position
	 */
	void onClickFrontView(int position);

	/**
	 * 当用户列表项数据发生变化时调用
	 */
	void onListChanged();
}

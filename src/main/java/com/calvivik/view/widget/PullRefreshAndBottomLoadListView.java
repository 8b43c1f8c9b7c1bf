/*
 * A ListView that adds bottom paging to the pull-to-refresh behaviour it inherits: a footer row
 * shows "load more", "loading" or "all loaded" text with a progress view. A load starts when the
 * footer is touched or when scrolling stops with the footer as the last visible row of an
 * overflowing list, and only while hasNext is true and the inherited isLoading flag is false.
 * Either an OnLoadMoreListener is called directly, or an OnLoadMoreDataListener runs on a
 * background task and its page is appended through loadMoreCompleted. That method clears
 * isLoading, so the next load can start.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.listener.OnScrollRefreshDataListener;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 下拉刷新和滑动到底部加载更多ListView. 下拉刷新数据时，在{@link RefreshableListView#onRefresh()}
 * 中必须调用{@link onRefreshComplete()}方法,结束刷新.
 * 使用{@link OnLoadMoreListener}加载更多数据时，加载结束后必须调用{@link loadMoreCompleted()}方法,结束加载过程
 * 
 */
public class PullRefreshAndBottomLoadListView extends RefreshableListView {
	/**
	 * Overscroll limit before scaling by screen density; a density of 2.0 gives 400 pixels.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;

	private int mMaxYOverscrollDistance;

	/**
	 * 底部布局
	 */
	private View listviewFooter;

	private Context context;

	private OnLoadMoreDataListener loadMoreDataListener;

	private OnLoadMoreDataListenerException loadMoreDataListenerException;
	/**
	 * 是否获取下一页
	 */
	private boolean hasNext = true;
	private TextView listview_foot_more;
	private View listview_foot_progress;


	/**
	 * When true, isFocused always reports true, and loadMoreCompleted asks for focus again.
	 */
	public boolean focusedAways;
	/**
	 * When true, multi-touch gestures are never intercepted, so child views receive them.
	 */
	public boolean shoudMoreTouchToChild;
	/**
	 * The what code of the message that setHasNext posts to refresh the footer.
	 */
	private final int FootVisibleChangeMsg = 100;

	public PullRefreshAndBottomLoadListView(Context context) {
		super(context);
		this.context = context;
		initFoot();
	}

	@Override
	public boolean isFocused() {
		if(focusedAways){
			return true;
		}
		return super.isFocused();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(shoudMoreTouchToChild){
			// The event still goes to the parent's handler so its touch state stays current, but
			// returning false leaves the multi-finger gesture to the child.
			if(event.getPointerCount()>1){
				super.onInterceptTouchEvent(event);
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	private void initBounceListView() {
		// get the density of the screen and do some maths with it on the max
		// overscroll distance
		// variable so that you get similar behaviors no matter what the screen
		// size

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float density = metrics.density;

		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	private void initFoot() {
		listviewFooter = inflate(context, R.layout.listview_footer, null);

		listviewFooter.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Starts a load on the press itself, with the same hasNext and isLoading guard as
				// the scroll path, so repeated taps during a load do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& hasNext && !isLoading) {// 未加载更多
					isLoading = true;
					listview_foot_more.setText(R.string.load_ing);
					listview_foot_progress.setVisibility(View.VISIBLE);
					// 加载更多(将一页更多数据加入到adapter中)
					loadMoreData();
				}

				// Only the release is consumed; returning false for the press lets the list see it
				// too.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					return true;
				}
				return false;
			}
		});


		// The footer must be added before the text and progress views are looked up and
		// initialised below.
		this.addFooterView(listviewFooter);

		listview_foot_more = (TextView) listviewFooter
				.findViewById(R.id.listview_foot_more);
		listview_foot_more.setText(R.string.pull_load_more);
		listview_foot_progress = listviewFooter.findViewById(R.id.listview_foot_progress);
		listview_foot_progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * 移除addFooter
	 */
	public void removeFooterView() {
		try {
			if (listviewFooter != null) {
				// On SDK 11 to 13 the footer is hidden before removal; any exception from removal
				// is printed and ignored.
				if (ActivityUtil.getAndroidSDKVersion() >= 11
						&& ActivityUtil.getAndroidSDKVersion() <= 13) {
					listviewFooter.setVisibility(GONE);
				}
				this.removeFooterView(listviewFooter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 滚动时回调 addMore()，由调用方按位置判断是否追加下一页(“发现”页的分页) */
	public interface OnScrollLoadMoreListener {
		void addMore();
	}

	private OnScrollLoadMoreListener onScrollLoadMoreListener;

	public void setOnScrollLoadMoreListener(OnScrollLoadMoreListener onScrollLoadMoreListener) {
		this.onScrollLoadMoreListener = onScrollLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (onScrollLoadMoreListener != null) {
			onScrollLoadMoreListener.addMore();
		}
	}

	private OnScrollRefreshDataListener onScrollRefreshDataListener;

	public void setOnScrollRefreshDataListener(
			OnScrollRefreshDataListener onScrollRefreshDataListener) {
		this.onScrollRefreshDataListener = onScrollRefreshDataListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every step is inside one try block that swallows exceptions, so a failing listener or
		// adapter stops the rest of this handling without crashing.
		try {
			if (onScrollRefreshDataListener != null) {
				onScrollRefreshDataListener.onScrollStateChanged(view, scrollState);
			}
			super.onScrollStateChanged(view, scrollState);

			if (adapter != null) {
				// The adapter is told whether the list is moving; going idle also triggers a full
				// rebind, so rows redrawn while sliding are refreshed.
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						adapter.setSliding(false);
						adapter.notifyDataSetChanged();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
					case SCROLL_STATE_FLING:
						adapter.setSliding(true);
						break;
					default:
						break;
				}
			}
			// Automatic paging needs one of the two load listeners and a non-empty adapter; an
			// empty list never pages from scrolling.
			if ((loadMoreDataListener != null || onLoadMoreListener != null)) {
				if (getAdapter() != null && getAdapter().getCount() != 0) {
					boolean isFooterCanSee = false;
					try {
						int lastPosition = view.getPositionForView(listviewFooter);
						// The footer counts as reached when it is the last visible row, the finger
						// is not dragging, and the list has more rows than fit on screen. For
						// example, with 21 rows and rows 12 to 20 visible, 21 > 20 - 12 + 1 = 9. A
						// list whose rows all fit never auto-loads.
						if (lastPosition == view.getLastVisiblePosition()
								&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
								&& view.getCount() > view.getLastVisiblePosition()
								- view.getFirstVisiblePosition() + 1) {
							isFooterCanSee = true;
						}
					} catch (Exception e) {
					}

					if (isFooterCanSee && hasNext && !isLoading) {
						isLoading = true;
						listview_foot_more.setText(R.string.load_ing);
						listview_foot_progress.setVisibility(View.VISIBLE);
						// 加载更多信息
						loadMoreData();
					}
				}
			}
		} catch (Exception e) {
		}

	}

	private OnLoadMoreListener onLoadMoreListener;

	/**
	 * OnLoadMoreListener takes precedence and must itself lead to loadMoreCompleted. Otherwise the
	 * data listener runs through EMobileTask, and its result or failure is passed to
	 * loadMoreCompleted.
	 */
	private void loadMoreData() {
		if(onLoadMoreListener!=null){
		onLoadMoreListener.loadMore();

		}else{
		EMobileTask.doAsync(context, null, null, new Callable<List>() {
			@Override
			public List call() throws Exception {
				// hasNext may have become false after the load was queued; returning null then
				// adds nothing.
				if (!hasNext) return null;
				return loadMoreDataListener.loadMoreDatas();
			}
		}, new Callback<List>() {
			@Override
			public void onCallback(List result) {
				loadMoreCompleted(result);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
				// A failure is treated as an empty page, so the footer and the isLoading flag
				// still reset before the exception listener runs.
				loadMoreCompleted(null);
				if (loadMoreDataListenerException != null) {
					loadMoreDataListenerException.moreDataException(result);
				}
			}
		});
	}

}

	/**
	 * 加载更多数据结束时，必须调用此方法
	 * 
	 * @param result
	 */
	public void loadMoreCompleted(List result) {
		// Null or empty results leave the adapter unchanged, but the footer is still updated.
		if (focusedAways) {
			requestFocus();
		}
        if (adapter != null && result != null && !result.isEmpty()) {
            adapter.addAll(result);
        }

		listview_foot_progress.setVisibility(View.GONE);// 进度条不可见
		// The footer shows the state of hasNext as it stands at completion, so callers should set
		// hasNext before calling this.
		if (!hasNext) {// 判断是否还有下一页
			listviewFooter.setVisibility(View.GONE);
			listview_foot_more.setText(R.string.load_full);// 提示加载full
		} else {
			listviewFooter.setVisibility(View.VISIBLE);
			listview_foot_more.setText(R.string.pull_load_more);
		}

		// Clearing the flag here is what allows the next load to start.
		isLoading = false;
		upEvent();
	}

	private SwipeBaseAdapter adapter;

	@Override
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a SwipeBaseAdapter or this cast throws; the typed reference drives
		// the sliding flag and page appends.
		this.adapter = (SwipeBaseAdapter) adapter;
	}

	public SwipeBaseAdapter getSwipeAdapter() {
		return adapter;
	}
	
	/**
	 * 是否在滚动后刷新数据, 有些列表项中的数据是会变化的
	 * @return 适配器不是WorkCenterHRListAdapter时为false
	 */
	public boolean isShouldRefreshDataWithScrolled() {
		// Any other adapter type, or no adapter, gives false.
		if (adapter instanceof WorkCenterHRListAdapter) {
			return ((WorkCenterHRListAdapter) adapter).isShouldRefreshData();
		}
		return false;
	}

	/**
	 * 设置分页回调事件监听
	 * 
	 * @param loadMoreDataListener
	 */
	public void setLoadMoreDataListener(
			OnLoadMoreDataListener loadMoreDataListener) {
		this.loadMoreDataListener = loadMoreDataListener;
	}

	/**
	 * 设置处理分页的异常事件
	 * 
	 * @param loadMoreDataListenerException
	 */
	public void setLoadMoreDataListenerException(
			OnLoadMoreDataListenerException loadMoreDataListenerException) {
		this.loadMoreDataListenerException = loadMoreDataListenerException;
	}


	/**
	 * 加载更多数据时，在exe线程中回调此方法
	 * 
	 */
	public interface OnLoadMoreDataListener {
		/**
		 * Runs off the UI thread inside the background task; the returned rows are appended on
		 * completion.
		 */
		ArrayList loadMoreDatas() throws Exception;
	}

	/**
	 * 加载更多异常处理
	 * 
	 */
	public interface OnLoadMoreDataListenerException {
		public void moreDataException(Exception e);
	}

	/**
	 * 是否获取下一页
	 * 
	 * @return
	 */
	public boolean isHasNext() {
		return hasNext;
	}

	/**
	 * 设置是否获取下一页 true 表示还有更多数据 false:表示数据全部加载完
	 * 
	 * @param hasNext
	 */
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
		// The footer update is posted to the handler rather than done here, so setHasNext can be
		// called from a worker thread such as inside loadMoreDatas.
		handler.sendEmptyMessage(FootVisibleChangeMsg);
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FootVisibleChangeMsg) {
				if(hasNext){
					listviewFooter.setVisibility(View.VISIBLE);
					if(isLoading){
						listview_foot_more.setText(R.string.load_ing);
					}else{
						listview_foot_more.setText(R.string.pull_load_more);
					}
				}else{
					listviewFooter.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		listview_foot_progress.setVisibility(View.GONE);
		// Resets the footer the same way loadMoreCompleted does, but does not touch the isLoading
		// flag.
		if (hasNext) {
			listviewFooter.setVisibility(View.VISIBLE);
			listview_foot_more.setText(R.string.pull_load_more);
		} else {
			listviewFooter.setVisibility(View.GONE);
			listview_foot_more.setText(R.string.load_full);
		}
	}

	public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initFoot();
	}

	public PullRefreshAndBottomLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFoot();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public static interface OnLoadMoreListener {
		public abstract void loadMore();
	}

	private boolean isSliding;

	public boolean isSliding() {
		return isSliding;
	}

	public void setSliding(boolean isSliding) {
		this.isSliding = isSliding;
	}
}

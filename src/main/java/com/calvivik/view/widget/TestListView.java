/*
 * A ListView that loads more rows when scrolling stops with its footer as the last visible item.
 * The scroll listener sets isLoading, puts the footer into its loading state and calls
 * loadMoreData. The result or error callback then restores the footer and clears isLoading, which
 * blocks overlapping requests; hasNext also gates requests.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.adapter.PackageAdapter;
import com.calvivik.view.bean.PackageItem;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TestListView extends ListView implements AbsListView.OnScrollListener {
	private boolean hasNext = true;	//是否还有没有请求完毕，防止一直请求
	private View listviewFooter;
	private TextView listview_foot_more;
	private ProgressBar listview_foot_progress;
	private PackageAdapter adapter;
	private Context context;
	private boolean isLoading;	//是否正在请求数据

	public TestListView(Context context) {
		super(context);
		this.context = context;
		initFoot();
	}
	
	public TestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFoot();
	}
	
	public TestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initFoot();
	}

	private void initFoot() {
		// The progress bar starts INVISIBLE, so it keeps its space, and is set to GONE once a load
		// finishes.
		listviewFooter = View.inflate(context, R.layout.listview_footer, null);
		addFooterView(listviewFooter);
		listview_foot_more = (TextView) listviewFooter.findViewById(R.id.listview_foot_more);
		listview_foot_more.setText(R.string.pull_load_more);
		listview_foot_progress = (ProgressBar) listviewFooter.findViewById(R.id.listview_foot_progress);
		listview_foot_progress.setVisibility(View.INVISIBLE);
		setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A missing or empty adapter never starts a load.
		if(getAdapter() == null || getAdapter().getCount() == 0){
			return ;
		}
		boolean isScrollToLast = false;
		// Any exception here counts as not being at the end, so no load starts.
		try {
			if( view.getPositionForView(listviewFooter) == view.getLastVisiblePosition() ){//getLastVisiblePosition:返回当前视图里的最后一项脚标
				isScrollToLast = true;
			}
		} catch( Exception e ){
		}
		
		// isLoading stays true until one of the two callbacks clears it.
		if( isScrollToLast && hasNext && !isLoading ){
			//还没有正在请求数据
			isLoading = true;
			listview_foot_more.setText(R.string.load_ing);
			listview_foot_progress.setVisibility(View.VISIBLE);
			loadMoreData();

		}
		
	}
	private void loadMoreData() {
		// EMobileTask gets the Callable, a Callback for its List and a Callback for an Exception.
		EMobileTask.doAsync(context, null,null, new Callable<List>() {
			@Override
			public List call() throws Exception {
				// Returning null makes the result callback skip addAll.
				if(!hasNext){
					return null;
				}
				//此处人为添加处理数据
				List results = new ArrayList();
				for (int i = 0; i < 4; i++) {
					//假装去服务器获取了4条数据，作为加载更多的资源
					PackageItem item = new PackageItem();
					item.setName("第" + i + "个");
					item.setPackageName( "第" + i + "个");
					results.add(item);
				}
				Thread.sleep(1500);
				//模拟1.5秒服务器的返回结果
				return results;
			}
		}, new Callback<List>() {// 获取结果，加入集合中
			@Override
			public void onCallback(List results ) {
				// Rows are added only for a set adapter and a non-empty batch; the footer then
				// shows the prompt again, or load_full when hasNext is false.
				if(adapter != null && results != null && !results.isEmpty()){
					adapter.addAll(results);
				}
				
				listview_foot_progress.setVisibility(View.GONE);
				if(!hasNext){
					listview_foot_more.setText(R.string.load_full);
				}else{
					listview_foot_more.setText(R.string.pull_load_more);
				}
				isLoading = false;
			}
		}, new Callback<Exception>() {// 异常
			@Override
			public void onCallback(Exception result) {
				listview_foot_progress.setVisibility(View.GONE);
				if(!hasNext){
					listview_foot_more.setText(R.string.load_full);
				}
				// Clearing the flag lets the next scroll to the footer try again.
				isLoading = false;
			}
		});
		
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a PackageAdapter or null; any other type makes this cast throw
		// ClassCastException after super.setAdapter has already run.
		this.adapter = (PackageAdapter) adapter;
	}

	
}

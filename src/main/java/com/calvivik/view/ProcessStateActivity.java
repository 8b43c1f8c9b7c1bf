/*
 * Loads process data for one server path on a background thread, then fills five count labels and
 * five swipeable pages on the UI thread. The worker thread stores the raw JSON in response and
 * posts SETDATA or ERROR to handler, which parses it, builds the pages through initFragments and
 * hides the loading animation. process_state_url must be set before onCreate, and initView must
 * run before loaddata because the handler touches the views it finds. The tab headers, indicator
 * lines and label colours follow the pager through onClick and the page-change listener.
 */
package com.calvivik.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valberen.view.fragment.ProcessSumCountFragement;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ProcessResponse;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 流程中心
 * 
 */
public class ProcessStateActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Message code posted by the worker when the response text has no "error" substring; the
	 * handler then parses response.
	 */
	public static final int SETDATA = 22;

	/**
	 * Message code for two cases: a server-reported error, where obj carries a
	 * ServerMessageException, and any exception in the request, where obj is null.
	 */
	public static final int ERROR = 23;
	/**
	 * 判断加载的流程类
	 */
	public static String process_state_url;

	/**
	 * Pages in tab order 0 to 4, read by MyViewPagerAdapter; filled only by initFragments, which
	 * adds five entries on each call.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private Fragment processSumCountFragment;
	private Fragment processSubmittedFragment;
	private Fragment processUnSubmittedFragment;
	private Fragment processViewedFragment;
	private Fragment processUnvViewedFragment;
	private ViewPager mViewPager;
	/**
	 * 已办理
	 */
	private TextView viewed_text;
	/**
	 * 未办理
	 */
	private TextView unviewed_text;
	/**
	 * 已提交
	 */
	private TextView submitted_text;
	/**
	 * 未提交
	 */
	private TextView unsubmitted_text;
	/**
	 * 全部
	 */
	private TextView sum_count_text;
	/**
	 * 全部流程数量
	 */
	private TextView sum_size;
	/**
	 * 已提交流程数量
	 */
	private TextView submitted_size;
	/**
	 * 未提交流程数量
	 */
	private TextView unsubmitted_size;
	/**
	 * 已办事宜数量
	 */
	private TextView view_size;

	/**
	 * Count label for the unviewed tab, paired with unviewed_text.
	 */
	private TextView unview_size;

	/**
	 * Raw JSON text written by the worker thread before it sends SETDATA and read by the handler
	 * on the UI thread.
	 */
	private String response;

	private PagerAdapter adapter;

	private LinearLayout top_menu;
	/**
	 * 已提交选中线
	 */
	private View submitted_Line;
	/**
	 * 未提交选中线
	 */
	private View unSubmitted_Line;
	/**
	 * 已办选中线
	 */
	private View viewed_Line;
	/**
	 * 未办选中线
	 */
	private View unviewed_Line;
	/**
	 * 全部选中线
	 */
	private View sumCount_Line;

	/**
	 * Optional callback told the new index on each page selection; while null, selections notify
	 * nobody.
	 */
	LoadCurrentLisener lisener;

	public void setLoadCurrentLisener(LoadCurrentLisener lis){
		this.lisener = lis;
	}

	/**
	 * Callback for code that wants to react when the user moves to a given tab index.
	 */
	public interface LoadCurrentLisener {
		void onLoadData(int position);
	}
	/**
	 * 加载框
	 */
	private View loading;
	/**
	 * 加载后台
	 */
	private AnimationDrawable loadingAnim;
	/**
	 * 流程页面跳转
	 * @return ViewPager
	 */
	public ViewPager getmViewPager() {
		// Null until initView has run in onCreate.
		return mViewPager;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_state);
		// Views are looked up and the loading animation started before the fetch begins. If
		// process_state_url is null or empty, loaddata does nothing and the animation keeps
		// running.
		initView();
		loaddata(process_state_url);
	}

	@Override
	public BaseFragment getFragment(){
		return null;
	}
	@Override
	public int getStatusHeight() {
		return 0;
	}
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// Maps each tab header to its page index, matching the order in mFragments. setCurrentItem
		// then fires onPageSelected, which moves the indicator line. These listeners are only
		// attached in initFragments, so headers ignore taps until data has loaded.
		switch (v.getId()) {
			case R.id.sum_count:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.submitted:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.unsubmitted:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.viewed:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.unviewed:
				mViewPager.setCurrentItem(4);
				break;
		}
	}
	/**
	 * 初始化View
	 */
	public void initView() {
		top_menu = (LinearLayout) findViewById(R.id.top_menu);

		sum_count_text = (TextView) findViewById(R.id.sum_count_text);
		submitted_text = (TextView) findViewById(R.id.submitted_text);
		unsubmitted_text = (TextView) findViewById(R.id.unsubmitted_text);
		viewed_text = (TextView) findViewById(R.id.viewed_text);
		unviewed_text = (TextView) findViewById(R.id.unviewed_text);

		sum_size = (TextView) findViewById(R.id.sum_size);
		submitted_size = (TextView) findViewById(R.id.submitted_size);
		unsubmitted_size = (TextView) findViewById(R.id.unsubmitted_size);
		view_size = (TextView) findViewById(R.id.viewed_size);
		unview_size = (TextView) findViewById(R.id.unviewed_size);

		sumCount_Line = findViewById(R.id.sum_line);
		viewed_Line = findViewById(R.id.viewed_line);
		unviewed_Line = findViewById(R.id.unviewed_line);
		submitted_Line = findViewById(R.id.submitted_line);
		unSubmitted_Line = findViewById(R.id.unsubmitted_line);

		mViewPager = (ViewPager) findViewById(R.id.process_viewpager);

		loading  = findViewById(R.id.load_webview);
		// Assumes the anim view's background is an AnimationDrawable; the handler stops it in both
		// the SETDATA and ERROR cases.
		loadingAnim = (AnimationDrawable) findViewById(R.id.anim).getBackground();
		loadingAnim.start();
	}

	/**
	 * 获取流程数据
	 * 
	 * @param url
	 */
	private void loaddata(final String url) {
		// A null or empty url starts no thread and sends no message.
		if (url != null && !"".equals(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The trailing "/client.do" is stripped from the server address and the
						// relative url appended, so a base "X/client.do" with url "/list" gives
						// "X/list".
						String urlPath = Constants.serverAdd.replace("/client.do", "") + url;
						JSONObject json = EMobileHttpClient.getInstance(ProcessStateActivity.this)
								.getAndGetJson(urlPath);
						response = json.toString();
						// This is a substring test on the whole JSON text, so "error" anywhere in
						// a key or value takes this branch. The message shown is read from the
						// "error" field.
						if (response.contains("error")) {
							Message msg = new Message();
							ServerMessageException e = new ServerMessageException(ActivityUtil.getDataFromJson(json, "error")) ;
							msg.obj = e;
							msg.what = ERROR ;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(SETDATA);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}
	/**
	 * 设置数据
	 * @param response 返回结果
	 */
	private void setData(String response) {
		// The five counts are written to their labels in tab order, and then the pages are built
		// from the same parsed object.
		ProcessResponse pr = JSONParser.fromJson(response, ProcessResponse.class);
		sum_size.setText(pr.getAllcount());

		submitted_size.setText(pr.getSubmitcount());

		unsubmitted_size.setText(pr.getNosubmitcount());

		view_size.setText(pr.getViewcount());

		unview_size.setText(pr.getNoviewcount());

		if (pr != null) {
			initFragments(pr);
		}
	}

	private void initFragments(ProcessResponse pr) {
		// Each page receives only its own list from the response: all, submitted, not submitted,
		// viewed or not viewed.
		processSumCountFragment = new ProcessSumCountFragement(pr.getAll());
		processSubmittedFragment = new ProcessSubmittedFragement(pr.getSubmit());
		processUnSubmittedFragment = new ProcessUnsubmittedFragment(pr.getNosubmit());
		processViewedFragment = new ProcessViewedFragement(pr.getView());
		processUnvViewedFragment = new ProcessUnViewedFragement(pr.getNoview());

		// These indices must match the ids in onClick and the cases in onPageSelected.
		mFragments.add(0, processSumCountFragment);
		mFragments.add(1, processSubmittedFragment);
		mFragments.add(2, processUnSubmittedFragment);
		mFragments.add(3, processViewedFragment);
		mFragments.add(4, processUnvViewedFragment);
		
		FragmentManager fm = getSupportFragmentManager();
		adapter = new MyViewPagerAdapter(fm);

		mViewPager.setAdapter(adapter);
		// The page-change listener is attached below, so this selection does not reach it. The
		// indicator state for page 0 therefore comes from the layout.
		mViewPager.setCurrentItem(0,true);
		// A limit of 5 exceeds the four other pages, so every page stays alive while swiping.
		mViewPager.setOffscreenPageLimit(5);
		// 添加切换动画
		mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				float scaleFactor = .5f;
				// The scale falls from 1.0 at the centre to 0.5 one page away. At position 0,
				// |0−1| = 1, giving 0.5 + 0.5 = 1.0. At ±1 it is 0, giving 0.5. At ±0.5 it is 0.5,
				// giving 0.75. At ±2 the value climbs back to 1, giving 1.0 again.
				position = Math.abs(Math.abs(position) - 1);
				scaleFactor += position / 2;
				page.setScaleX(scaleFactor);
				page.setScaleY(scaleFactor);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageSelected(int i) {
				// The listener is told before the indicator and colours change.
				if (null != lisener) {
					lisener.onLoadData(i);
				}
				// Each case shows exactly one indicator line and gives its label
				// process_state_textcolor, while the other four get process_time.
				switch (i) {
					case 0:
						sumCount_Line.setVisibility(View.VISIBLE);
						submitted_Line.setVisibility(View.INVISIBLE);
						unSubmitted_Line.setVisibility(View.INVISIBLE);
						viewed_Line.setVisibility(View.INVISIBLE);
						unviewed_Line.setVisibility(View.INVISIBLE);
						sum_count_text.setTextColor(getResources().getColor(R.color.process_state_textcolor));
						submitted_text.setTextColor(getResources().getColor(R.color.process_time));
						viewed_text.setTextColor(getResources().getColor(R.color.process_time));
						unsubmitted_text.setTextColor(getResources().getColor(R.color.process_time));
						unviewed_text.setTextColor(getResources().getColor(R.color.process_time));
						break;
					case 1:
						sumCount_Line.setVisibility(View.INVISIBLE);
						submitted_Line.setVisibility(View.VISIBLE);
						unSubmitted_Line.setVisibility(View.INVISIBLE);
						viewed_Line.setVisibility(View.INVISIBLE);
						unviewed_Line.setVisibility(View.INVISIBLE);
						submitted_text.setTextColor(getResources().getColor(R.color.process_state_textcolor));
						sum_count_text.setTextColor(getResources().getColor(R.color.process_time));
						viewed_text.setTextColor(getResources().getColor(R.color.process_time));
						unsubmitted_text.setTextColor(getResources().getColor(R.color.process_time));
						unviewed_text.setTextColor(getResources().getColor(R.color.process_time));
						break;
					case 2:
						sumCount_Line.setVisibility(View.INVISIBLE);
						submitted_Line.setVisibility(View.INVISIBLE);
						unSubmitted_Line.setVisibility(View.VISIBLE);
						viewed_Line.setVisibility(View.INVISIBLE);
						unviewed_Line.setVisibility(View.INVISIBLE);
						sum_count_text.setTextColor(getResources().getColor(R.color.process_time));
						submitted_text.setTextColor(getResources().getColor(R.color.process_time));
						viewed_text.setTextColor(getResources().getColor(R.color.process_time));
						unsubmitted_text.setTextColor(getResources().getColor(R.color.process_state_textcolor));
						unviewed_text.setTextColor(getResources().getColor(R.color.process_time));
						break;
					case 3:
						sumCount_Line.setVisibility(View.INVISIBLE);
						submitted_Line.setVisibility(View.INVISIBLE);
						unSubmitted_Line.setVisibility(View.INVISIBLE);
						viewed_Line.setVisibility(View.VISIBLE);
						unviewed_Line.setVisibility(View.INVISIBLE);
						sum_count_text.setTextColor(getResources().getColor(R.color.process_time));
						submitted_text.setTextColor(getResources().getColor(R.color.process_time));
						viewed_text.setTextColor(getResources().getColor(R.color.process_state_textcolor));
						unsubmitted_text.setTextColor(getResources().getColor(R.color.process_time));
						unviewed_text.setTextColor(getResources().getColor(R.color.process_time));
						break;
					case 4:
						sumCount_Line.setVisibility(View.INVISIBLE);
						submitted_Line.setVisibility(View.INVISIBLE);
						unSubmitted_Line.setVisibility(View.INVISIBLE);
						viewed_Line.setVisibility(View.INVISIBLE);
						unviewed_Line.setVisibility(View.VISIBLE);
						unviewed_text.setTextColor(getResources().getColor(R.color.process_state_textcolor));
						sum_count_text.setTextColor(getResources().getColor(R.color.process_time));
						submitted_text.setTextColor(getResources().getColor(R.color.process_time));
						viewed_text.setTextColor(getResources().getColor(R.color.process_time));
						unsubmitted_text.setTextColor(getResources().getColor(R.color.process_time));
						break;
				}
			}
		});
		// The headers are wired only after the pages exist, so onClick never targets an empty
		// pager.
		findViewById(R.id.sum_count).setOnClickListener(this);
		findViewById(R.id.submitted).setOnClickListener(this);
		findViewById(R.id.unsubmitted).setOnClickListener(this);
		findViewById(R.id.viewed).setOnClickListener(this);
		findViewById(R.id.unviewed).setOnClickListener(this);
	}
	/**
	 * 设置adater
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return mFragments != null ? mFragments.get(pos) : null;
		}

		@Override
		public int getCount() {
			// Reports 0 before initFragments runs and 5 after one call.
			return mFragments != null ? mFragments.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Built on the UI thread along with the activity, so handleMessage runs there and may touch
	 * views that the worker thread must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case SETDATA:
					// The tab menu appears only once data has arrived, and setData needs response,
					// which the worker wrote before posting.
					top_menu.setVisibility(View.VISIBLE);
					setData(response);
					if(null != loading && loading.getVisibility() != View.GONE){
						loading.setVisibility(View.GONE);
					}
					if(null != loadingAnim){
						loadingAnim.stop();
					}
					// The pager background is swapped only after the loading view is hidden.
					mViewPager.setBackgroundResource(R.color.process_background);
					break;
				case ERROR:
					// Both outcomes hide the loading view and stop its animation, so the spinner
					// never outlives the request once a message arrives.
					if(null != loading && loading.getVisibility() != View.GONE){
						loading.setVisibility(View.GONE);
					}
					if(null != loadingAnim){
						loadingAnim.stop();
					}
					// Server-reported errors carry the exception. A failed request sends a null
					// obj, which falls back to the generic request-failed toast.
					if(null != msg.obj){
						ServerMessageException ex = (ServerMessageException)msg.obj;
						ExceptionWorkAndToast.ExceptionToast(ProcessStateActivity.this, ex);
					}else{
						Toast.makeText(ProcessStateActivity.this, getString(R.string.request_failed), 1000).show();
					}
					break;
			}
		};
	};
}

/*
 * Shows a list of people whose IDs come in the launching intent. Each person is looked up in the
 * local HrmResource table on a background task, and the results are sorted by PYName. The rows
 * appear in a swipe list with first-letter section headers. The result is copied into two static
 * lists: ResultStore keeps the full set, and listDatas holds what the adapter shows. The search
 * watcher refills listDatas from ResultStore on each text change, and the letter sidebar scrolls
 * within listDatas.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.RoundImageView;
import com.calvivik.view.widget.SwipeListView;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MoreReadDetailActivity extends BaseActivity implements
		View.OnClickListener, LetterSideBar.OnTouchingLetterChangedListener {

	private static SwipeListView list_view;

	private LetterSideBar letter_sidebar;

	private View load_view;

	private Activity activity;

	/**
	 * Static so the static DiscussionMemberSearchTextWatcher can reach it; it stays null until the
	 * first load completes, and the watcher ignores typing until then.
	 */
	private static showMemberAdapter adapter;

	private static final int SHOW_MEMBER = R.layout.activity_show_dismember_layout;
	/**
	 * Rows currently displayed; adapter positions and sidebar scrolling index into it, and
	 * searching replaces its contents with a filtered copy of ResultStore.
	 */
	private static ArrayList<Map<String, String>> listDatas = new ArrayList<Map<String, String>>();

	private TextView top_back;

	private EditText search_edit;

	private ArrayList<String> dataList;

	/**
	 * Picks the has_read or not_read title format; false when the intent carries no such extra.
	 */
	private boolean has_read;

	private TextView title;

	/**
	 * Full sorted result of the last load, kept apart from listDatas so each search starts from
	 * every row and an emptied search box can restore them all.
	 */
	private static ArrayList<Map<String, String>> ResultStore = new ArrayList<Map<String, String>>();

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(SHOW_MEMBER);
		activity = this;
		Intent intent = getIntent();
		dataList = intent.getStringArrayListExtra("more_read_detail");
		has_read = intent.getBooleanExtra("has_read", false);
		initView();
		// initView has to run first, because the load callback writes to title, list_view and
		// load_view, which it looks up.
		loadData();
	};

	private void initView() {
		load_view = findViewById(R.id.load_view);
		View load_img = findViewById(R.id.anim);
		AnimationDrawable rocketAnimation = (AnimationDrawable) load_img
				.getBackground();
		// The loading animation keeps running until the load callback hides load_view.
		rocketAnimation.start();

		top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);

		search_edit = (EditText) findViewById(R.id.condition_text);
		DiscussionMemberSearchTextWatcher textWatcher = new DiscussionMemberSearchTextWatcher();
		search_edit.addTextChangedListener(textWatcher);

		title = (TextView) findViewById(R.id.title);

		letter_sidebar = (LetterSideBar) findViewById(R.id.allperson_letter_sidebar);

		letter_sidebar.setOnTouchingLetterChangedListener(this);

		list_view = (SwipeListView) findViewById(R.id.list_view);
		initSwipeListView(list_view);

		list_view.setHasNext(false);
		list_view.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {

			}

			@Override
			public void onClosed(int position, boolean fromRight) {

			}

			@Override
			public void onListChanged() {

			}

			@Override
			public void onMove(int position, float x) {

			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {

			}

			@Override
			public void onClickFrontView(int position) {
				// The listener's position is one above the listDatas index, so position 1 opens
				// the address for the ID of listDatas.get(0).
				ActivityUtil.openAddress(activity,
						listDatas.get(position - 1).get("ID"));
			}

			@Override
			public void onClickBackView(int position) {

			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

			@Override
			public int onChangeSwipeMode(int position) {
				return 0;
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {

			}

			@Override
			public void onChoiceStarted() {

			}

			@Override
			public void onChoiceEnded() {

			}

			@Override
			public void onFirstListItem() {

			}

			@Override
			public void onLastListItem() {

			}
		});
	}

	private void initSwipeListView(SwipeListView list_view) {
		SettingsManager settings = SettingsManager.getInstance();
		list_view.setSwipeMode(settings.getSwipeMode());
		list_view.setSwipeActionLeft(settings.getSwipeActionLeft());
		list_view.setSwipeActionRight(settings.getSwipeActionRight());
		DisplayMetrics metrics = ActivityUtil.getDisplayMetrics(this);
		// Example: on a 1080-pixel-wide screen where 70dp converts to 210 pixels, the left offset
		// becomes 870.
		list_view.setOffsetLeft(metrics.widthPixels - ActivityUtil
				.convertDpToPixel(activity, 70f)); // 标签1的宽度
		list_view.setOffsetLeft2(metrics.widthPixels); // 标签1和标签2的总宽度
		list_view.setOffsetRight(ActivityUtil.convertDpToPixel(activity,
				settings.getSwipeOffsetRight()));
		list_view.setAnimationTime(settings.getSwipeAnimationTime());
		list_view.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}

	@Override
	public void onTouchingLetterChanged(String letter) {
		if (ActivityUtil.isNull(letter)) {
			return;
		}
		if (listDatas == null || listDatas.isEmpty()) {
			return;
		}
		int selectList = 0; // 需要跳转到的list位置
		for (int i = 0; i < listDatas.size(); i++) {
			String pyName = listDatas.get(i).get("PYName");
			if (pyName != null && pyName.length() != 0) {

				// Touching "a" keeps selectList at 0 for every row, so the list scrolls to the
				// top.
				if ("a".equals(letter)) {
					selectList = 0;
					continue;
				}

				if (ActivityUtil.character2ASCII(pyName.substring(0, 1)) < (ActivityUtil
						.character2ASCII(letter) + 32)) {
					selectList++;
				}
			}
		}
		list_view.setSelectionFromTop(selectList, 0);
	}
	private static JoinPoint.StaticPart clickJoinPoint = null;
	static{
		initJoinPoints();
	}
	
	/**
	 * Built once when the class loads; onClick pairs this static part with the instance and the
	 * clicked view.
	 */
	private static void initJoinPoints(){
		Factory factory = new Factory("MoreReadDetailActivity.java", MoreReadDetailActivity.class);
		clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.MoreReadDetailActivity", "android.view.View", "v", "", "void"), 276);
	}
	@Override
	public void onClick(View arg0) {
		JoinPoint cloneFinder = Factory.makeJP(clickJoinPoint, this, this, arg0);
		try {
			if (arg0.getId() == R.id.top_back) {
				finish();
			}
		} finally {
			// Reported in finally, so EventTrack sees the click even if the handler throws.
			EventTrack.aspectOf().onClickAspectj(cloneFinder);
		}
	}

	/**
	 * Runs the query task through EMobileTask.doAsync with a success callback and an exception
	 * callback that does nothing. On failure no list or title is set, and load_view stays shown.
	 */
	private void loadData() {
		Callable<ArrayList<Map<String, String>>> task = new Callable<ArrayList<Map<String, String>>>() {

			@Override
			public ArrayList<Map<String, String>> call() throws Exception {
				ArrayList<Map<String, String>> tempResult = new ArrayList<Map<String, String>>();
				// One query per ID, keeping only the first matching row. IDs with no row are
				// dropped, and an ID listed twice yields two rows.
				for (String id : dataList) {
					// sqlEscapeString quotes the ID as a SQL string literal before it is
					// concatenated into the where clause.
					String where = " where ID ="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(id)) + " ";
					ArrayList<Map<String, String>> list = EM_DBHelper
							.getEMDBHelper().query("HrmResource", null, where,
									null, " order by PYName,Name");
					if (list != null && !list.isEmpty()) {
						tempResult.add(list.get(0));
					}
				}
				// Rows with a null PYName sort first, because a null rhs returns 1 and a null lhs
				// returns -1. Other rows use String.compareTo, which orders by character code, so
				// upper case comes before lower case.
				Collections.sort(tempResult,
						new Comparator<Map<String, String>>() {

							@Override
							public int compare(Map<String, String> lhs,
									Map<String, String> rhs) {
								String lhsName = lhs.get("PYName");
								String rhsName = rhs.get("PYName");

								if (rhsName == null && lhsName == null) {
									return 0;
								}
								if (rhsName == null) {
									return 1;
								}
								if (lhsName == null) {
									return -1;
								}
								return lhsName.compareTo(rhsName);
							}
						});
				return tempResult;
			}
		};
		Callback<ArrayList<Map<String, String>>> callback = new Callback<ArrayList<Map<String, String>>>() {

			@Override
			public void onCallback(ArrayList<Map<String, String>> result) {
				// Both lists get the same rows, but as separate lists, so filtering listDatas
				// later leaves ResultStore whole.
				ResultStore.clear();
				ResultStore.addAll(result);
				listDatas.clear();
				listDatas.addAll(result);
				if (has_read) {
					// The row count fills the format string; five loaded rows put 5 into the
					// has_read or not_read text.
					title.setText(String.format(getString(R.string.has_read),listDatas.size()));
				} else {
					title.setText(String.format(getString(R.string.not_read),listDatas.size()));
				}
				
				// Creating the adapter here also lets the search watcher start filtering, since it
				// waits on a non-null adapter.
				adapter = new showMemberAdapter();

				list_view.setAdapter(adapter);
				load_view.setVisibility(View.GONE);
			}
		};

		Callback<Exception> exceptionCallback = new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
			}
		};

		EMobileTask.<ArrayList<Map<String, String>>> doAsync(this, null, null,
				task, callback, exceptionCallback);
	}

	/**
	 * Reads listDatas directly on every call, so changing that list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private class showMemberAdapter extends SwipeBaseAdapter {

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;

			// Inflates and caches the row's child views in a ViewHolder tag only for new rows;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				
				view = View.inflate(activity, R.layout.discussion_members_item, null);

				holder.fontView = view.findViewById(R.id.front);
				holder.userinfo_icon = (RoundImageView) view
						.findViewById(R.id.userinfo_icon);
				holder.tv_name = (TextView) view.findViewById(R.id.lastname);
				holder.firstCharHintTextView = (TextView) view
						.findViewById(R.id.text_first_char_hint);
				holder.subcom = (TextView) view.findViewById(R.id.subcom);
				holder.jobtitle = (TextView) view.findViewById(R.id.jobtitle);
				holder.dept = (TextView) view.findViewById(R.id.dept);
				holder.round_text = (TextView) view
						.findViewById(R.id.round_text);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			
			Map<String, String> map = listDatas
					.get(position);
			String name = map.get("Name");

			String id = map.get("ID");
			String headpic = map.get("HeaderURL");
			String dept = map.get("DepartmentName");
			String post = map.get("title");
			String subCom = map.get("SubCompanyName");

			// Every "client" in Constants.serverAdd becomes "downloadpic", and the header path is
			// appended unencoded as the url parameter with thumbnail=1.
			String image_path = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url=" + headpic + "&thumbnail=1";

			// 设置头像
			if (StringUtil.isEmpty(headpic)) {
				holder.userinfo_icon.setVisibility(View.GONE);
				holder.round_text.setVisibility(View.VISIBLE);
				String lastNameTextStr = name;
				// Without a head picture, the round badge shows the last two characters of the
				// name; "ABCDE" shows "DE", and names of two characters or fewer show whole.
				if (name.length() > 2) {
					lastNameTextStr = name.substring(name.length() - 2,
							name.length());
				}
				holder.round_text.setText(lastNameTextStr);
			} else {
				holder.userinfo_icon.setVisibility(View.VISIBLE);
				holder.round_text.setVisibility(View.GONE);
				// 下载人员头像
				ImageLoader.getInstance(activity)
						.DisplayImage(image_path, holder.userinfo_icon,
								isSliding(), R.drawable.widget_dface_loading);
			}
			
			String tempStr = map.get("Name");
			holder.tv_name.setText(tempStr);
			holder.dept.setText(dept);
			holder.jobtitle.setText(post);
			holder.subcom.setText(subCom);

			// A section header appears when a row's first PYName character differs from the row
			// above. Missing or blank PYName counts as '#', and the row above the first is '#'
			// too. Rows "li", "liu", "ma" get headers L, none and M.
			char currentFirstChar = '#';
			if (map.get("PYName") != null
					&& map.get("PYName").trim().length() > 0) {
				currentFirstChar = map.get("PYName").charAt(0);
			}

			char lastFirstChar = '#';
			if ((position - 1) < 0) {
				lastFirstChar = '#';
			} else {
				if (listDatas.get(position - 1).get("PYName") != null
						&& listDatas.get(position - 1).get("PYName").trim()
								.length() > 0) {
					lastFirstChar = listDatas.get(position - 1).get("PYName")
							.charAt(0);
				}
			}
			// 设置首字母索引栏
			if (currentFirstChar != lastFirstChar) {
				holder.firstCharHintTextView.setVisibility(View.VISIBLE);
				holder.firstCharHintTextView
						.setText(String.valueOf(currentFirstChar).toUpperCase(
								Locale.getDefault()));
			} else {
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}

			return view;
		}
	}

	/**
	 * Child views of one row, cached in the row's tag so getView skips findViewById on reuse.
	 */
	class ViewHolder {
		View fontView;
		RoundImageView userinfo_icon;
		TextView tv_name, round_text;
		TextView firstCharHintTextView;
		TextView subcom, jobtitle, dept;
	}

	/**
	 * Filters ResultStore with ActivityUtil.filterByKeyContact on each text change, using the
	 * trimmed text as the key. An empty key restores every row, and a null filter result leaves
	 * the shown rows unchanged.
	 */
	private static class DiscussionMemberSearchTextWatcher implements
			TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (adapter == null) {
				return;
			}
			String key = s.toString().trim();
			ArrayList<Map<String, String>> finalResult = new ArrayList<Map<String, String>>();
			finalResult = ActivityUtil.filterByKeyContact(key,ResultStore);
			
			if (s == null || key.length() <= 0) {
				listDatas.clear();
				listDatas.addAll(ResultStore);
				adapter.notifyDataSetChanged();
			} else {
				if (finalResult != null) {
					listDatas.clear();
					listDatas.addAll(finalResult);
					adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
}

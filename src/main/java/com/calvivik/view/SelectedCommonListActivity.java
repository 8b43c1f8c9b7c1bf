/*
 * Shows the selected entries held by the application object as a list the user can filter by
 * keyword, reorder by dragging, and prune one item at a time or all at once. orginaList is the
 * working list, and each MyAdatper keeps its own copy of either that list or a filtered subset.
 * Edits made through the adapter are copied back into orginaList by hand. A drop or the confirm
 * button publishes orginaList to the application, and confirm or back also records an
 * operationStatus preference before leaving. The list is kept across recreation in the
 * instance-state bundle.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseHrActivity;
import com.calvivik.view.util.HRActivityManager;
import com.calvivik.view.widget.DragSortListView;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SelectedCommonListActivity extends BaseHrActivity {
	private MyAdatper myAdatper;
	private DragSortListView dragSortListView;
	/** 数据的源头 */
	private ArrayList<Map<String, String>> orginaList = new ArrayList<Map<String, String>>();
	private TextView comfirmButton;
	private TextView goBackButton;
	private EditText filterEditText;
	private TextView selecTextView;
	private TextView clear;
	private InputMethodManager imm;
	private Animation scaleAnimation;

	/**
	 * Reorders the adapter's own list, then writes the new order back into only those slots of
	 * orginaList whose entries are visible, so hidden entries keep their places. Example:
	 * orginaList A,B,C,D filtered to B,D; dragging D to the top gives D,B, so slot 1 becomes D and
	 * slot 3 becomes B, leaving A,D,C,B.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Map<String, String> item = myAdatper.getItem(from);
				ArrayList<Map<String, String>> list = myAdatper.getDataList();
				list.remove(item);
				list.add(to, item);
				myAdatper.notifyDataSetChanged();
				
				// k walks the reordered visible list while i finds the matching slots in
				// orginaList in their existing order.
				int k = 0;
				for (int i = 0; i < orginaList.size() && k < list.size(); i++) {
					if (list.contains(orginaList.get(i))) {
						orginaList.set(i, list.get(k++));
					}
				}
				
				// 把移动过的赋值给全局变量
				EMobileApplication.mApplication1.setSelectedList(orginaList);
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("CommitPrefEdits")
		@Override
		public void onClick(View v) {
			// All three buttons share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.selectedButton:
				removeAll();
				break;
			case R.id.back:
				// Back stores status "2" and result code 30. Confirm stores status "0" and
				// publishes the full list.
				EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
				setResult(30);
				finish();
				break;
			case R.id.comfirm:
				EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
				// 把移动过的赋值给全局变量
				EMobileApplication.mApplication1.setSelectedList(orginaList);
				closeAll();
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HRActivityManager.getInstance().add(this);
		// The restored list replaces the field's initial empty list; the application list is read
		// only on a fresh start, so a restore does not add it twice.
		if (savedInstanceState != null) {
			orginaList = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("dataList");
		}
		setContentView(R.layout.selected_list_layout);
		// 设置标题
		String title = getIntent().getStringExtra("title");
		if (title != null && !"".equals(title)) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		clear = (TextView) findViewById(R.id.selectedButton);
		clear.setOnClickListener(onClickListener);
		
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(mTextWatcher);
		// 设置输入框焦点变化事件
		filterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					filterEditText.setHint("");
				} else {
					filterEditText.setHint(getResources().getString(R.string.search));
				}
			}
		});
		// 实例化输入法控制类
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 获取已经选择了的数据
		if (savedInstanceState == null) {
			orginaList.addAll(EMobileApplication.mApplication1.getSelectedList());
		}
		dragSortListView = (DragSortListView) findViewById(R.id.dragSortListView);
		dragSortListView.setDropListener(onDrop);
		// The adapter copies orginaList, so any later change to one list needs a matching change
		// to the other.
		myAdatper = new MyAdatper(orginaList);
		dragSortListView.setAdapter(myAdatper);
		
		// 确定返回
		comfirmButton = (TextView) findViewById(R.id.comfirm);
		comfirmButton.setOnClickListener(onClickListener);
		// 返回
		goBackButton = (TextView) findViewById(R.id.back);
		goBackButton.setOnClickListener(onClickListener);
		
		selecTextView = (TextView) findViewById(R.id.textview_num);
		// The counter shows the size of orginaList, not the filtered count; removeItem refreshes
		// it.
		selecTextView.setText("" + orginaList.size());
	}

	// 触屏事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every touch-down while a view has focus, the keyboard is hidden. An empty filter then
		// loses focus, which brings its hint back through the focus listener, while a non-empty
		// filter keeps focus.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
				if (filterEditText.getText().toString().trim().length() == 0) {
					filterEditText.clearFocus();
				} else {
					filterEditText.requestFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// A query that is blank after trimming shows every entry; otherwise a fresh adapter is
		// built over the matches, using the untrimmed text for matching.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().trim().length() > 0) {
				myAdatper = new MyAdatper(filterByKey(s.toString()));
			} else {
				myAdatper = new MyAdatper(orginaList);
			}
			dragSortListView.setAdapter(myAdatper);
		}
	};

	private final class ViewHolder {
		public Button deleteButton;
		public TextView nameTextView;
		public TextView detailView;
	}

	// 适配器类
	class MyAdatper extends BaseAdapter {
		/**
		 * This copy is separate from orginaList, so removals and reorders here reach orginaList
		 * only through the explicit syncing in removeItem and the drop listener.
		 */
		private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		public MyAdatper(ArrayList<Map<String, String>> list) {
			dataList.addAll(list);
		}

		public ArrayList<Map<String, String>> getDataList() {
			return dataList;
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			if (dataList != null) {
				return dataList.get(position);
			}
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectedCommonListActivity.this)
						.inflate(R.layout.selected_list_item, null);
				holder = new ViewHolder();
				holder.deleteButton = (Button) convertView.findViewById(R.id.click_remove);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.user_name);
				holder.detailView = (TextView) convertView.findViewById(R.id.detail_name);
				convertView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A blank value or the literal text "null" shows as empty text for show1, while the
			// same case for show2 hides the detail line entirely.
			String show1 = dataList.get(position).get("show1");
			if (StringUtils.isBlank(show1) || "null".equals(show1)) {
				holder.nameTextView.setText("");
			} else {
				holder.nameTextView.setText(show1);
			}
			
			String show2 = dataList.get(position).get("show2");
			
			if (StringUtils.isBlank(show2) || "null".equals(show2)) {
				holder.detailView.setVisibility(View.GONE);
			} else {
				holder.detailView.setText(dataList.get(position).get("show2"));
				holder.detailView.setVisibility(View.VISIBLE);
			}
			
			// The row position is stored on the button so the one shared listener knows which
			// entry to delete; it is rewritten each time a recycled row is bound.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(deleteClickListener);
			return convertView;
		}

		private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				removeItem(position);
			}
		};

		/**
		 * 获取到点击的位置并执行删除操作
		 */
		private void removeItem(int position) {
			// The animation is loaded on the first delete and reused for every later pulse of the
			// counter.
			if(scaleAnimation == null){
				scaleAnimation = AnimationUtils.loadAnimation(SelectedCommonListActivity.this, R.anim.scale);
			}
			
			// Removes by index from the adapter copy but by equality from orginaList, since under
			// a filter the two positions differ.
			Map<String, String> item = dataList.get(position);
			dataList.remove(position);
			try {
				orginaList.remove(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			selecTextView.clearAnimation();
			selecTextView.setText("" + orginaList.size());
			selecTextView.startAnimation(scaleAnimation);
			myAdatper.notifyDataSetChanged();
			
		}
	}

	/**
	 * Returns true for every key, so no key reaches the default handling. Only a first,
	 * non-repeated back press finishes the screen with a slide transition, and unlike the back
	 * button it sets no result and leaves operationStatus unchanged.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 结束当前的Activity
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return true;
	}

	protected void CloseSoftInput(View view) {
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the full orginaList rather than the filtered subset, which onCreate reads back
		// under the same key.
		outState.putSerializable("dataList", orginaList);
	}

	/**
	 * 清空所有的数据
	 */
	private void removeAll() {
		// Each entry is marked with "selected" set to "0" before both the adapter copy and
		// orginaList are emptied.
		if(myAdatper != null && myAdatper.getDataList() != null){
			for (int i = 0; i < orginaList.size(); i++) {
				Map<String, String> map = orginaList.get(i);
				map.put("selected", "0");
			}
			
			myAdatper.getDataList().clear();
			orginaList.clear();
			myAdatper.notifyDataSetChanged();
		}
	}

	/**
	 * 通过关键字来过滤数据
	 */
	private ArrayList<Map<String, String>> filterByKey(String keyWord) {
		// Does a case-sensitive substring match on show1, and entries without show1 never match.
		// Example: "an" matches "Dan" but not "Anna". The matches are the same map objects as in
		// orginaList, which lets removeItem and the drop listener find them there.
		ArrayList<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : orginaList) {
			String show1 = map.get("show1");
			if (show1 != null && show1.contains(keyWord)) {
				tempList.add(map);
			}
		}
		return tempList;
	}

}

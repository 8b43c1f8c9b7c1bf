/*
 * Lets the user pick one department from the local database, filter the list by name while typing,
 * and return its Name and ID to the caller. allDataList holds every row and dataList holds the
 * filtered rows the adapter shows. showIndex is the selected position in dataList, and
 * mCurrentSelect is the same row's position in allDataList, so the selection survives changes to
 * the filter. initData loads the rows in the background, then attaches the adapter and replays the
 * current filter text through the watcher.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.sqlite.SQLTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 部门管理页面
 */
public class DepartmentActivity extends BaseActivity implements View.OnClickListener {

	private ViewSwitcher mSwitcher;
	private ListView listView;
	private List<Map<String, String>> dataList;
	private List<Map<String, String>> allDataList;
	private DepartAdapter mAdapter;
	private EditText filterEditText;
	/**
	 * The selected position in dataList, or -1 when nothing is selected; it must be recomputed
	 * whenever dataList changes.
	 */
	private int showIndex = -1;
	private AsyncTask<Void, Void, Void> task;
	/**
	 * 用来记录关键字搜索前 选择的条目，关键字发生改变时，用来在allDataList中查询对应对象所在的index
	 */
	private int mCurrentSelect = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.department_layout);
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.department_text);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comfirm).setOnClickListener(this);
		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(mTextWatcher);
		mSwitcher = (ViewSwitcher) findViewById(R.id.depart_list_switcher);
		listView = (ListView) findViewById(R.id.departListView);
		this.initData();
	}

	/**
	 * Case-sensitive substring match on the untrimmed key, so "Sales" matches "East Sales", but
	 * "Sales " with a trailing space does not.
	 */
	private ArrayList<Map<String, String>> filterByKey(String key) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : allDataList) {
			String name = map.get("Name");
			if (name.contains(key)) {
				list.add(map);
			}
		}
		return list;
	}

	class DepartAdapter extends BaseAdapter {

		/**
		 * Makes dataList non-null so getCount works before any data has arrived.
		 */
		public DepartAdapter() {
			if (dataList == null) {
				dataList = new ArrayList<Map<String, String>>();
			}
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh = null;
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater.from(DepartmentActivity.this).inflate(
						R.layout.depart_list_item, parent, false);
				vh.checkBox = (ImageView) view.findViewById(R.id.check_box);
				vh.textView = (TextView) view.findViewById(R.id.user_name);
				vh.padding_view = view.findViewById(R.id.padding_view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			Map<String, String> map = dataList.get(position);
			vh.textView.setText(map.get("Name"));
			// A row is drawn as selected only when its position equals showIndex.
			if (showIndex == position) {
				vh.checkBox
						.setImageResource(R.drawable.check_box_selected);
			} else {
				vh.checkBox
						.setImageResource(R.drawable.check_box_unselected);
			}
			// The last row hides its padding view.
			if (position == dataList.size() - 1) {
				vh.padding_view.setVisibility(View.GONE);
			} else {
				vh.padding_view.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind so it captures the current position. Tapping the
			// selected row again clears the selection.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showIndex != position) {
						showIndex = position;
					} else {
						showIndex = -1;
					}
					notifyDataSetChanged();
					// 取消选择时不再记录该条目，避免关键字变化后被重新选中
					mCurrentSelect = showIndex == -1 ? -1 : allDataList.indexOf(dataList.get(position));
				}
			});
			return view;
		}

		class ViewHolder {
			ImageView checkBox;
			TextView textView;
			View padding_view;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (task != null) {
			task.cancel(true);
		}
		task = null;
		task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Fills dataList off the UI thread, before the adapter is attached.
				allDataList = SQLTransaction.getInstance().queryDepartments();
				if (dataList == null) {
					dataList = new ArrayList<Map<String, String>>();
				}
				dataList.addAll(allDataList);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				showIndex = -1;
				mAdapter = new DepartAdapter();
				listView.setAdapter(mAdapter);
				// The watcher ignores edits while mAdapter is null, so this replays any text typed
				// during loading and applies the filter.
				mTextWatcher.onTextChanged(filterEditText.getText(), 0, 0, 0);
				// Moves the switcher on to its next child once the list is ready.
				mSwitcher.showNext();
			}

		}.execute();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancel(true);
		}
		task = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.comfirm) {
			if (showIndex != -1) {
				// showIndex indexes the filtered dataList, so this is the row the user sees
				// selected.
				Map<String, String> map = dataList.get(showIndex);
				Intent intent = new Intent();
				intent.putExtra("Name", map.get("Name"));
				intent.putExtra("ID", map.get("ID"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				DisplayToast(getResources().getString(R.string.no_selected_department));
			}
		}
	}

	/**
	 * 实时监测关键字，实现查询功能
	 */
	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mAdapter == null) {
				return;
			}
			dataList.clear();
			if (s.toString().trim().length() > 0) {
				dataList.addAll(filterByKey(s.toString()));
			} else {
				dataList.addAll(allDataList);
			}
			// Maps the remembered row to its position in the new dataList. If the filter excludes
			// it, indexOf gives -1 and nothing is shown selected, but mCurrentSelect is kept, so
			// clearing the filter selects it again.
			if (mCurrentSelect != -1) {
				// indexOf compares maps by content, so of two identical rows, the first one is the
				// one that gets selected.
				showIndex = dataList.indexOf(allDataList.get(mCurrentSelect));
			}
			mAdapter.notifyDataSetChanged();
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

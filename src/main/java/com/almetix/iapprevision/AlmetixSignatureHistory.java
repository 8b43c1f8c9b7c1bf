/*
 * Shows a popup listing signature history parsed from one text. The text holds five
 * comma-separated sections (name, user, time, host, identifier), each a CRLF-separated column, and
 * row i shows the i-th entry of every column. The constructor stores the text and shows the popup
 * at once, so the context must be an Activity whose window can host a popup.
 */
package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AlmetixSignatureHistory {

	private static final String TAG = "AlmetixSignatureHistory"; 
	// 弹出框视图
	private PopupWindow mPopupWindow;
	// ListView
	private ListView historyListView;
	// 关闭弹出框
	private Button close_window_btn;
	private Context context;
	
	// 历史记录内容
	private String list;
	// 资源文件
	private Resources resources;
	private String packageName;

	/**
	 * A null or empty list gives an adapter with zero rows.
	 */
	public AlmetixSignatureHistory(Context context, String list) {
		this.list = list;		
		this.context = context;
		showSignatureHistoryWindow();
	}

	/**
	 * Unlike the signature popup, this one is shown directly rather than posted, so it must be
	 * created after the Activity window is attached.
	 */
	private void showSignatureHistoryWindow() {
		// 填充PopupWindow的布局
		View view = initView();
		// 实例化一个PopupWindow
		mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(android.R.style.Widget_PopupWindow);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);// 获取焦点
		// 在指定位置显示
		mPopupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private View initView() {

		resources = context.getResources();
		packageName = context.getPackageName();

		int history_popup_window = resources.getIdentifier(
				"history_popup_window", "layout", packageName);
		int history_listview = resources.getIdentifier("history_listview",
				"id", packageName);
		int close_window_btn_temp = resources.getIdentifier(
				"close_window_btn", "id", packageName);

		// 加载POP布局
		View view = LayoutInflater.from(context).inflate(history_popup_window,null);

		historyListView = (ListView) view.findViewById(history_listview);
		close_window_btn = (Button) view.findViewById(close_window_btn_temp);

		HistoryAdapter historyAdapter = new HistoryAdapter(list);
		historyListView.setAdapter(historyAdapter);

		// 弹出框关闭
		close_window_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		return view;
	}

	class HistoryAdapter extends BaseAdapter {

		// 数字印章名称列表
		String[] markName_arr;
		// 签名人列表
		String[] userName_arr;
		// 签名时间列表
		String[] dateTime_arr;
		// 主机名称列表
		String[] hostName_arr;
		// 数字印章标识符列表
		String[] markGuid_arr;

		private HistoryHolder historyHolder;

		public HistoryAdapter(String list) {
			// E.g. "A\r\nB,u1\r\nu2,t1\r\nt2,h1\r\nh2,g1\r\ng2" gives two rows. The limit -1 keeps
			// empty sections, yet the text needs at least four commas or indexing array[4] throws,
			// and a comma inside a value shifts every later column. Only the name column drops
			// trailing empty entries, and its length sets the row count.
			if (!TextUtils.isEmpty(list)) {
				// 将历史记录按英文逗号切成五块：markName、userName、dateTime、hostName、markGuid
				String[] array = list.split(",", -1);
				// 将数字印章名称列表按换行符转成String[]
				markName_arr = array[0].split("\r\n");
				// 将签名人列表按换行符转成String[]
				userName_arr = array[1].split("\r\n", -1);
				// 将签名时间列表按换行符转成String[]
				dateTime_arr = array[2].split("\r\n", -1);
				// hostNameList
				hostName_arr = array[3].split("\r\n", -1);
				// markGuidList
				markGuid_arr = array[4].split("\r\n", -1);
			}
		}

		@Override
		public int getCount() {
			// 历史记录为空时没有条目
			return markName_arr == null ? 0 : markName_arr.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed as objects; getView reads the column arrays by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled through a holder in the tag, so ids are resolved only when a new
			// row is inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.history_item, null);

				// historyHolder is reassigned on every call and holds only the current row's
				// views.
				historyHolder = new HistoryHolder();
				int markName_textView = resources.getIdentifier(
						"markName_textView", "id", packageName);
				int userName_textView = resources.getIdentifier(
						"userName_textView", "id", packageName);
				int dateTime_textView = resources.getIdentifier(
						"dateTime_textView", "id", packageName);
				int hostName_textView = resources.getIdentifier(
						"hostName_textView", "id", packageName);
				int markGuid_textView = resources.getIdentifier(
						"markGuid_textView", "id", packageName);
				historyHolder.markName_textView = (TextView) convertView
						.findViewById(markName_textView);
				historyHolder.userName_textView = (TextView) convertView
						.findViewById(userName_textView);
				historyHolder.dateTime_textView = (TextView) convertView
						.findViewById(dateTime_textView);
				historyHolder.hostName_textView = (TextView) convertView
						.findViewById(hostName_textView);
				historyHolder.markGuid_textView = (TextView) convertView
						.findViewById(markGuid_textView);
				convertView.setTag(historyHolder);
			} else {
				historyHolder = (HistoryHolder) convertView.getTag();
			}
			// Each column must have at least as many entries as the name column, or this indexing
			// throws.
			historyHolder.markName_textView.setText(markName_arr[position]);
			historyHolder.userName_textView.setText(userName_arr[position]);
			historyHolder.dateTime_textView.setText(dateTime_arr[position]);
			historyHolder.hostName_textView.setText(hostName_arr[position]);
			historyHolder.markGuid_textView.setText(markGuid_arr[position]);
			return convertView;
		}

	}

	/**
	 * Caches one row's five text views so recycled rows skip findViewById.
	 */
	private class HistoryHolder {
		TextView markName_textView;
		TextView userName_textView;
		TextView dateTime_textView;
		TextView hostName_textView;
		TextView markGuid_textView;
	}

}

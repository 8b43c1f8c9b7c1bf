/*
 * Feeds a list of certificate entries into a list view, one row per entry showing subject, serial
 * number, issuer and time. getView reuses recycled row views and caches their TextViews in a
 * holder stored as the view's tag, so the findViewById lookups happen only when a row is first
 * inflated.
 */
package cn.com.talvevo.pnxclient.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	/**
	 * Static, so constructing any MyAdapter replaces the list seen by every instance; getCount and
	 * getView need it to be non-null.
	 */
	public static List<SelectCertItem> items = null;// 用于保存表格的内容
	private Context context = null;
	private LayoutInflater inflater = null;

	public MyAdapter(Context context, List<SelectCertItem> items) {
		this.context = context;
		MyAdapter.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 返回列表的行数
	 */
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the entry if the
		// list changes.
		return position;
	}

	/**
	 * 表格行项
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectCertListViewHolder listViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selectcertitem, null);
			listViewHolder = new SelectCertListViewHolder();
			listViewHolder.tvSelectCert_Subject = (TextView) convertView
					.findViewById(R.id.tvSelectCert_Subject);
			listViewHolder.tvSelectCert_Issuer = (TextView) convertView
					.findViewById(R.id.tvSelectCert_Issuer);
			listViewHolder.tvSelectCert_Time = (TextView) convertView
					.findViewById(R.id.tvSelectCert_Time);
			listViewHolder.tvSelectCert_SerialNum = (TextView) convertView
					.findViewById(R.id.tvSelectCert_SerialNum);
			convertView.setTag(listViewHolder);
		} else {
			// A recycled view always carries the holder that was attached when it was first
			// inflated above.
			listViewHolder = (SelectCertListViewHolder) convertView.getTag();
		}

		SelectCertItem item = items.get(position);
		if (item != null) {
			listViewHolder.tvSelectCert_Subject.setText(item.getSubject());
			listViewHolder.tvSelectCert_SerialNum.setText(item.getSerialNum());
			listViewHolder.tvSelectCert_Issuer.setText(item.getIssuer());
			listViewHolder.tvSelectCert_Time.setText(item.getTime());
		}
		return convertView;
	}
}

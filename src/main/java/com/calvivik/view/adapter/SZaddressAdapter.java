/*
 * Backs a tickable contact list in which each row is a map with "name", "tel" and an optional
 * "PYName" entry. The constructor stores the rows and marks every position unselected in the
 * static isSelect map. getView binds a row and toggles its selection on tap, adding the row's map
 * to addresslist or removing it. It also shows a letter header where the first PYName character
 * differs from the row above. getAddressData serialises addresslist as a JSON array of name/tel
 * objects. setAddressData and removeAddressData edit addresslist without touching isSelect.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.view.fragment.SZAddressDetailFragment;
import com.calvivik.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SZaddressAdapter extends SwipeBaseAdapter{
	/**
	 * Keyed by row position. It is static and replaced in every constructor call, so all adapters
	 * share the latest instance's map.
	 */
	public static HashMap<Integer, Boolean> isSelect;
	/**
	 * Holds the ticked row maps in tap order. Removal relies on map equality, so the first equal
	 * map is the one dropped.
	 */
	private List<Map<String, String>> addresslist = new ArrayList<Map<String, String>>();
	private boolean shouldShowChartHint = true;
	
	private class ViewHolder {
		ImageView im_check;
		TextView nametv;
		TextView numbertv;
		TextView firstCharHintTextView;
		View botttom_line;
		LinearLayout item;
	}
	
	private SZAddressDetailFragment addressDetailFragment;
	private Activity mActivity;
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	public SZaddressAdapter(Activity activity, SZAddressDetailFragment addressDetailFragment, ArrayList<Map<String, String>> dataList) {
		this.mActivity = activity;
		this.addressDetailFragment=addressDetailFragment;
		isSelect = new HashMap<Integer, Boolean>();  
		// A null argument keeps the empty list, so the count is 0 and no rows bind.
		if(dataList!=null)
			this.dataList=dataList;
		// Must follow the list assignment so that isSelect has one false entry per row.
		initData();	

	}
	private void initData(){
		for (int i = 0; i < dataList.size(); i++) {
			isSelect.put(i, false);
		}
	}

	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled: a new view is inflated only when none is offered, and its child views
		// are cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.szaddress_layout, null);
			holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			holder.nametv = (TextView) convertView.findViewById(R.id.name);
			holder.item = (LinearLayout)convertView.findViewById(R.id.item);
			holder.numbertv = (TextView) convertView.findViewById(R.id.number);
			holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
			holder.botttom_line = convertView.findViewById(R.id.botttom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,String> mp = dataList.get(position);
		final String nametv = mp.get("name");
		final String numbertv = mp.get("tel");

		holder.nametv.setText(nametv);
		holder.numbertv.setText(numbertv);
		// The listener is set again on every bind, because a recycled view may now show a
		// different position. The tap flips both the tick icon and the row's entry in isSelect and
		// addresslist.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 改变选中状态
				if (isSelect.get(position)) {
					addresslist.remove(getItem(position));
					holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
					isSelect.put(position, false);
				} else {
					addresslist.add(getItem(position));
					holder.im_check.setImageResource(R.drawable.work_center_push_select);
					isSelect.put(position, true);
				}
			}
		});
		     // 根据isSelect来设置选中图标
       if (isSelect.get(position)) { 			
			// Redraws the icon from isSelect, so a recycled view never keeps a previous row's
			// tick.
			holder.im_check.setImageResource(R.drawable.work_center_push_select);
       		} else {
			holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
		}
		// 根据position获取分类的首字母的Char ascii值
		
		if (shouldShowChartHint) {
			// Example with PYName values "zhang", "zhao", "li": row 0 compares 'z' with '#' and
			// shows "Z"; row 1 matches 'z' and hides the header; row 2 shows "L". Missing or blank
			// names count as '#', so a first row without a name shows no header.
			char previewChar = 0;
			int preItemPosition = position - 1;
			if (preItemPosition >= 0) {
				if(dataList.get(preItemPosition).get("PYName") != null && dataList.get(preItemPosition).get("PYName").trim().length() > 0)previewChar = dataList.get(preItemPosition).get("PYName").charAt(0);
				else previewChar = '#';
			} else {
				// The position is the first item.
				previewChar = '#';
			}

			char firstChar = '#';
			if(mp.get("PYName") != null && mp.get("PYName").trim().length() > 0)firstChar = mp.get("PYName").charAt(0);
			else firstChar = '#';

			// If the first char of current position is not same as the char
			// of the position above it,show the hint TextView,or not show.
			if (firstChar != previewChar) {
				holder.firstCharHintTextView.setVisibility(View.VISIBLE);
				// Upper-cases with the device's default locale.
				holder.firstCharHintTextView.setText(String.valueOf(firstChar).toUpperCase(Locale.getDefault()));
			} else {
				holder.firstCharHintTextView.setVisibility(View.GONE);
			}
		} else {
			holder.firstCharHintTextView.setVisibility(View.GONE);
		}
		// Only the last row's divider runs flush; the others are indented by the default padding.
		if(position==dataList.size()-1){
			holder.botttom_line.setPadding(0, 0, 0, 0);
		}else{
			int dimen = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_default);
			holder.botttom_line.setPadding(dimen, 0, 0, 0);
		}
		return convertView;
	}
	
	/**
	 * Adds without changing isSelect and returns the live list, not a copy.
	 */
	public List<Map<String, String>> setAddressData(int position){
		addresslist.add(dataList.get(position));
		return addresslist;
	}
	public List<Map<String, String>> removeAddressData(int position){
		addresslist.remove(dataList.get(position));
		return addresslist;
	}

	/**
	 * For one ticked row with name "A" and tel "1", this returns [{"name":"A","tel":"1"}]. A null
	 * value leaves that key out, because putting null into a JSONObject removes the key.
	 */
	public String getAddressData(){
		StringBuffer addressNameData=new StringBuffer();
		JSONArray jsonArray = new JSONArray();
		
		for (Map<String, String> map : addresslist) {
			JSONObject jsonObject = new JSONObject();
			String name = map.get("name");
			String tel = map.get("tel");
			try {
				jsonObject.put("name", name);
				jsonObject.put("tel", tel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			jsonArray.put(jsonObject);
		}
		
		String string = jsonArray.toString();
		return string;
	}
	
	/**
	 * Applies the next time rows are bound; when false, every header is hidden.
	 */
	public void setShouldShowChartHint(boolean shouldShowChartHint){
		this.shouldShowChartHint = shouldShowChartHint;
		
	}

}

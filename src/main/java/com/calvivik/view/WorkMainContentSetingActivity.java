/*
 * Lets the user choose which work center menu entries are shown, editing a list stored in the file
 * "work_center_list_menu.dat". initView reads the list and, when ActivityUtil.hasWeibo() is true,
 * drops its last entry from editing. Each tap flips an entry's show flag and redraws the list.
 * sure() requires at least one shown entry, appends a new attention entry when hasWeibo() holds,
 * writes the list back and returns RESULT_OK. The adapter reads the shared datas list directly, so
 * every toggle appears after notifyDataSetChanged.
 */
package com.calvivik.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作中心设置
 */
public class WorkMainContentSetingActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private View back;
	private View sure;
	private TextView title;
	private ListAdapter adapter;
	private ListView listview;
	private SharedPreferences mPref = EMobileApplication.mPref;
	private List<WorkCenterMenuBean> datas = new ArrayList<WorkCenterMenuBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setting the enter animation before super.onCreate makes the screen slide in; finish()
		// plays the matching exit slide.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_center_main_content_setting);
		initView();
	}

	private void initView() {
		back = findViewById(R.id.top_back);
		back.setOnClickListener(this);
		
		sure = findViewById(R.id.sure);
		sure.setOnClickListener(this);
		sure.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.main_content);
		
		listview = (ListView) findViewById(R.id.listview);
		
		// The unchecked cast relies on the file holding a list of menu beans. A null result
		// becomes an empty list, so the adapter and taps work on zero rows.
		datas = (List<WorkCenterMenuBean>) ObjectToFile.readObject("work_center_list_menu.dat");
		if(datas == null){
			datas = new ArrayList<WorkCenterMenuBean>();
		}
		// With hasWeibo() true, the last stored entry is left out of the editable rows, and sure()
		// appends a fresh attention entry, so saved lists end with it again. An empty list is left
		// alone.
		if(datas.size() > 0 && ActivityUtil.hasWeibo()){
			datas.remove(datas.size()-1);
		}
		adapter = new ListAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:
			finish();
			break;
		case R.id.sure:
			sure();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// Ignores taps outside the list bounds or before the adapter exists.
		if(datas == null || adapter == null || position>=datas.size()) return;
		WorkCenterMenuBean bean = datas.get(position);
		bean.setShow(!bean.isShow());
		adapter.notifyDataSetChanged();
	}
	
	private void sure() {
		try {
			boolean noneShown = true;
			// Stops at the first shown entry: flags false, true, false end the loop at the second
			// bean with noneShown false.
			for (WorkCenterMenuBean querybean : datas) {
				if(querybean.isShow()){
					noneShown = false;
					break;
				}
			}
			if (noneShown) {
				ActivityUtil.DisplayToast(this, getString(R.string.please_select_least_one));
				return;
			} else {
				if(ActivityUtil.hasWeibo()){
					datas.add(new WorkCenterMenuBean(getString(R.string.my_attion), R.drawable.work_center_attention));
				}
				ObjectToFile.writeObject(datas, "work_center_list_menu.dat");
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finish so the exit animation also plays for the hardware key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class  ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets its child views cached in a Holder stored as its
			// tag, and a reused view fetches that Holder back instead of searching again.
			Holder holder = null;
			if(convertView == null){
				holder = new Holder();
				convertView = View.inflate(WorkMainContentSetingActivity.this, R.layout.work_center_tip, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.lable = (TextView) convertView.findViewById(R.id.lable);
				holder.bottom_line = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			WorkCenterMenuBean bean = datas.get(position);
			if(bean.isShow()){
				holder.image.setImageResource(R.drawable.work_center_push_select);
			}else{
				holder.image.setImageResource(R.drawable.work_center_push_unselect);
			}
			holder.lable.setText(bean.getTitle());
			// Padding is set in both branches because a recycled row keeps the padding from its
			// previous position. Only the last row's divider starts at the left edge; the others
			// are indented by work_center_offset.
			if(position == datas.size()-1){
				holder.bottom_line.setPadding(0, 0, 0, 0);
			}else{
				holder.bottom_line.setPadding(getResources().getDimensionPixelSize(R.dimen.work_center_offset), 0, 0, 0);
			}
			return convertView;
		}
		class Holder{
			ImageView image;
			TextView lable;
			View bottom_line;
		}
		
	}

}

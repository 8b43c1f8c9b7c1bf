/*
 * Shows a single-choice list for one schedule attribute (urgency level, reminder method or
 * schedule type), picked by the "type" extra, and hands the chosen CaItem back to the caller.
 * onCreate fills list from fixed strings or, for the type picker, from EM_DBHelper. SelectAdapter
 * renders the list. A tap rechecks the list and redraws it, and each redraw records the checked
 * row in checked_item. The confirm button calls quit, which returns that item. Both back paths
 * finish with RESULT_OK and no data.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CaItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.CalUtil;

import java.util.ArrayList;
import java.util.List;

/**
* 
* 功能描述：日程选择类型、提醒、请选择重要程度Activity
* 
*/
public class AddCalSelectActivity extends BaseActivity
{
	/**
	 * Picker kinds. Each value is both the expected "type" extra and the result code quit sends
	 * back.
	 */
	private final int IMPORTANT = 0;	//重要程度
	private final int TIP_TYPE = 1;	//提醒
	private final int TYPE = 2;	//日程类型
	//选项是否是在添加或者修改日程中进入
	private boolean isAdd;
	private int type;
	
	private TextView title;
	
	private View top_back;
	
	private View sure;
	
	private ListView listView;

	/**
	 * Set by getView whenever it binds a checked row, so after a tap and redraw it points to the
	 * newly chosen item; quit returns it.
	 */
	private CaItem checked_item;
	
	private List<CaItem> list = new ArrayList<CaItem>(1);
	
	private int selected = 0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_cal_select);
		
		title = (TextView)findViewById(R.id.title);
		final View menu = findViewById(R.id.menu);
		menu.setVisibility(View.INVISIBLE);
		top_back = findViewById(R.id.top_back);
		top_back.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK);
				finish();
			}
		});
		sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				quit();
			}
		});
		listView = (ListView)findViewById(R.id.list_view);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent, which matches none of the three branches, so
		// the list stays empty and the title is not set.
		type = intent.getIntExtra("type", -1);
		isAdd = intent.getBooleanExtra("isAdd", false);
		selected = intent.getIntExtra("selected", 0);
		if(type == IMPORTANT)	//重要程度
		{
			title.setText(getResources().getString(R.string.urgentlevel));
			list.add(new CaItem(getResources().getString(R.string.general),"1",false));
			list.add(new CaItem(getResources().getString(R.string.important),"2",false));
			list.add(new CaItem(getResources().getString(R.string.emergency),"3",false));
			list.get(selected).setChecked(true);
		}
		else if(type == TIP_TYPE)	//提醒
		{
			title.setText(getResources().getString(R.string.tip_type));
			list.add(new CaItem(getResources().getString(R.string.not_remind),"1",false));
			list.add(new CaItem(getResources().getString(R.string.message),"2",false));
			list.add(new CaItem(getResources().getString(R.string.email),"3",false));
			// The fourth reminder option is added only when CalUtil.hasLocalCal reports true, so
			// the reminder list has three or four rows.
			if(CalUtil.hasLocalCal(this))list.add(new CaItem(getResources().getString(R.string.local_agenda),"4",false));
			list.get(selected).setChecked(true);
		}
		else if(type == TYPE)	//类型
		{
			title.setText(getResources().getString(R.string.type));
			String type_id = intent.getStringExtra("type_id");
			// Replaces the preallocated list with the query result, which is built from type_id
			// and the filter string; the checked flags come from the query.
			list = EM_DBHelper.getEMDBHelper().queryCalType(type_id,"id=0 or id>=7");
			for(int i = 0;i<list.size();i++)
			{
				if(list.get(i).isChecked())
				{
					selected = i;
				}
			}
		}
		listView.setAdapter(new SelectAdapter());
	}
	
	
	public void onBackPressed()
	{
		setResult(RESULT_OK);
		finish();
	};
	
	
	@Override
	public void finish()
	{
		super.finish();
		// Every exit path runs through here, including back and confirm, so each one plays the
		// slide-right exit animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	
	private void quit()
	{
		Intent intent = new Intent();
		intent.putExtra("CaItem", checked_item);
		switch (type)
		{
			case IMPORTANT:
				// Codes 0, 1 and 2 tell the caller which picker answered; unlike the back paths,
				// which use RESULT_OK, these carry the CaItem extra.
				setResult(IMPORTANT,intent);
				break;
			case TIP_TYPE:
				setResult(TIP_TYPE,intent);
				break;
			case TYPE:
				setResult(TYPE,intent);
				break;
		}
		// Once list is null, the adapter's null checks make getCount return 0 and getItem return
		// null.
		if(list != null)list.clear();
		list = null;
		finish();
	}
	
	
	
	class SelectAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list == null?0:list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list == null?null:list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			Holder holder;
			if(convertView == null)
			{
				holder = new Holder();
				// New row views are inflated only when no recycled view is offered; the Holder
				// kept in the tag avoids repeated findViewById calls on reuse.
				convertView = View.inflate(AddCalSelectActivity.this, R.layout.add_cal_item, null);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.checkImage = (ImageView)convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			}
			else holder = (Holder)convertView.getTag();
			
			CaItem item = list.get(position);
			holder.content.setText(item.getName());
			
			if(item.isChecked())
			{
				checked_item = item;
				holder.checkImage.setVisibility(View.VISIBLE);
			}else{
				holder.checkImage.setVisibility(View.INVISIBLE);
			}
			
			convertView.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(list != null)
					{
						// Unchecks every other row so only the tapped one stays checked, then
						// notifyDataSetChanged redraws the rows and so updates checked_item.
						for(int i = 0;i<list.size();i++)
						{
							CaItem __item = list.get(i);
							if(i == position)
							{
								__item.setChecked(true);
							}
							else
							{
								__item.setChecked(false);
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
		
		class Holder
		{
			TextView content;
			
			ImageView checkImage;
		}
	}
}

/*
 * Feeds a voice-assistant list. It starts with fixed hint cards, built once from string resources
 * and gated by runtime conditions, and then grows with messages appended through addNewItem. Each
 * item's type selects one of three row layouts, and getView inflates a layout only when no
 * recycled view is given. ViewHolder.get caches child lookups in a SparseArray stored as the row
 * view's tag.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.bean.SpeechDemoBean;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SpeechAdapter extends BaseAdapter {

	/**
	 * Holds both the hint cards and appended messages; the list's order is the display order.
	 */
	private ArrayList<SpeechDemoBean> dataList;
	
	private Context mContext;
	
	public SpeechAdapter(Context mContext){
		this.mContext = mContext;
		dataList = new ArrayList<SpeechDemoBean>();
		initData();
	}
	
	/**
	 * Builds the hint cards in a fixed order: phone call, optional instant message, text message,
	 * optional schedule, then flow cards. All of them have type 0.
	 */
	private void initData(){

		SpeechDemoBean bean = new SpeechDemoBean();
		bean.setFirstTitle(mContext.getString(R.string.make_phone_call));
		bean.setSecondTitle(mContext.getString(R.string.make_phone_call_to_zhangsan));
		bean.setIcon(R.drawable.work_center_list_call_mobile);
		bean.setDetail(mContext.getString(R.string.make_phone_call_info));
		bean.setType(0);
		
		dataList.add(bean);
		
		try {
			// The message card needs a loaded config, both message-center flags, and a live RongIM
			// connection. Any exception while checking just drops this card.
			if((Constants.config != null) && (Constants.config.messagecenter) && (Constants.config.hasbottomMessageButton) &&  (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
				//融云消息
				bean = new SpeechDemoBean();
				bean.setFirstTitle(mContext.getString(R.string.send_weixin));
				bean.setSecondTitle(mContext.getString(R.string.send_wexin_to_zhangsan));
				bean.setIcon(R.drawable.work_center_list_send_weixin);
				bean.setDetail(mContext.getString(R.string.send_wexin_info));
				bean.setType(0);
				dataList.add(bean);
			}
			
		} catch (Exception e) {
			 
		}

		bean = new SpeechDemoBean();
		bean.setFirstTitle(mContext.getString(R.string.send_message));
		bean.setSecondTitle(mContext.getString(R.string.send_message_to_zhangsan));
		bean.setIcon(R.drawable.work_center_list_send_message);
		bean.setDetail(mContext.getString(R.string.send_message_info));
		bean.setType(0);
		dataList.add(bean);
		
		if(ActivityUtil.isExsitsSchedule()){
			bean = new SpeechDemoBean();
			bean.setFirstTitle(mContext.getString(R.string.build_schedule_cheat));
			bean.setSecondTitle(mContext.getString(R.string.remind_me_meeting_pm));
			bean.setIcon(R.drawable.work_center_list_create_schudual);
			bean.setDetail(mContext.getString(R.string.remind_me_meeting_info));
			bean.setType(0);

			dataList.add(bean);
		}

		//添加流程的功能
		bean = new SpeechDemoBean();
		bean.setFirstTitle(mContext.getString(R.string.initiate_process));
		bean.setSecondTitle(mContext.getString(R.string.initiate_process_leave));
		bean.setIcon(R.drawable.work_center_tip_flow);
		bean.setDetail(mContext.getString(R.string.initiate_process_info));
		bean.setType(0);
		// The flow card is appended once for each QuickNews whose module is "1", "7", "8", "9" or
		// "10". It is the same bean instance each time, so two matching entries give two identical
		// rows.
		if(EMobileApplication.qList!=null){
			for(int i=0;i<EMobileApplication.qList.size();i++){
				QuickNews news=EMobileApplication.qList.get(i);
				if(news.module.equals("1")||news.module.equals("7")||
						news.module.equals("8")||news.module.equals("9")||
						news.module.equals("10")){
					dataList.add(bean);
				}
			}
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
	/**
	 * 获取类型数量
	 */
	@Override
	public int getViewTypeCount(){  
	    // This must cover every value getItemViewType returns, because ListView requires types in
	    // the range 0 to count−1. That means 0, 1 or 2.
	    return 3;  
	}  
	
	/**
	 * 获取View的类型
	 */
	@Override
	public int getItemViewType(int position){  
	    // Type 0 is a hint card; types 1 and 2 use the right and left message layouts.
	    return dataList.get(position).getType();  
	}
	
	public static class ViewHolder {  
	      
	    /**
	     * The view's tag must be free or already this SparseArray; any other tag type fails the
	     * cast.
	     */
	    public static <T extends View> T get(View view,int id) {  
	        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();  
	        if(viewHolder == null) {  
	            viewHolder = new SparseArray<View>();  
	            view.setTag(viewHolder);  
	        }  
	        View childView = viewHolder.get(id);  
	        // An id that is not found gives null, which is cached and then looked up again on the
	        // next call.
	        if(childView == null) {  
	            childView = view.findViewById(id);  
	            viewHolder.put(id, childView);  
	        }  
	        return (T) childView;  
	    }  
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;  
		// ListView recycles views only within a type, because of getViewTypeCount, so a reused
		// view already has the layout for this position.
		if(view==null){  
		      
		    switch (getItemViewType(position)) {  
		    case 0:{  
		        view = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_item, parent,false);  
		    }  
		        break;  
		    case 1:{  
		        view = LayoutInflater.from(mContext).inflate(R.layout.voice_list_item_right, parent,false);  
		    }  
		        break;  
		    case 2:{  
		        view = LayoutInflater.from(mContext).inflate(R.layout.voice_list_item_left, parent,false);  
		    }  
		        break;  
		    }  
		      
		}  
		      
		// Hint cards fill the icon, both titles and the detail. Message rows fill only their text
		// field, with the detail.
		switch (getItemViewType(position)) {  
		case 0:{  
		    ImageView icon = ViewHolder.get(view, R.id.left_icon);
		    
		    icon.setImageResource(dataList.get(position).getIcon());
		    
		    TextView first_tilte = ViewHolder.get(view, R.id.first_tilte);
		    
		    first_tilte.setText(dataList.get(position).getFirstTitle());
		    
		    TextView second_tilte = ViewHolder.get(view, R.id.second_tilte);
		    second_tilte.setText(dataList.get(position).getSecondTitle());
		    TextView detail = ViewHolder.get(view, R.id.detail);
		    detail.setText(dataList.get(position).getDetail());  
		}  
		    break;  
		case 1:{  
		    TextView text = ViewHolder.get(view, R.id.text);  
		    text.setText(dataList.get(position).getDetail());  
		}  
		    break;  
		case 2:{  
		    TextView text = ViewHolder.get(view, R.id.text);  
		    text.setText(dataList.get(position).getDetail());     
		}  
		    break;  
		}  
		      
		return view;
	}
	
	/**
	 * 添加新项
	 */
	public void addNewItem(int type, String detail) {
		
		// Null, empty or whitespace-only text is ignored, and no row is added.
		if(StringUtils.isBlank(detail)){
			return;
		}
		SpeechDemoBean bean = new SpeechDemoBean();
		bean.setDetail(detail);
		bean.setType(type);
		
		// New items go to the end, and the notify makes the list show them right away.
		dataList.add(bean);
		
		notifyDataSetChanged();
		
	}
}

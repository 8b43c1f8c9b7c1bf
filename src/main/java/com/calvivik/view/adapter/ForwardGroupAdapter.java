/*
 * Lists chat groups as targets for forwarding. Each row shows a group title and up to three member
 * faces. Tapping a row asks for confirmation, and confirming opens that group's chat with the
 * group and the forward bundle given at construction, then finishes the current Activity with
 * RESULT_OK. The list can be swapped through setDataList, which does not notify the view, so the
 * caller triggers any redraw.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatGroupActivity;
import com.calvivik.view.bean.ChatGroupBean;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ForwardGroupAdapter extends BaseAdapter{


	private LayoutInflater layoutInflater;
	private ArrayList<ChatGroupBean> dataList;
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private boolean mBusy = false;
	/**
	 * The forward payload. It is not read here, only passed on unchanged as the "forward" extra
	 * when a group is confirmed.
	 */
	private Bundle bundle;
	
	static class ViewHolder{
		public ImageView userFace1;
		public ImageView userFace2;
		public ImageView userFace3;
		public ImageView userFace4;
		public LinearLayout bottomHeadLayout;
		public TextView firstTextView;
		public View paddingView;
	}
	
	public ForwardGroupAdapter(ArrayList<ChatGroupBean> dataList,Activity mActivity,Bundle bundle){
		this.dataList = dataList;
		this.mActivity = mActivity;
		layoutInflater = LayoutInflater.from(mActivity);
		mImageLoader= ImageLoader.getInstance(mActivity);
		this.bundle = bundle;
	}
	
	public ArrayList<ChatGroupBean> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<ChatGroupBean> dataList) {
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.group_chat_item, null);
			holder = new ViewHolder();
			holder.userFace1 = (ImageView)convertView.findViewById(R.id.head_image1);
			holder.userFace2 = (ImageView)convertView.findViewById(R.id.head_image2);
			holder.userFace3 = (ImageView)convertView.findViewById(R.id.head_image3);
			holder.userFace4 = (ImageView)convertView.findViewById(R.id.head_image4);
			holder.bottomHeadLayout = (LinearLayout)convertView.findViewById(R.id.bottom_header_layout);
			holder.firstTextView = (TextView)convertView.findViewById(R.id.first_textview);
			
			holder.paddingView = (View)convertView.findViewById(R.id.padding_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
        // Every row except the last shows the padding view. With 3 groups, positions 0 and 1 show
        // it and position 2 hides it.
        if(position<dataList.size()-1){
        	holder.paddingView.setVisibility(View.VISIBLE);
        }else{
        	holder.paddingView.setVisibility(View.GONE);
        }
        
		final ChatGroupBean chatGroupBean = dataList.get(position);
		// The title is the subject when it is not blank. Otherwise it is the group name up to its
		// last "|||", so "Team|||42" shows "Team". A name without "|||" is shown whole.
		if(chatGroupBean.getSubject().trim().length()>0){
			holder.firstTextView.setText(chatGroupBean.getSubject());
		}else{
			String text = StringUtils.substringBeforeLast(chatGroupBean.getGroupName(), "|||");
			holder.firstTextView.setText(text);
		}
		// The face layout depends on how many header URLs the group has and is worked out again on
		// every bind, because a recycled row may have shown a group with a different count.
		displayHeaders(holder, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				forwardDialog(chatGroupBean);
			}
		});
		return convertView;
	}
	
	/**
	 * The dialog uses the same title rule as the row, so the question reads as sure_forwarding,
	 * then the group title, then the_question_mark.
	 */
	private void forwardDialog(final ChatGroupBean chatGroupBean){
		String text = "";
		if(chatGroupBean.getSubject().trim().length()>0) text = chatGroupBean.getSubject();
		else {
			text = StringUtils.substringBeforeLast(chatGroupBean.getGroupName(), "|||");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mActivity.getResources().getString(R.string.sure_forwarding)+text
				+mActivity.getResources().getString(R.string.the_question_mark));
		builder.setTitle(mActivity.getResources().getString(R.string.prompt));
		builder.setPositiveButton(mActivity.getResources().getString(R.string.lockpattern_confirm_button_text), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// The group bean and the forward bundle travel to the chat screen as the
						// "room" and "forward" extras.
						Intent intent = new Intent(mActivity, WeChatGroupActivity.class);
						intent.putExtra("room", chatGroupBean);
						intent.putExtra("forward", bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(intent);
						// setResult is called before finish, so the Activity that started this
						// screen receives RESULT_OK.
						mActivity.setResult(Activity.RESULT_OK);
						mActivity.finish();
					}
				});
		builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * The faces are arranged by URL count. With 0 URLs no face shows. With 1, only userFace1
	 * shows. With 2, only the bottom row shows, using userFace3 and userFace4. With 3 or more,
	 * userFace2 shows on top and the bottom row below it, and only the first three URLs are used,
	 * so 5 URLs show URLs 0, 1 and 2. The URLs go to the loader as they are, without the download
	 * path the other adapters build.
	 */
	private void displayHeaders(ViewHolder holder,int position){
		ArrayList<String> headerUrls = dataList.get(position).getHeaderUrls();
		switch (headerUrls.size()) {
		case 0:
			holder.userFace1.setVisibility(View.GONE);
			holder.userFace2.setVisibility(View.GONE);
			holder.bottomHeadLayout.setVisibility(View.GONE);
			break;
		case 1:
			holder.userFace1.setVisibility(View.VISIBLE);
			holder.userFace2.setVisibility(View.GONE);
			holder.bottomHeadLayout.setVisibility(View.GONE);
			mImageLoader.DisplayImage(headerUrls.get(0), holder.userFace1, mBusy);
			break;
		case 2:
			holder.userFace1.setVisibility(View.GONE);
			holder.userFace2.setVisibility(View.GONE);
			holder.bottomHeadLayout.setVisibility(View.VISIBLE);
			mImageLoader.DisplayImage(headerUrls.get(0), holder.userFace3, mBusy);
			mImageLoader.DisplayImage(headerUrls.get(1), holder.userFace4, mBusy);
			break;
		default:
			holder.userFace1.setVisibility(View.GONE);
			holder.userFace2.setVisibility(View.VISIBLE);
			holder.bottomHeadLayout.setVisibility(View.VISIBLE);
			mImageLoader.DisplayImage(headerUrls.get(0), holder.userFace2, mBusy);
			mImageLoader.DisplayImage(headerUrls.get(1), holder.userFace3, mBusy);
			mImageLoader.DisplayImage(headerUrls.get(2), holder.userFace4, mBusy);
			break;
		}
	}
}

/*
 * Binds document entries to list rows, each showing a type icon, subject, "new" marker, owner,
 * creation date and an optional status line. Every row also offers four owner actions: phone call,
 * text message, an in-app chat that first looks up a chat id, and opening the owner's profile
 * screen. The rows read from the `datas` list inherited from `SwipeBaseAdapter`, which the
 * constructor fills with the caller's list. `removeItem` deletes one entry from that same list by
 * document id and redraws the rows.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.DocHomeBean;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DocHomeAdapter extends SwipeBaseAdapter {
	
	/**
	 * Used both to inflate rows and as the context for calls, messages, toasts and starting the
	 * profile screen.
	 */
	private Activity activity;
	/**
	 * Fixed at construction; decides for every row whether the status text is shown or removed
	 * from the layout.
	 */
	private boolean isShowStatus;
	
	public DocHomeAdapter(Activity activity,List<DocHomeBean> list,boolean isShowStatus){
		this.activity = activity;
		// The list is held by reference, so `removeItem` changes the caller's list too.
		datas = list;
		this.isShowStatus = isShowStatus;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are reused: the child views are looked up once and cached in the tag, and
		// later calls only rebind the data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.doc_home_item, null);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.isnew = (ImageView) convertView.findViewById(R.id.isnew);
			holder.from_user = (TextView) convertView.findViewById(R.id.from_user);
			holder.tiem = (TextView) convertView.findViewById(R.id.tiem);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			
			holder.call_mobile = convertView.findViewById(R.id.call_mobile);
			holder.send_message = convertView.findViewById(R.id.send_message);
			holder.send_weixin = convertView.findViewById(R.id.send_weixin);
			holder.open_people_card = convertView.findViewById(R.id.open_people_card);
			
		
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read as a `DocHomeBean` and marked final so the click listeners below act on this row's
		// entry.
		final DocHomeBean bean = (DocHomeBean) datas.get(position);
		// A null entry leaves a reused row showing its previous data and listeners.
		if(null != bean){
			holder.image2.setImageResource(ActivityUtil.getResoureID(bean.getDoctype()));
			holder.title.setText(bean.getDocsubject());
			holder.isnew.setVisibility((bean.isIsnew())?View.VISIBLE:View.INVISIBLE);
			holder.from_user.setText(bean.getOwner());
			holder.tiem.setText(bean.getDoccreatedate());
			holder.status.setText(bean.getDocstatus());
			// Both branches set visibility because a reused row may carry the other state.
			if (isShowStatus) {
				holder.status.setVisibility(View.VISIBLE);
			}else {
				holder.status.setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind so a reused row never acts on an entry it
			// showed earlier.
			holder.call_mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.callTel(activity,bean.getOwnermobile(),activity.getResources().getString(R.string.no_cellphone));
				}
			});
			holder.send_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityUtil.sendMsg(activity,bean.getOwnermobile(),activity.getResources().getString(R.string.no_cellphone));
				}
			});
			// The chat button is shown only when the config exists and both flags are set; its
			// listener is still attached when hidden.
			if(Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton) {
				holder.send_weixin.setVisibility(View.VISIBLE);
			}else {
				holder.send_weixin.setVisibility(View.GONE);
			}
			holder.send_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String receiveId = bean.getOwnerid();
					// A missing owner id stops here with a toast.
					if(ActivityUtil.isNull(receiveId)){
						ActivityUtil.DisplayToast(activity,activity.getString(R.string.not_find_people_id));
					}else if(receiveId.equals(Constants.contactItem.id)){
						ActivityUtil.DisplayToast(activity,activity.getString(R.string.can_not_send_weixin_to_yourself));
					}else{
						String pid = receiveId + '|' + EMobileApplication.mPref.getString("ryudid", "");
						boolean isWeixin = ActivityUtil.isWeiXinConnect();
						if(isWeixin) {
							// The lookup by owner id is handed to `EMobileTask.doAsync`; the first
							// callback opens the chat with the "ID" and "Name" it returns.
							EMobileTask.doAsync(activity, null, activity.getString(R.string.loading), 
									new Callable<Map<String, String>>() {
										
										@Override
										public Map<String, String> call() throws Exception {
											return ActivityUtil.getZhuCiIdByUserid(bean.getOwnerid());
										}
									}, new Callback<Map<String, String>>() {
										@Override
										public void onCallback(Map<String, String> map) {
											if(map != null) {
												ActivityUtil.openSingleChat(activity, map.get("ID"), map.get("Name"));
											}else {
												// A null result falls back to the owner's own id and
												// name, which the error callback below also uses.
												ActivityUtil.openSingleChat(activity, bean.getOwnerid(), bean.getOwner());
											}
											
										}
									},new Callback<Exception>() {

										@Override
										public void onCallback(Exception e) {
											ActivityUtil.openSingleChat(activity, bean.getOwnerid(), bean.getOwner());
										}
									}, false, true);
						}else  {
							ActivityUtil.DisplayToast(activity,activity.getString(R.string.wexin_exception));
						}
					}
				}
			});
			
			// Opens `WorkCenterMainUserInfo` with the owner id as "userId" and the owner name as
			// "title", unless the id is missing.
			holder.open_people_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ActivityUtil.isNull(bean.getOwnerid())){
						ActivityUtil.DisplayToast(activity,activity.getString(R.string.not_find_people_id));
					}else{
						Intent i = new Intent();
						i.putExtra("userId", bean.getOwnerid());
						i.putExtra("title", bean.getOwner());
						i.setClass(activity, WorkCenterMainUserInfo.class);
						activity.startActivity(i);
					}
				}
			});
		}
		return convertView;
	}
	class ViewHolder {
		ImageView image2;
		TextView title;
		ImageView isnew;
		TextView from_user;
		TextView tiem;
		TextView status;
		View call_mobile;
		View send_message;
		View send_weixin;
		View open_people_card;
		
	}
	/**
	 * Removes only the first entry whose id matches and stops; with no match the list is left
	 * unchanged.
	 */
	public void removeItem(String docid){
		for (Object item : datas) {
			DocHomeBean bean = (DocHomeBean) item;
			if(bean.getDocid().equals(docid)){
				// Leaving the loop right after `remove` avoids the
				// `ConcurrentModificationException` the for-each iterator would throw on its next
				// step.
				datas.remove(item);
				notifyDataSetChanged();
				break;
			}
		}
	}
}

/*
 * Binds a mixed list of entries to rows, where each entry is either a document or a directory, and
 * uses a separate layout and holder class for each kind. getView picks the branch from isDirectory
 * and reuses a recycled row only when its tag holds the holder for the same kind. It also attaches
 * click handlers that capture the current row's bean. Document rows let the user call, text, chat
 * with or view the owner; directory rows show an unread count and, when allowed, open document
 * creation for that directory. setListItems, clear and removeItem change the shared datas list
 * that getView reads by position.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.DocCreateActivity;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.DocDirBean;
import com.calvivik.view.bean.DocDireDataBean;
import com.calvivik.view.bean.DocHomeBean;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DocDirectoryItemAdapter extends SwipeBaseAdapter{
	
	/**
	 * Serves as the context for inflating rows, reading strings and starting activities from row
	 * handlers.
	 */
	private Activity activity;
	
	public DocDirectoryItemAdapter(Activity mactivty, List<DocDireDataBean> list){
		this.activity = mactivty;
		this.datas = list;
	}
	
	/**
	 * Returns the list reference the adapter itself reads, so changes made through it reach
	 * getView but redraw only after notifyDataSetChanged.
	 */
	public List getdatas(){
		return this.datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		final DocDireDataBean doc = (DocDireDataBean) datas.get(position);
		if(!doc.isDirectory()){
			// A recycled row tagged with ViewHolder2 was built from the directory layout and lacks
			// these views, so a new document row is inflated instead.
			if (convertView == null || convertView.getTag() instanceof ViewHolder2) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.doc_home_item, null);
				viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.isnew = (ImageView) convertView.findViewById(R.id.isnew);
				viewHolder.from_user = (TextView) convertView.findViewById(R.id.from_user);
				viewHolder.tiem = (TextView) convertView.findViewById(R.id.tiem);
				viewHolder.status = (TextView) convertView.findViewById(R.id.status);
				viewHolder.call_mobile = (View) convertView.findViewById(R.id.call_mobile);
				viewHolder.send_message = (View) convertView.findViewById(R.id.send_message);
				viewHolder.send_weixin = (View) convertView.findViewById(R.id.send_weixin);
				viewHolder.open_people_card = (View) convertView.findViewById(R.id.open_people_card);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Fields and handlers are bound only when the document bean is present.
			final DocHomeBean doch = doc.getDocuemntBean();
			if(doch != null){
				viewHolder.image2.setImageResource(ActivityUtil.getResoureID(doch.getDoctype()));
				viewHolder.title.setText(doch.getDocsubject());
				viewHolder.isnew.setVisibility(doch.isIsnew() ? View.VISIBLE : View.INVISIBLE);
				viewHolder.from_user.setText(doch.getOwner());
				viewHolder.tiem.setText(doch.getDoccreatedate());
				viewHolder.status.setText(doch.getDocstatus());
				// The status text is filled but kept hidden.
				viewHolder.status.setVisibility(View.GONE);
					
					// Handlers are set again on every bind because a recycled row still carries
					// listeners that captured an earlier row's bean.
					viewHolder.call_mobile.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v){
							ActivityUtil.callTel(activity, 
									doch.getOwnermobile(), activity.getResources().getString(R.string.no_cellphone));
						}
					});
					
					viewHolder.send_message.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityUtil.sendMsg(activity, doch.getOwnermobile(), 
									activity.getResources().getString(R.string.no_cellphone));
						}
					});
					
					// The chat button shows only when a config is loaded and both messagecenter
					// and hasbottomMessageButton are true; a null config hides it.
					if(Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton){
						viewHolder.send_weixin.setVisibility(View.VISIBLE);
					}else {
						viewHolder.send_weixin.setVisibility(View.GONE);
					}
					// look up the owner's chat id; fall back to the owner's user id if that fails
					viewHolder.send_weixin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Without a chat connection no lookup runs and only a toast is shown.
							if(ActivityUtil.isWeiXinConnect()){
								EMobileTask.doAsync(activity, null, activity.getString(R.string.loading), new Callable<Map<String, String>>() {
									public Map<String, String> call() throws Exception {
										return ActivityUtil.getZhuCiIdByUserid(doch.getOwnerid());
									}
								}, new Callback<Map<String, String>>() {
																		
									@Override
									public void onCallback(Map<String, String> map) {
										if(map != null){
											ActivityUtil.openSingleChat(activity,
													map.get("ID"), map.get("Name"));
										}else{
											ActivityUtil.openSingleChat(activity,
													doch.getOwnerid(), doch.getOwner());
										}
									
									}
								}, new Callback<Exception>() {

									// A failed lookup falls back to the owner id and name, the
									// same as a null map.
									@Override
									public void onCallback(Exception v) {
										ActivityUtil.openSingleChat(activity,
												doch.getOwnerid(), doch.getOwner());
									}
								}, false, true);
							}else {
								ActivityUtil.DisplayToast(activity, activity.getString(R.string.wexin_exception));
							}
						}
					});
					
					viewHolder.open_people_card.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An owner id that ActivityUtil.isNull rejects gets a toast; otherwise
							// the user info screen receives the id as userId and the owner name as
							// title.
							if(ActivityUtil.isNull(doch.getOwnerid()))
								ActivityUtil.DisplayToast(activity, activity.getString(R.string.not_find_people_id));
							else {
								Intent intent = new Intent();
								intent.putExtra("userId", doch.getOwnerid());
								intent.putExtra("title", doch.getOwner());
								intent.setClass(activity, WorkCenterMainUserInfo.class);
								activity.startActivity(intent);
							}
						}
					});
			}
		}else {
			final DocDirBean docdir = doc.getDirBean();
			if(docdir != null){
				// Mirrors the document branch: a row tagged ViewHolder came from the document
				// layout and is replaced.
				if (convertView == null || convertView.getTag() instanceof ViewHolder) {
					viewHolder2 = new ViewHolder2();
					convertView = View.inflate(activity, R.layout.doc_directory_item, null);
					viewHolder2.title = (TextView) convertView.findViewById(R.id.title);
					viewHolder2.unread = (TextView) convertView.findViewById(R.id.unread);
					viewHolder2.upload_file = (View) convertView.findViewById(R.id.upload_file);
					convertView.setTag(viewHolder2);
				}else {
					viewHolder2 = (ViewHolder2) convertView.getTag();
				}
				viewHolder2.title.setText(docdir.getCategoryname());
				// The badge shows for any docnew other than empty or "0", so "3" is shown and "0"
				// is hidden; INVISIBLE keeps the badge's space in the layout.
				if(!StringUtil.isEmpty(docdir.getDocnew()) && 
						!"0".equals(docdir.getDocnew())){
					viewHolder2.unread.setVisibility(View.VISIBLE);
				}else {
					viewHolder2.unread.setVisibility(View.INVISIBLE);
				}
				viewHolder2.unread.setText(docdir.getDocnew());
				if(docdir.isCancreate()){
					viewHolder2.upload_file.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, DocCreateActivity.class);
							// If DocCreateActivity is already in the task, CLEAR_TOP closes the
							// activities above it instead of stacking a second copy; the directory
							// id travels in the id extra.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("id", docdir.getId());
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					});
				}else {
					// Clearing the listener stops a recycled row from keeping the create action of
					// an earlier directory that allowed it.
					viewHolder2.upload_file.setOnClickListener(null);
				}
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		
		ImageView image2, isnew;
		
		TextView title, from_user, tiem,status;
		
		View call_mobile,send_message,send_weixin,open_people_card;
	} 
	
	class ViewHolder2 {
		
		TextView title, unread;
		
		View upload_file;
	}

	/**
	 * Replaces the list reference the adapter reads and redraws the rows.
	 */
	public void setListItems(List<DocDireDataBean> list)
	{
		this.datas = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place, which is the same object a caller passed in, and does not
	 * notify, so the rows redraw only after a later notifyDataSetChanged.
	 */
	public void clear()
	{
		if(datas != null){
			datas.clear();
		}
	}
	
	/**
	 * Removes only the first document entry whose docid equals docId and then redraws. Directory
	 * entries and documents without a bean are skipped, and when nothing matches, the list and
	 * rows stay unchanged.
	 */
	public void removeItem(String docId){
		Object ojb = null;
		for(Object o :datas){
			ojb = o;
			DocDireDataBean docdata = (DocDireDataBean) o;
			if(!docdata.isDirectory() && docdata.getDocuemntBean() != null && docdata.getDocuemntBean()
					.getDocid().equals(docId)){
				// The loop breaks right after the removal, so iteration never continues over the
				// list it just changed.
				datas.remove(ojb);
				notifyDataSetChanged();
				break;
			}
		}
	}
}

/*
 * Binds a list of NewBean news items to recycled `news_item` rows and wires each row's buttons to
 * act on the item's owner. `getView` inflates a row once, caches its child views in a ViewHolder
 * tag, then refills text, the new-item badge and a thumbnail fetched through the shared
 * ImageLoader. The row buttons call or text the owner's mobile, open a chat with the owner, or
 * open the owner's user card. The chat button first checks the owner id and the connection, then
 * resolves chat identity asynchronously through EMobileTask. `removeItem` deletes one item by
 * docid and refreshes the list.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.NewBean;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NewItemAdapter extends SwipeBaseAdapter {

	private ImageLoader loader;
	private Activity activity;

	public NewItemAdapter(Activity activity, List<NewBean> datas) {
		this.activity = activity;
		this.datas = datas;
		// The loader comes from `ImageLoader.getInstance`, unlike the adapter below, which
		// constructs its own ImageLoader.
		loader = ImageLoader.getInstance(activity);

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row is inflated and its child views looked up only when no recycled view is passed
		// in; a recycled row reuses the ViewHolder stored in its tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.news_item, null);
			holder = new ViewHolder();
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.image2);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.summary = (TextView) convertView
					.findViewById(R.id.mid_summary);
			holder.isnew = (ImageView) convertView.findViewById(R.id.isnew);
			holder.tiem = (TextView) convertView.findViewById(R.id.tiem);
			holder.call_mobile = convertView
					.findViewById(R.id.call_mobile);
			holder.send_message = convertView
					.findViewById(R.id.send_message);
			holder.send_weixin = convertView.findViewById(R.id.send_weixin);
			holder.open_people_card = convertView
					.findViewById(R.id.open_people_card);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewBean bean = (NewBean) datas.get(position);
		if (bean != null) {
			// The default icon is set before any load because a recycled row may still show the
			// previous item's thumbnail; items with an empty `docimg` keep this default.
			holder.image2.setImageResource(R.drawable.news_default_icon);
			if (!TextUtils.isEmpty(bean.getDocimg())) {
				// The thumbnail URL swaps every "client" in `serverAdd` for "downloadpic" and adds
				// the query, e.g. "a/client" becomes "a/downloadpic?url=<docimg>&thumbnail=1".
				String path = Constants.serverAdd.replace("client",
						"downloadpic")
						+ "?url="
						+ bean.getDocimg()
						+ "&thumbnail=1";
				loader.DisplayImage(
						path,
						holder.image2, false,R.drawable.news_default_icon);
			}
			holder.summary.setText(bean.getSummary());
			holder.title.setText(bean.getDocsubject());
			holder.isnew.setVisibility(bean.isIsnew() ? View.VISIBLE
					: View.INVISIBLE);
			holder.tiem.setText(bean.getDoccreatedate());
			// Listeners are replaced on every bind so each one captures the `bean` of the current
			// position rather than the item a recycled row last showed.
			holder.call_mobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUtil
							.callTel(
									activity,
									bean.getOwnermobile(),
									activity.getResources().getString(
											R.string.no_cellphone));
				}
			});

			holder.send_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUtil
							.sendMsg(
									activity,
									bean.getOwnermobile(),
									activity.getResources().getString(
											R.string.no_cellphone));
				}
			});

			// Visibility is set in both branches because recycled rows keep their last state; the
			// button shows only when `config` exists and both flags are true.
			if(Constants.config!=null&&Constants.config.messagecenter&&Constants.config.hasbottomMessageButton){
				holder.send_weixin.setVisibility(View.VISIBLE);
			}else{
				holder.send_weixin.setVisibility(View.GONE);
			}
			holder.send_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

							// A chat opens only if the owner id is present, differs from
							// `Constants.contactItem.id`, and `isWeiXinConnect` returns true; each
							// failed check shows its own toast instead.
							if (ActivityUtil.isNull(bean.getOwnerid())) {
								ActivityUtil.DisplayToast(
										activity,
										activity.getString(R.string.not_find_people_id));
							} else if (bean.getOwnerid().equals(
									Constants.contactItem.id)) {
								ActivityUtil.DisplayToast(
										activity,
										activity.getString(R.string.can_not_send_weixin_to_yourself));
							}else{
								if(ActivityUtil.isWeiXinConnect()){
									// The lookup maps the owner id to a chat identity; a non-null
									// map supplies "ID" and "Name", while a null result or an
									// exception falls back to the bean's own owner id and owner
									// name.
									EMobileTask.doAsync(activity,null, activity.getString(R.string.loading),new Callable<Map<String, String>>() {
										@Override
										public Map<String, String> call() throws Exception {
											Map<String,String> map= ActivityUtil.getZhuCiIdByUserid(bean.getOwnerid());
											return map;
										}
									}, new Callback<Map<String, String>>() {
										@Override
										public void onCallback(Map<String, String> value) {
											if(value!=null){
												ActivityUtil.openSingleChat(
														activity, value.get("ID"), value.get("Name"));
											}else{
												ActivityUtil.openSingleChat(
														activity, bean.getOwnerid(), bean.getOwner());
											}
										}}, new Callback<Exception>() {
										@Override
										public void onCallback(Exception value) {
											ActivityUtil.openSingleChat(
													activity, bean.getOwnerid(), bean.getOwner());
										}},false,true);
								}else{
									ActivityUtil.DisplayToast(
											activity,
											activity.getString(R.string.wexin_exception));
								}
							}
				}
			});

			holder.open_people_card.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

							// With no owner id a toast replaces navigation; otherwise the owner id
							// and name go to WorkCenterMainUserInfo as the "userId" and "title"
							// extras.
							if (ActivityUtil.isNull(bean.getOwnerid())) {
								ActivityUtil.DisplayToast(
										activity,
										activity.getString(R.string.not_find_people_id));
							} else {
								Intent intent = new Intent();
								intent.putExtra("userId", bean.getOwnerid());
								intent.putExtra("title", bean.getOwner());
								intent.setClass(activity,
										WorkCenterMainUserInfo.class);
								activity.startActivity(intent);
							}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image2;
		TextView title;
		TextView summary;
		ImageView isnew;
		TextView tiem;
		View call_mobile;
		View send_message;
		View send_weixin;
		View open_people_card;
	}

	/**
	 * Only the first item with a matching docid is removed; the `break` right after `remove` stops
	 * the for-each loop before it would advance over the modified list.
	 */
	public void removeItem(String docid) {
		for (Object item : datas) {
			NewBean bean = (NewBean) item;
			if (bean.getDocid().equals(docid)) {
				datas.remove(bean);
				notifyDataSetChanged();
				break;
			}
		}

	}

}

/*
 * Renders each workflow item as a list row with a category icon and prefix, a status badge, and
 * buttons to call, text, email or open the creator's profile. The constructor scans
 * EMobileApplication.navItems once to set hasWeiXin. getView then reads it for every row. Rows are
 * recycled through a Holder kept in the view tag. Every bind re-sets listeners and visibilities,
 * so a reused row never keeps the previous item's state. Rows come from the inherited datas list.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.util.ActivityUtil;

import java.util.List;

public class WorkCenterAdapter extends SwipeBaseAdapter {

	private Activity activity;
	/**
	 * Fixed by the constructor and read on every bind to choose whether the send_weixin button is
	 * shown.
	 */
	private boolean hasWeiXin = false;

	public WorkCenterAdapter(Activity activity,
			List<WorkflowItem> workflowrequestlistbeanslist) {
		this.activity = activity;
		// getView indexes this list by position and uses its size to find the last row.
		datas = workflowrequestlistbeanslist;
		// When navItems is null the loop is skipped and hasWeiXin stays false.
		if (EMobileApplication.navItems != null) {
			for (MenuItem menuItem : EMobileApplication.navItems) {
				String moduleType;
				// A component value that ActivityUtil.isNull accepts takes precedence, and module
				// is only the fallback.
				if (!ActivityUtil.isNull(menuItem.component)) {
					moduleType = menuItem.component;
				} else {
					moduleType = menuItem.module;
				}
				// The first menu item whose type is "12" sets the flag, and break skips the rest.
				if ("12".equals(moduleType)) {
					hasWeiXin = true;
					break;
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder = null;
			// The layout is inflated and its views are looked up only for a fresh row; a recycled
			// row gets its cached Holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.work_center_list, null);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.category = (TextView) convertView.findViewById(R.id.category);
				holder.fromUser = (TextView) convertView.findViewById(R.id.from_user);
				holder.time = (TextView) convertView.findViewById(R.id.tiem);
				holder.isnew = (ImageView) convertView.findViewById(R.id.isnew);
				holder.call_mobile = convertView.findViewById(R.id.call_mobile);
				holder.send_message = convertView.findViewById(R.id.send_message);
				holder.send_weixin = convertView.findViewById(R.id.send_weixin);
				holder.send_email = convertView.findViewById(R.id.send_email);
				holder.open_people_card = convertView.findViewById(R.id.open_people_card);
				holder.schudual_import_img = (ImageView) convertView.findViewById(R.id.schudual_import_img);
				holder.botttom_line = convertView.findViewById(R.id.botttom_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The item is final so the click listeners below capture the item bound at this time;
			// re-creating them on each bind keeps recycled rows acting on their current item.
			final WorkflowItem item = (WorkflowItem) datas.get(position);
			holder.call_mobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUtil.callTel(activity,
							item.getCreatermobile(), activity.getResources()
									.getString(R.string.no_cellphone));
				}
			});

			holder.send_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityUtil.sendMsg(activity,
							item.getCreatermobile(), activity.getResources()
									.getString(R.string.no_cellphone));
				}
			});
			if (hasWeiXin) {
				holder.send_weixin.setVisibility(View.GONE);
			} else {
				holder.send_weixin.setVisibility(View.VISIBLE);
				holder.send_weixin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// no action on click
					}
				});
			}

			// The email button is shown only when the creator id is empty, and the address it
			// mails is built from getCreator().
			if (ActivityUtil.isNull(item.getCreaterid())) {
				holder.send_email.setVisibility(View.VISIBLE);
				holder.send_email.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ActivityUtil.isNull(item.getCreator())) {
							ActivityUtil.DisplayToast(
									activity,
									activity.getResources().getString(
											R.string.no_email));
						} else {
							Uri uri = Uri.parse("mailto:"
									+ item.getCreator());
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							// The mailto intent is started only when some activity can handle it;
							// otherwise the click does nothing.
							if (ActivityUtil.isExistIntentCanResponse(it,
									activity)) {
								activity.startActivity(it);
							}
						}
					}
				});
			} else {
				holder.send_email.setVisibility(View.GONE);
			}

			holder.open_people_card.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With an id, WorkCenterMainUserInfo opens with userId and the creator as
					// title extras.
					if (ActivityUtil.isNull(item.getCreaterid())) {
						ActivityUtil.DisplayToast(activity,
								activity.getString(R.string.not_find_people_id));
					} else {
						Intent intent = new Intent();
						intent.putExtra("userId", item.getCreaterid());
						intent.putExtra("title", item.getCreator());
						intent.setClass(activity,
								WorkCenterMainUserInfo.class);
						activity.startActivity(intent);
					}
				}
			});

			String category = "";
			// Visibilities are reset before the branches because a recycled row may still show the
			// previous item's icon.
			holder.image.setVisibility(View.VISIBLE);
			holder.schudual_import_img.setVisibility(View.INVISIBLE);
			// For example, category "3" sets the meeting icon and a "[meeting text] " prefix; an
			// unknown code leaves the prefix empty and makes the icon INVISIBLE, so its space is
			// kept.
			if ("1".equals(item.getCategory())) {
				holder.image
						.setImageResource(R.drawable.work_center_middlelist_liucheng);
				category = "[" + activity.getString(R.string.flow) + "] ";
			} else if ("2".equals(item.getCategory())) {
				holder.image
						.setImageResource(R.drawable.work_center_middlelist_richeng);
				category = "[" + activity.getString(R.string.schedule) + "] ";
			} else if ("3".equals(item.getCategory())) {
				holder.image
						.setImageResource(R.drawable.work_center_middlelist_huiyi);
				category = "[" + activity.getString(R.string.meeting) + "] ";
			} else if ("4".equals(item.getCategory())) {
				holder.image
						.setImageResource(R.drawable.work_center_middlelist_youjian);
				category = "[" + activity.getString(R.string.address_email)
						+ "] ";
			} else {
				holder.image.setVisibility(View.INVISIBLE);
			}

			holder.title.setText(item.getWftitle());
			holder.category.setText(category);
			holder.fromUser.setText(item.getCreator());
			holder.time.setText(item.getRecivetime());

			// Status "1" shows the new badge; only "3" and "4" get the important or urgent icon
			// below, and any other status sets it GONE.
			if ("1".equalsIgnoreCase(item.getStatus())) {
				holder.isnew.setVisibility(View.VISIBLE);
			} else {
				holder.isnew.setVisibility(View.INVISIBLE);
			}

			if ("3".equals(item.getStatus())) {
				holder.schudual_import_img.setVisibility(View.VISIBLE);
				holder.schudual_import_img
						.setImageResource(R.drawable.work_center_schedule_import);
			} else if ("4".equals(item.getStatus())) {
				holder.schudual_import_img.setVisibility(View.VISIBLE);
				holder.schudual_import_img
						.setImageResource(R.drawable.work_center_schedule_urgent);
			} else {
				holder.schudual_import_img.setVisibility(View.GONE);
			}
			// With 5 items, only position 4 gets zero left padding; the others are indented by
			// padding_default.
			if (position == datas.size() - 1) {
				// 设置底部分割线左边的间距为0
				holder.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				// 设置底部分割线左边的间距为默认padding
				holder.botttom_line.setPadding(
						activity.getResources().getDimensionPixelSize(
								R.dimen.padding_default), 0, 0, 0);
			}
		} catch (Exception e) {
			// Any exception is only printed, and convertView is returned as it stands, possibly a
			// partly bound row.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class Holder {

		ImageView image;
		TextView title;
		TextView category;
		TextView fromUser;
		TextView time;
		ImageView isnew;
		View call_mobile;
		View send_message;
		View send_weixin;
		View send_email;
		View open_people_card;
		ImageView schudual_import_img;
		View botttom_line;
	}
}

/*
 * Renders message rows for one message category. The category id given at construction picks a
 * prefix sentence that is wrapped around each message text. Each row is a map read by key
 * (last_message, categoryId, create_time, from_name, FlowStatus) that supplies the title, sender,
 * time and status. The title is rendered as HTML or as plain text depending on the row's own
 * category.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class MessageDetailAdapter extends SwipeBaseAdapter {

	private String categoryId;

	private Context context;

	private String have, rightChar;

	public MessageDetailAdapter(Context context, String categoryId,
			List data) {
		this.categoryId = categoryId;
		this.context = context;
		this.datas = data;
		// Ids 1 to 4 take the prefix from string resources and ids 6 to 9 from fixed text, while
		// any other id sets no prefix here.
		if ("1".equals(categoryId)) {
			this.have = context.getString(R.string.you_hava_a_flow);
		}else if("2".equals(categoryId)){
			this.have = context.getString(R.string.you_hava_a_schedulel);
		}else if("3".equals(categoryId)){
			this.have = context.getString(R.string.you_hava_a_meeting);
		}else if("4".equals(categoryId)){
			this.have = context.getString(R.string.you_hava_a_email);
		}else if("6".equals(categoryId)){
			this.have = "你有一条公告！";
		}else if("7".equals(categoryId)){
			 this.have = "你有一条提醒消息!";
		}else if("8".equals(categoryId)){
			 this.have = "你有一条文档消息!";
		}else if("9".equals(categoryId)){
			 this.have = "你有一条系统广播!";
		}
		// have ends with an opening bracket, and rightChar closes it and appends the
		// need_to_handle text. content_msg therefore reads prefix, bracket, message, bracket,
		// suffix.
		have = have +  ActivityUtil.ToDBC(" 【");
		rightChar =  ActivityUtil.ToDBC("】  ") + context.getString(R.string.need_to_handle)   ;

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context,
					R.layout.work_message_detail_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content_msg = (TextView) convertView.findViewById(R.id.content_msg);
			holder.user_time = (TextView) convertView.findViewById(R.id.user_time);
			holder.work_msg_time = (TextView) convertView
					.findViewById(R.id.work_msg_time);
			holder.work_tip_text = (TextView) convertView
					.findViewById(R.id.work_tip_text);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.line = convertView.findViewById(R.id.line);
			holder.treated = convertView.findViewById(R.id.treated);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Map hashMap = (Map) datas.get(position);

		String title = (String) hashMap.get("last_message");

		// categoryId is fixed for the adapter, so every row takes the same branch and these hidden
		// views need no reset on recycled rows.
		if ("6".equals(categoryId)||"9".equals(categoryId)) {
			holder.work_tip_text.setVisibility(View.GONE);
			holder.iv_arrow.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.title.setAutoLinkMask(Linkify.WEB_URLS);
			holder.title.setMovementMethod(LinkMovementMethod.getInstance());
			
		}
		
		title = have + title + rightChar;
		holder.content_msg.setText(title);
		// This branch tests the row's categoryId key, not the adapter's. For workflow rows,
		// entities are unescaped first, so &lt;b&gt;x&lt;/b&gt; becomes <b>x</b> and then renders
		// bold.
		if("1".equals(hashMap.get("categoryId"))){
			// 工作流进行特殊处理
			String content = StringEscapeUtils.unescapeHtml4((String) hashMap.get("last_message"));
			 holder.title.setText(Html.fromHtml(content));
		}else if("6".equals(hashMap.get("categoryId"))){
			// Announcements are set as plain text, and when the adapter is also category 6, the
			// web-URL auto-link mask set above makes their links clickable.
			holder.title.setText((String)hashMap.get("last_message"));
		}else{
			holder.title.setText(Html.fromHtml((String)hashMap.get("last_message")));
		}
		// The sender line is hidden without create_time. With it, from_name is prefixed when
		// present, plus the published_in word for announcements.
		if (ActivityUtil.isNull((String)hashMap.get("create_time"))) {
			holder.user_time.setVisibility(View.GONE);
		} else {
		holder.user_time.setVisibility(View.VISIBLE);
		if(StringUtil.isEmpty((String)hashMap.get("from_name"))){
			holder.user_time.setText((String)hashMap.get("create_time"));
		}else{
			if ("6".equals(hashMap.get("categoryId"))) {
				holder.user_time.setText((String)hashMap.get("from_name") +" "+context.getString(R.string.published_in)+"  "+ (String)hashMap.get("create_time"));
			} else {
				holder.user_time.setText((String)hashMap.get("from_name") +" "+ (String)hashMap.get("create_time"));
			}
		}
		}
		title = (String)hashMap.get("create_time");
		if (ActivityUtil.isNull(title)) {
			// INVISIBLE rather than GONE keeps the time's space in the row layout.
			holder.work_msg_time.setVisibility(View.INVISIBLE);
		} else {
			holder.work_msg_time.setVisibility(View.VISIBLE);
			holder.work_msg_time.setText(title);
		}
		// treated is shown only when FlowStatus is the string 1.
		if("1".equals(hashMap.get("FlowStatus"))){
			holder.treated.setVisibility(View.VISIBLE);
		}else{
			holder.treated.setVisibility(View.GONE);	
		}
		return convertView;
	}

	class Holder {
		TextView content_msg;
		TextView user_time;

		TextView title;
		TextView work_msg_time;
		TextView work_tip_text;
		ImageView iv_arrow;
		View line;
		View treated;

	}
}

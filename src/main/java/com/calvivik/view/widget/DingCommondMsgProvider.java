/*
 * Supplies the conversation-list summary for CommonNotifyMsg messages. newView returns null and
 * the bind and click hooks do nothing, so getContentSummary is the only method that produces
 * output. It builds a "sender:text" line from the message's JSON body and a local lookup of the
 * sender's name.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.rongmessage.CommonNotifyMsg;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(messageContent = CommonNotifyMsg.class)
public class DingCommondMsgProvider extends IContainerItemProvider.MessageProvider<CommonNotifyMsg> {

	@Override
	public View newView(Context context, ViewGroup group) {
		return null;
	}

	@Override
	public void bindView(View view, int position, CommonNotifyMsg msg, UIMessage message) {
	}

	@Override
	public Spannable getContentSummary(CommonNotifyMsg content) {
		
		// A null message or body yields no summary.
		if(content==null||content.getContent()==null)
			return null;
		String contentMsg = content.getContent();
		JSONObject obj = null;
		String userString = null;
		String s = null;
		try {
			JSONObject jsonObject = new JSONObject(contentMsg);
			// Expects a body shaped like {"para":{"ding":{"content":...,"sendid":...}}}; a missing
			// level throws JSONException.
			obj = jsonObject.getJSONObject("para").getJSONObject("ding");
			s = ActivityUtil.getDataFromJson(obj,"content");
			userString = ActivityUtil.getDataFromJson(obj,"sendid");
			// sendid is replaced by the name that SQLTransaction stores for that ID.
			userString = SQLTransaction.getInstance().queryNameByID(userString);
		} catch (JSONException e) {
			// If parsing fails before either value is read, both stay null and the summary becomes
			// "null:null".
			e.printStackTrace();
		}
		
		// For example, content "hi" from sender ID 7 gives "<stored name of 7>:hi", run through
		// AndroidEmoji.ensure before wrapping.
		return new SpannableString(AndroidEmoji.ensure(userString+":"+s));
	}
	
	@Override
	public void onItemClick(View view, int position, CommonNotifyMsg msg, UIMessage message) {
	}

	@Override
	public void onItemLongClick(View view, int position, CommonNotifyMsg msg, UIMessage message) {
	}
}

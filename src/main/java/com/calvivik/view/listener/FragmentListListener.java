/*
 * Opens the detail page for a tapped list row. It builds a getpage URL from the server address,
 * session key, item id, module and scope, or uses the item's own URL instead. It then starts an
 * activity chosen by module id and passes these values as extras.
 */
package com.calvivik.view.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;

public class FragmentListListener implements OnItemClickListener {
	private String moduleid;
	private String scopeid;
	private List<ListItem> listItems;
	private Context context;

	public FragmentListListener(Context context, String moduleid, String scopeid, List<ListItem> listItems) {
		this.context = context;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.listItems = listItems;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// The list position is one ahead of the item index, so position 1 reads listItems[0];
			// any exception here or below, such as for position 0, is caught and only printed.
			ListItem listItem = listItems.get(position - 1);
			String link = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey + "&method=getpage&detailid="
					+ listItem.getItemid() + "&module=" + moduleid + "&scope=" + scopeid;
			if (!ActivityUtil.isNull(listItem.getUrl())) {
				link = listItem.getUrl();
			}
			Intent intent = new Intent();
			intent.putExtra("url", link);
			intent.putExtra("title", listItem.getName());
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scopeid);
			intent.putExtra("detailid", listItem.getItemid());
			if ("1".equals(listItem.getIsnew())) {
				intent.putExtra("isUnread", true);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Modules 1, 7, 8, 9 and 10 open MainFlowActivity, while 2 and 3 open WebViewActivity
			// flagged as a new workflow; any other module sets no target class here.
			if ("1".equals(moduleid) || "7".equals(moduleid) || "8".equals(moduleid) || "9".equals(moduleid)
					|| "10".equals(moduleid)) {
				intent.setClass(context, MainFlowActivity.class);
			} else if ("2".equals(moduleid) || "3".equals(moduleid)) {
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("isNewWorkFlow", true);
			}
			// A non-empty item URL overrides the module choice, routing to WebViewActivity with
			// that URL.
			if (!ActivityUtil.isNull(listItem.getUrl())) {
				intent.putExtra("url", listItem.getUrl());
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("isNewWorkFlow", true);
			}
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}

/*
 * Opens the detail screen for a tapped work-center item. The tapped list position minus one
 * selects the WorkflowItem. A getpage URL is built from the session key, the item id, the module
 * and the scope, and the module then picks the target: a flow screen, a web view with a
 * module-specific URL, or the schedule editor. Any exception, such as an index outside the list,
 * is caught and printed, and nothing opens.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.calvivik.view.AddCalActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.BaseSwipeListViewListener;

import java.net.URLEncoder;
import java.util.List;

public class WorkCenterListViewClickListener extends BaseSwipeListViewListener {
	private List<WorkflowItem> data;
	private Activity activity;
	public WorkCenterListViewClickListener(Activity context, List<WorkflowItem> datas) {
		this.activity = context;
		this.data = datas;
	}
	
	@Override
	public void onClickFrontView(int pos) {
		try {
			// List position 1 maps to data index 0, so a tap at position 0 throws and is swallowed
			// by the catch below.
			WorkflowItem item = data.get(pos-1);
			String module = item.getModule();
			String scope = item.getScope();
			String url = Constants.serverAdd +"?sessionkey="+Constants.sessionKey
					+"&method=getpage&detailid="+item.getWfid()
					+"&module="+module+"&scope="+scope;
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("title", item.wftitle);
			intent.putExtra("moduleid", module);
			intent.putExtra("scopeid", item.getScope());
			intent.putExtra("detailid", item.getWfid());
			// A status of "1", compared ignoring case, marks the item unread for the opened
			// screen.
			if("1".equalsIgnoreCase(item.getStatus())){
				intent.putExtra("isUnread", true);
			}
			
			if(ActivityUtil.isFlow(module)){
				intent.setClass(activity, MainFlowActivity.class);
			}else if("2".equals(module) || "3".equals(module) || "13".equals(module) || "5".equals(module)){
				if("13".equals(module)){
					intent.putExtra("notDoLeftButtom", true);
					// Removing client.do without its slash keeps the trailing slash, so
					// host/app/client.do becomes host/app/ and the plugin path is appended
					// straight after it.
					String emailUrl = Constants.serverAdd.replace("client.do", "");
					url = emailUrl+"mobile/plugin/email/EmailView.jsp?mailid="+item.getWfid();
				}else if("5".equals(module)){
					intent.putExtra("notDoLeftButtom", true);
					String date = "";
					String receiveTime = item.getRecivetime();
					if(!ActivityUtil.isNull(receiveTime)){
						// Only the part before the first space is sent as the date; with an empty
						// or null receive time the date stays empty.
						String[] times = receiveTime.split(" ");
						date = ActivityUtil.getStringFromArray(times, 0);
					}
					String emailUrl = Constants.serverAdd.replace("client.do", "");
					url = emailUrl+"mobile/plugin/5/view.jsp?module="+module+"&scope="+item.getScope()+ 
							"&id="+item.getWfid()+"&title="+URLEncoder.encode(item.wftitle)+"&date="+date;
				}
				// Modules 2 and 3 keep the getpage URL built above, while 13 and 5 use the plugin
				// URL just rebuilt.
				intent.putExtra("url", url);
				
				intent.setClass(activity, WebViewActivity.class);
			}else if("4".equals(module)) {
				// The schedule is read from the local SCHEDULEDATA table by the item id, quoted as
				// an SQL string literal.
				List<CalInfo> queryCal = EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, " id = "+DatabaseUtils.sqlEscapeString(String.valueOf(item.getWfid()))+" ", null, null);
				intent.setClass(activity, AddCalActivity.class);
				if (queryCal != null && !queryCal.isEmpty()) {
					intent.putExtra("calInfo", queryCal.get(0));
					intent.putExtra("scopeid", scope);
					intent.putExtra("title",item.wftitle);
				}else{
					// With no cached entry, the schedule screen is told to load the entry itself
					// from the detail id.
					intent.putExtra("shouldLoadData", true);
					intent.putExtra("detailid", item.getWfid());
				}
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

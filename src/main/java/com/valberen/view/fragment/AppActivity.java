/*
 * Lists the navigation menu items whose label contains a search keyword and opens the module
 * behind a tapped item. onCreate reads the title and keyword from the intent, then initView
 * creates the adapter that initData refreshes after it filters the shared
 * EMobileApplication.navItems into itemsData. Taps go to itemClick, which chooses the target
 * screen by module id.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.AddAppActivity;
import com.calvivik.view.AddSortAppActivity;
import com.calvivik.view.BlogMainActivity;
import com.calvivik.view.CalActivity;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.DingActivity;
import com.calvivik.view.DocMainActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListActivity;
import com.calvivik.view.MainActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.NewsMainActivity;
import com.calvivik.view.R;
import com.calvivik.view.SignActivity;
import com.calvivik.view.VoiceRecognizeActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块关键词查询的结果
 */
public class AppActivity extends BaseActivity implements View.OnClickListener{

	private String title;
	private String keyWord;
	List<MenuItem> itemsData = new ArrayList<MenuItem>();
	
	private ListView listview;
	private MessageMoreAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		// The extras are read before initView so the title is already known when the heading view
		// is filled.
		if(getIntent() != null) {
			title = getIntent().getStringExtra("title");
			keyWord = getIntent().getStringExtra("keyWord");
		}
		initView();
		initData();
	}

	/**
	 * 初始化基础数据
	 */
	private void initData() {
		List<MenuItem> navItems = EMobileApplication.navItems;
		for (int i=0;i<navItems.size();i++) {
			// Items without a label are skipped; matching is a case-sensitive substring test, so
			// with keyword "sign" a label "Design" matches.
			if(navItems.get(i).lable != null) {
				if(navItems.get(i).lable.contains(keyWord)) {
					itemsData.add(navItems.get(i));
				}
			}
		}
		// The adapter was attached in initView while itemsData was still empty, so it must be told
		// the list has now been filled.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		TextView top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(title);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MessageMoreAdapter();
		listview.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			default:
				break;
		}
	}

	class ViewHolder{
		TextView tv_item_name;
		AsyncImageView async_icon;
	}
	
	private class MessageMoreAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return itemsData.size();
		}

		@Override
		public Object getItem(int position) {
			return itemsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		        if(convertView == null){
		            holder = new ViewHolder();
		            convertView = View.inflate(AppActivity.this, R.layout.search_app_more_item, null);
		            holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
		            holder.async_icon = (AsyncImageView) convertView.findViewById(R.id.async_icon);
		            convertView.setTag(holder);
		        }else{
		            holder = (ViewHolder) convertView.getTag();
		        }
			final MenuItem menuItem = itemsData.get(position);
			 // The icon URL is the server address cut just before "/client.do" plus the item's
			 // icon name, passed along with the work_center_undo drawable.
			 holder.async_icon.setAvatar(Constants.serverAdd.substring(0, Constants.serverAdd.indexOf("/client.do")) + menuItem.iconname, R.drawable.work_center_undo);
	            holder.tv_item_name.setText(ActivityUtil.matcherSearchTitle(getResources().getColor(R.color.blue), menuItem.lable, keyWord));
	            // A new listener is set on every bind so a recycled row opens the item now at its
	            // position, captured through the final menuItem.
	            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						itemClick(menuItem, AppActivity.this);
				}
			});
			return convertView;
		}
	}
	/**
	 * Marks the item selected, then tests the module id in order: flow ids, fixed numeric ids,
	 * negative special ids, "more", and otherwise a web page; the extras set first are shared by
	 * all branches.
	 */
	private void itemClick(MenuItem item, Activity activity) {
		try {
			item.hasSelected = true;
			String moduleid = item.component;
			String modulename = item.lable;
			String scope = item.scope;
			Intent intent = new Intent();
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scope);
			intent.putExtra("title", modulename);
			// The moduleid extra already holds the component value; only the routing below falls
			// back to item.module when component is empty.
			if (ActivityUtil.isNull(moduleid)) {
				moduleid = item.module;
			}

			if (ActivityUtil.isFlow(moduleid)) {
				intent.setClass(activity, ListActivity.class);
			} else if ("4".equals(moduleid)) {
				intent.putExtra("shouldWaitMinute", true);
				intent.setClass(activity, CalActivity.class);
			} else if ("11".equals(moduleid)) {
				intent.setClass(activity, BlogMainActivity.class);
			} else if ("12".equals(moduleid)) {
				intent.putExtra("shouldWaitMinute", true);
				intent.setClass(activity, ChatSelectPeopleActivity.class);
				
			} else if ("2".equals(moduleid) || "3".equals(moduleid)) {
				// Ids 2 and 3 open their own screens only when the configuration has a doc center;
				// otherwise both use the generic ListActivity.
				if (Constants.config.hasDocCenter) {
					if ("2".equals(moduleid)) {
						intent.setClass(activity, NewsMainActivity.class);
					} else {
						intent.setClass(activity, DocMainActivity.class);
					}
				} else {
					intent.setClass(activity, ListActivity.class);
				}
			} else if ("17".equals(moduleid)) {
				intent.putExtra("title", activity.getString(R.string.my_sign));
				intent.setClass(activity, SignActivity.class);
			} else if ("-1001".equals(moduleid)) {
				intent.setClass(activity, VoiceRecognizeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else if ("-1002".equals(moduleid)) {
				intent.setClass(activity, DingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else if ("-1003".equals(moduleid)) {
				handler.sendEmptyMessage(666);
			} else if ("more".equals(moduleid)) {
				// With app sorting configured, the "more" entry opens the sortable screen and
				// passes the item's group; otherwise it opens the plain add screen.
				if (!Constants.config.isAppSort) {
					intent.setClass(activity, AddAppActivity.class);
				} else {
					intent.putExtra("group", item.group);
					intent.setClass(activity, AddSortAppActivity.class);
				}
			} else if (moduleid.equals("-1989")) {
				((MainActivity) activity).operateCA(false, false, "");
			} else {
				if(ActivityUtil.isNull(moduleid))
					return;
				// Default page is a getpage request to the server carrying the session key, module
				// id and scope; the title parameter is a fixed encoded string.
				String url = Constants.serverAdd
						+ "?method=getpage&sessionkey="
						+ Constants.sessionKey
						+ "&module="
						+ moduleid
						+ "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B"
						+ "&scope=" + scope;
				// Id -5 always, and -1988 only when the item has a url, instead load item.url
				// appended to the server address with "/client.do" removed.
				if("-5".equals(moduleid) || (!StringUtil.isEmpty(item.url) && "-1988".equals(moduleid))){
					url = Constants.serverAdd.replace("/client.do", "")+item.url;
				}
					 
				try {
					// When isuseownweb is "1" and a url exists, the raw item.url is opened through
					// a VIEW intent instead of the in-app web view.
					if(StringUtil.isNotEmpty(item.isuseownweb) && item.isuseownweb.equals("1") && StringUtil.isNotEmpty(item.url)){
						intent.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse(item.url);
						intent.setData(uri);
					} else {
						intent.putExtra("url", url);
						intent.setClass(activity, WebViewActivity.class);
						// A create page without a detailid goes to MainFlowActivity as a new flow,
						// with view.jsp replaced by client.jsp in the url extra.
						if(url.contains("method=create") && !url.contains("detailid=")) {
							intent.putExtra("url", url.replace("view.jsp", "client.jsp"));
							intent.putExtra("isNewWorkFlow", true);
							intent.setClass(activity, MainFlowActivity.class);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Shows a paged contact list inside a tab and opens a contact's details when a row is tapped.
 * Pulling down or searching reloads page 1, and scrolling to the end asks for the next page. Both
 * go through EMobileTask.doAsync with three parts built here: a Callable that fetches a
 * ContactsPage and turns it into ListItems, a success Callback that fills the shared listItems,
 * and an error Callback. The Callable also saves the paging fields from each response, and the
 * later callbacks and page requests read those fields. When the server says the user is invalid,
 * the action is saved so reLoginedCallback can run it again.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.ListAdapter;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.ContactsPage;
import com.calvivik.view.bean.ListItem;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.VoiceUtil;
import com.calvivik.view.widget.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

public class MainContacts extends BaseLoginedActivity {
	/**
	 * These two values pick the action: a refresh replaces the list and a "more" load adds to it.
	 * The same value chooses the callable, the success callback and the error callback.
	 */
	private static final int TYPE_ON_REFRESH = 1;
	private static final int TYPE_ON_MORE = 2;
	/**
	 * Set on each create so that the listeners and callbacks can use this activity as their
	 * Context.
	 */
	public static MainContacts mainContacts;
	private Button contactsMode;
	private PullToRefreshListView list;
	private View leftBtn;
	private View searchbtn;
	/**
	 * The ListAdapter gets this same list, so the callbacks change it in place and never replace
	 * it.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	private String moduleid;
	/**
	 * These fields hold the paging data from the last response. They are strings from the server
	 * turned into ints, and the next-page request and hasNext use them.
	 */
	private int currentpage;
	private int pagesize;
	private int hasnext;
	/**
	 * Holds the action that failed because the session was invalid, so that reLoginedCallback can
	 * run it again.
	 */
	private int type;
	private EditText keytext;
	LinearLayout mLoadingLayout;
	LinearLayout search;
	private String itemCount;
	private String pagecount;
	private VoiceUtil vu;
	public ContactsPage initList;


	@Override
	public boolean _onCreate(Bundle savedInstanceState) {
		// Register with AppClose and set mainContacts before the base check. The static reference
		// must be set before any listener or callback needs it.
		AppClose.getInstance().Add(this);
		setContentView(R.layout.main_content);
		Log.i("wcstest", "MianContacts _onCreate..................");
		mainContacts = this;
		if (super._onCreate(savedInstanceState) == false) {
			return false;
		}
		Intent intent = getIntent();
		 searchbtn = findViewById(R.id.searchbtn);
		 keytext = (EditText) findViewById(R.id.search_input);
		contactsMode = (Button) findViewById(R.id.contactsMode);
		contactsMode.setVisibility(View.VISIBLE);
		
		
		ImageButton vbtn = (ImageButton) findViewById(R.id.voicebtn);
		vu = new VoiceUtil(this,vbtn,keytext,getResources().getString(R.string.please_speak_the_name));

		leftBtn = findViewById(R.id.letfbtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				hideOrShowSoftInput(false, keytext);
				MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			}
		});
		
		moduleid = intent.getStringExtra("moduleid");
		final String scopeid = intent.getStringExtra("scopeid");
		final String title = intent.getStringExtra("title");
		TextView titleText = (TextView) findViewById(R.id.text_detail_top_middle);
		titleText.setText(title);
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
			search = (LinearLayout) findViewById(R.id.search);
			search.setVisibility(View.VISIBLE);
			findViewById(R.id.searchcheck).setVisibility(View.GONE);
			list = (PullToRefreshListView) findViewById(R.id.wflist);
			list.setVisibility(View.GONE);
			list.setOnItemClickListener(new ContactItemClickListener());
			// The adapter shares listItems by reference. Changes made in the callbacks show up
			// through it.
			list.setAdapter(new ListAdapter(this, listItems , list ,R.drawable.main_user_avatar,0, true));
			list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// A refresh always asks for page 1 with an empty page size. It sends no paging
					// state from earlier loads.
					EMobileTask.doAsync(mainContacts, null, null,
							asyncCallableOnFresh(scopeid, "1", "", TYPE_ON_REFRESH), 
							asyncCallbackOnFresh(TYPE_ON_REFRESH), 
							asyncCallbackExceptionOnFresh(TYPE_ON_REFRESH));
				}
				
				@Override
				public void onLoadPageItemList() {	
					// Asks for the page after the last one the server reported, using the page
					// size it sent back. For example, after pageindex 2 and pagesize 20, this
					// sends "3" and "20".
					EMobileTask.doAsync(mainContacts, null, null,
							asyncCallableOnFresh(scopeid, (currentpage + 1)+"", pagesize+"", TYPE_ON_MORE), 
							asyncCallbackOnFresh(TYPE_ON_MORE), asyncCallbackExceptionOnFresh(TYPE_ON_MORE));
					
				}
			});
			// Asks the list to refresh as soon as the screen is built, while the loading layout is
			// visible and the list is hidden.
			list.onRefresh();
			searchbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doSearch();
				}
			});
			this.contactsMode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.mTabHost.setCurrentTabByTag("ModuleTabActivity");
					ModuleTabActivity mtActivity = (ModuleTabActivity) MainActivity.mainActivity.getLocalActivityManager().getActivity("ModuleTabActivity");
					// The inner tab tag is moduleid, then scopeid, then "web", joined with no
					// separators.
					mtActivity.mHost.setCurrentTabByTag(moduleid + scopeid + "web");
				}
			});
				
		return true;
	}
	


	private Callback<Exception> asyncCallbackExceptionOnFresh(final int type) {
		return new Callback<Exception>() {

			@Override
			public void onCallback(Exception arg) {
				// The hasNext flag comes from the last successful response, because this failed
				// call changed none of the paging fields.
				if(hasnext == 0){
					list.hasNext(false);
				} else {
					list.hasNext(true);
				}
				// Only a refresh hides the loading layout and ends the refresh indicator. A failed
				// "more" load leaves the list as it was.
				if(type == TYPE_ON_REFRESH){
					mLoadingLayout.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					list.onRefreshComplete();
				}
				if(arg instanceof ServerMessageException){
					String message = arg.getMessage();
					// This one server message means the session is invalid. Saving the type lets
					// reLoginedCallback run the same action again once login succeeds. Any other
					// message is shown as a toast.
					if(message != null && message.trim().contains("错误: 当前用户信息无效，请重新登录(005)")){
						Log.i("wcstest", "sfffffffff");
						MainContacts.this.type = type;
						MainContacts.this.reLogin();//重新登录
					} else {
						ExceptionWorkAndToast.ExceptionToast(mainContacts,arg);
					}
				} else {
					ExceptionWorkAndToast.ExceptionToast(mainContacts,arg);
				}
			}
			
			
		};
	}


	private Callback<ArrayList<ListItem>> asyncCallbackOnFresh(int type) {
		if(type == TYPE_ON_REFRESH){
			return new Callback<ArrayList<ListItem>>() {

				@Override
				public void onCallback(ArrayList<ListItem> arg) {
					mLoadingLayout.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					// A refresh replaces all rows. Clearing the list first keeps old pages from
					// staying on screen under new results.
					listItems.clear();
					listItems.addAll(arg);
					if(hasnext == 0){
						list.hasNext(false);
					} else {
						list.hasNext(true);
					}
					list.onRefreshComplete(getResources().getString(R.string.last_updated) + ":" + new Date().toLocaleString(), "(" + getResources().getString(R.string.records_number) + ":" + itemCount + ")");
				}
			};
		} else if(type == TYPE_ON_MORE){
			return new Callback<ArrayList<ListItem>>() {

				@Override
				public void onCallback(ArrayList<ListItem> arg) {
					// If the first page comes from a "more" load, the loading layout is still
					// visible, so it is hidden here.
					if(currentpage == 1){
						mLoadingLayout.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
					}
					if(hasnext == 0){
						list.hasNext(false);
					} else {
						list.hasNext(true);
					}
					listItems.addAll(arg);
					// Uses the pagecount that the callable saved. That value only changes on
					// "more" loads.
					list.onMoreComplete(getResources().getString(R.string.number) + currentpage + getResources().getString(R.string.page) + "," + getResources().getString(R.string.total)+pagecount+getResources().getString(R.string.pages), "(" + getResources().getString(R.string.records_number) + ":" + itemCount + ")");
				}
			};
		} else {
			// Any type other than the two constants gets no callback.
			return null;
		}
	}
	

	private Callable<ArrayList<ListItem>> asyncCallableOnFresh(
			final String scopeid,
			final String currentpage,
			final String pagesize,
			 final int type) {
		return new Callable<ArrayList<ListItem>>() {

			@Override
			public ArrayList<ListItem> call() throws Exception {
					// The search text is read when the call runs. The same callable therefore
					// serves plain refreshes and searches.
					String key = keytext.getText().toString();
					ArrayList<ListItem> reLists = new ArrayList<ListItem>();
					ContactsPage contactsPages = EMobileHttpClientData.getContacts(moduleid, scopeid, currentpage, pagesize, key);
					// Integer.parseInt throws if the server sends a non-numeric pageindex,
					// pagesize or ishavenext.
					MainContacts.this.currentpage = Integer.parseInt(contactsPages.pageindex);
					MainContacts.this.pagesize = Integer.parseInt(contactsPages.pagesize);
					MainContacts.this.hasnext = Integer.parseInt(contactsPages.ishavenext);
					MainContacts.this.itemCount = contactsPages.count;
					if(type == TYPE_ON_REFRESH){
					}else if(type == TYPE_ON_MORE){
						MainContacts.this.pagecount = contactsPages.pagecount;
					}
					for (ContactItem contactItem : contactsPages.contactItems) {
						ListItem listItem = new ListItem();
						listItem.setIconStr(contactItem.msgerurl);
						// A non-empty job title is added after the name. For example, lastname
						// "Li" and jobtitle "Engineer" become "Li   --   Engineer".
						if(!"".equals(contactItem.jobtitle)){
						listItem.setName(contactItem.lastname + "   --   " + contactItem.jobtitle);
						}else{
							listItem.setName(contactItem.lastname );
						}
						listItem.setDesc(contactItem.subcom);
						listItem.setDesc1(contactItem.dept);
						listItem.setItemid(contactItem.id);
						listItem.setModuleid(moduleid);
						listItem.setScopeid(scopeid);
						// The order of para1 to para11 must match the item click listener. It
						// reads para1 as mobile, up to para11 as location, when it builds the
						// detail URL.
						listItem.setPara1(contactItem.mobile);
						listItem.setPara2(contactItem.telephone);
						listItem.setPara3(contactItem.email);
						listItem.setPara4(contactItem.lastname);
						listItem.setPara5(contactItem.dept);
						listItem.setPara6(contactItem.subcom);
						listItem.setPara7(contactItem.jobtitle);
						listItem.setPara8(contactItem.msgerurl);
						listItem.setPara9(contactItem.manager);
						listItem.setPara10(contactItem.status);
						listItem.setPara11(contactItem.location);
						reLists.add(listItem);
					}
					return reLists;
			}
		};
	}

	


	@Override
	public void reLoginedCallback() {
		// Runs again whichever action failed on the invalid session. If neither type was saved,
		// nothing runs.
		if(type == TYPE_ON_REFRESH){
			list.onRefresh();
		}else if (type == TYPE_ON_MORE) {
			list.onMore();
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back switches to the index tab and does not close this activity.
		// Repeated key events go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MainActivity.mTabHost.setCurrentTabByTag("MainIndexActivity");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class ContactItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			try {
				// The row id, scope, module and title are read from TextViews inside the tapped
				// row view, not from listItems.
				String id = ((TextView)view.findViewById(R.id.page_list_item_id)).getText().toString();
				String scope = ((TextView)view.findViewById(R.id.page_list_item_scope)).getText().toString();
				String module = ((TextView)view.findViewById(R.id.page_list_item_module)).getText().toString();
				String title = ((TextView)view.findViewById(R.id.page_list_item_title)).getText().toString();
				Intent intent = new Intent();
				intent.putExtra("title", title);
				intent.putExtra("module", module);
				intent.putExtra("scope", scope);
				Log.i("wcstest", "serverVersion == " + Constants.serverVersion);
				// A server version that starts with neither "3." nor "2." gets the user-info
				// screen, but only if ActivityUtil also accepts the version.
				if(Constants.serverVersion.indexOf("3.") != 0 && Constants.serverVersion.indexOf("2.") != 0){
					if(ActivityUtil.isServierVersionLagerThanFour(Constants.serverVersion)){
						intent.setClass(mainContacts,MainUserInfo.class);
						//访问客户端个人信息url
						String url = Constants.serverAdd+"?method=getuser&userid=" + id;
						Log.i("webviewactivity",url);
						intent.putExtra("url",url);
						// The position is offset by one from the listItems index, so position 1
						// reads listItems.get(0).
						intent.putExtra("icon", listItems.get(position - 1).getIconStr());
					}
				}else{
					String para1 = ((TextView)view.findViewById(R.id.para1)).getText().toString();
					String para2 = ((TextView)view.findViewById(R.id.para2)).getText().toString();
					String para3 = ((TextView)view.findViewById(R.id.para3)).getText().toString();
					String para4 = ((TextView)view.findViewById(R.id.para4)).getText().toString();
					String para5 = ((TextView)view.findViewById(R.id.para5)).getText().toString();
					String para6 = ((TextView)view.findViewById(R.id.para6)).getText().toString();
					String para7 = ((TextView)view.findViewById(R.id.para7)).getText().toString();
					String para8 = ((TextView)view.findViewById(R.id.para8)).getText().toString();
					String para9 = ((TextView)view.findViewById(R.id.para9)).getText().toString();
					String para10 = ((TextView)view.findViewById(R.id.para10)).getText().toString();
					String para11 = ((TextView)view.findViewById(R.id.para11)).getText().toString();
						// The base URL is everything in serverAdd before "client.do". If that text
						// is missing, indexOf returns -1 and substring throws. The catch below
						// logs this, and no screen opens.
						String url = Constants.serverAdd.substring(0,Constants.serverAdd.indexOf("client.do"))+"address/view.jsp?sessionkey="+Constants.sessionKey+"&id="+id+"&module="+module+"&scope="+scope;
						url += "&mobile="+para1;
						url += "&telephone="+para2;
						url += "&email="+para3;
						url += "&lastname="+para4;
						url += "&dept="+para5;
						url += "&subcom="+para6;
						url += "&jobtitle="+para7;
						// Of all the parameters, only msgerurl is URL-encoded.
						url += "&msgerurl="+URLEncoder.encode(para8);
						url += "&manager="+para9;
						url += "&status="+para10;
						url += "&location="+para11;
						intent.putExtra("url", url);
						intent.setClass(mainContacts,WebViewActivity.class);
				}
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
		}
		
	}

	@Override
	public void doSearch() {
		// Shows the full-screen loading layout and hides the list, as at first load. The refresh
		// success callback hides it again. The error callback hides it for refreshes.
		mLoadingLayout.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		list.onRefresh();
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager)MainContacts.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keytext.getWindowToken(), 0);
	}
	@Override
	public void showResult(int requestCode, int resultCode, Intent data) {
		// Passes results to VoiceUtil so that speech input can fill the search field.
		vu.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results also come in through this path, so they go to VoiceUtil before the base class
		// handles them.
		vu.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Lists the user's linked accounts, switches to another account, and for the master account
 * toggles a server-side visibility setting. onCreate loads the accounts through EMobileTask, fills
 * the list and, if the current account is the master, sets up the option area and marks one of its
 * two images. Tapping an option calls changeData, which posts the setting, reloads menus and flips
 * isBelongToShow only on success. Tapping a non-current row runs ChangeAccountTask, which switches
 * the account in the background and then updates global user state and restarts MainActivity.
 */
package com.calvivik.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Account;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 操作多个账号的缓存问题，1.xmpp退注册，融云断开连接问题，2.账号信息保存
 */
public class AcountSettingActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	/**
	 * Created in the load callback; ChangeAccountTask later calls notifyDataSetChanged on it after
	 * changing iscur flags.
	 */
	private AddressAdapter adapter;
	private View all_online_image;
	private View only_online_image;
	private ImageLoader imageLoader;
	/**
	 * True when the current master account's belongtoshow is "1"; changeData reads it to skip
	 * redundant requests and flips it after a successful request.
	 */
	private boolean isBelongToShow;
	private PullRefreshAndBottomLoadListView list_view;
	/**
	 * The same instance is handed to AddressAdapter, so iscur changes made here by
	 * ChangeAccountTask show up in the rows after a refresh.
	 */
	private List<Account> list = new ArrayList<Account>();
	private AnimationDrawable loadingAnim;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acount_setting);
		TextView title =(TextView) findViewById(R.id.title);
		title.setText(R.string.main_account_setting);
		all_online_image=findViewById(R.id.all_online_image);
		only_online_image=findViewById(R.id.only_online_image);
		findViewById(R.id.top_back).setOnClickListener(this);
		// The animation is stopped in both the success and the failure callback below.
		loadingAnim = (AnimationDrawable) findViewById(R.id.anim).getBackground();
		loadingAnim.start();
		imageLoader=ImageLoader.getInstance(this);
		findViewById(R.id.all_online).setOnClickListener(this);
		findViewById(R.id.only_online).setOnClickListener(this);
		list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
		list_view.setOnItemClickListener(this);
		// The Callable runs off the main thread; the first Callback gets its list, and the second
		// gets any exception it throws.
		EMobileTask.doAsyncReturnAsyTask(this, null, getString(R.string.being_processed_please_wait), new Callable<List<Account>>() {
			@Override
			public List<Account> call() throws Exception {
				return EMobileHttpClientData.getAccounts();
			}
		}, new Callback<List<Account>>(){
			@Override
			public void onCallback(List<Account> result) {
				list.clear();
				list.addAll(result);
				adapter=new AddressAdapter(list);
				list_view.setAdapter(adapter);
				// All accounts come back in one request, so bottom loading is turned off.
				list_view.setHasNext(false);
				loadingAnim.stop();
				// Only an account that is both current and master drives the option area;
				// otherwise neither image is shown and main_layout keeps its layout default.
				for (Account account: result) {
					if("1".equals(account.iscur)){//当前账号
						if(account.ismaster){//主账号
							// A backgroundUserSetting of "1" or "0" hides the option area; any
							// other value, including null, shows it.
							if("1".equals(Constants.config.backgroundUserSetting) ||
									"0".equals(Constants.config.backgroundUserSetting)){
								findViewById(R.id.main_layout).setVisibility(View.GONE);
							}else{
								findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
							}
							
							// belongtoshow "1" marks the all-online option as selected; any other
							// value marks only-online and leaves isBelongToShow false.
							if("1".equals(account.belongtoshow)){
								all_online_image.setVisibility(View.VISIBLE);
								isBelongToShow = true;
							}else{
								only_online_image.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
				findViewById(R.id.loading).setVisibility(View.GONE);
			}
		}, new Callback<Exception>(){
			@Override
			public void onCallback(Exception result) {
				loadingAnim.stop();
				findViewById(R.id.loading).setVisibility(View.GONE);
				ActivityUtil.DisplayToast(AcountSettingActivity.this,
						getString(R.string.flow_failed));
			}
		});
	}
	
	/**
	 * Below API 16 the badge gets a plain white background; otherwise a rectangle with 4 px
	 * corners and a 3 px yellow stroke.
	 */
	public void createDrawable(TextView main_acount) {
		if(Build.VERSION.SDK_INT<16){
			main_acount.setBackgroundColor(getResources().getColor(R.color.white));
		}else{
			final int strokeColor = getResources().getColor(R.color.yellow2);
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(4);
			gd.setStroke(3, strokeColor);
			main_acount.setBackgroundDrawable(gd);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.all_online) {
			changeData(true);
		} else if (id == R.id.only_online) {
			changeData(false);
		} else if (id == R.id.top_back) {
			finish();
		}
	}
	
	/**
	 * 设置授权用户是否可见，成功后重新加载菜单数据
	 * @param b true 表示授权用户所见
	 */
	private void changeData(final boolean b) {
		// Acts as an exclusive-or, so a request goes out only when the choice differs from the
		// current state: with isBelongToShow true, b true is skipped and b false runs.
		if(!(isBelongToShow && b) && (isBelongToShow||b)){
		EMobileTask.doAsyncReturnAsyTask(this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				StringBuilder url=new StringBuilder();
				// Strips "/client.do" from the server address to get the base path, then adds the
				// plugin path with belongtoshow set to "1" or "0".
				url.append(Constants.serverAdd.replace("/client.do", ""));
				url.append("/mobile/plugin/SetUser.jsp?belongtoshow=");
				url.append(b?"1":"0");
				org.json.JSONObject json = EMobileApplication.mClient.getAndGetJson(url.toString());
				String data = ActivityUtil.getDataFromJson(json, "success");
				// Only the literal string "true" counts as success; then the account is
				// re-selected by the current contact id, menus are reloaded and
				// notifyAppAdapterData is set.
				if("true".equals(data)){
					EMobileHttpClientData.changeaccount(Constants.contactItem.id);
					EMobileApplication.navItems = (List) EMobileHttpClientData.getMenus(null).get("modules");
					EMobileApplication.mPref.edit().putBoolean("notifyAppAdapterData", true).commit();
					return true;
				}
				return false;
			}
		}, new Callback<Boolean>(){
			@Override
			public void onCallback(Boolean result) {
				if(result){
					// Flipping is correct because the guard in changeData guarantees that the
					// request asked for the opposite of the old state.
					isBelongToShow=!isBelongToShow;
					if(isBelongToShow){
						all_online_image.setVisibility(View.VISIBLE);
						only_online_image.setVisibility(View.GONE);
					}else{
						all_online_image.setVisibility(View.GONE);
						only_online_image.setVisibility(View.VISIBLE);
					}
					ActivityUtil.DisplayToast(AcountSettingActivity.this,
							getString(R.string.flow_scuess));
				}else{
					ActivityUtil.DisplayToast(AcountSettingActivity.this,
							getString(R.string.flow_failed));
				}
			}
		}, new Callback<Exception>(){
			@Override
			public void onCallback(Exception result) {
			}
		},false,true);
		}
	}
	
	/**
	 * Binds each Account to a row; datas refers to the activity's list.
	 */
	class AddressAdapter extends SwipeBaseAdapter{
		
		public AddressAdapter(List<Account> list) {
			this.datas=list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Reuses the row's Holder through the view tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView==null){
				convertView=View.inflate(AcountSettingActivity.this, R.layout.acount_item, null);
				holder=new Holder();
				holder.headImage=(ImageView) convertView.findViewById(R.id.userinfo_icon);
				holder.lastname=(TextView) convertView.findViewById(R.id.lastname);
				holder.jobtitle=(TextView) convertView.findViewById(R.id.jobtitle);
				holder.subcom=(TextView) convertView.findViewById(R.id.subcom);
				holder.main_acount=(TextView) convertView.findViewById(R.id.main_acount);
				holder.is_checked=convertView.findViewById(R.id.is_checked);
				holder.last_line=convertView.findViewById(R.id.last_line);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();  
			}
			Account item=(Account) datas.get(position);  
			// INVISIBLE rather than GONE keeps row spacing the same whether or not the check mark
			// shows.
			if("1".equals(item.iscur)){
				holder.is_checked.setVisibility(View.VISIBLE);
			}else{
				holder.is_checked.setVisibility(View.INVISIBLE);
			}
			// The avatar URL comes from replacing "client" with "downloadpic" in the server
			// address, so "/client.do" becomes "/downloadpic.do?url=" followed by the account's
			// headerpic.
			String headerLast = Constants.serverAdd.replace("client", "downloadpic");
			String url=headerLast+"?url="+item.headerpic;
			imageLoader.DisplayImage(
					url, holder.headImage, false, R.drawable.widget_dface_loading);
			holder.lastname.setText(item.username);
			holder.jobtitle.setText(item.jobtitle);
			holder.subcom.setText(item.subcom+"/"+item.dept);
			// The badge background is reapplied on every bind; visibility alone decides whether
			// the master badge shows.
			createDrawable(holder.main_acount);
			if(item.ismaster){
				holder.main_acount.setVisibility(View.VISIBLE);
			}else{
				holder.main_acount.setVisibility(View.INVISIBLE);
			}
			// Only the last row shows its bottom line.
			if(position==datas.size()-1){
				holder.last_line.setVisibility(View.VISIBLE);
			}else{
				holder.last_line.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
	
	class Holder {
		ImageView headImage;
		TextView lastname;
		TextView jobtitle;
		TextView subcom;
		TextView main_acount;
		View is_checked;
		View last_line;
	}
	private ChangeAccountTask changAccountTask;
	private Dialog changingDialog;
	/**
	 * Switches to the given account in doInBackground and applies the result in onPostExecute; a
	 * null result means failure and shows the failure toast.
	 */
	class ChangeAccountTask extends AsyncTask<Account, Void, Account> {

		@Override
		protected Account doInBackground(Account... arg0) {
			Account account = null;
			try {
				account = arg0[0];
				// Any exception from the switch or the menu load returns null.
				EMobileHttpClientData.changeaccount(arg0[0].userid);
				EMobileApplication.navItems = (List) EMobileHttpClientData.getMenus(account).get("modules");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return account;
		}
		
		@Override
		protected void onPostExecute(Account result) {
			// The loading dialog is dismissed first on both success and failure.
			if(changingDialog!=null){
				changingDialog.dismiss();
			}
			String message = getString(R.string.switch_account_failure);
			if(result != null){
				
					// Push unregistration, clearing the conversation cache and disconnecting
					// RongIM happen only when the message center is enabled; each risky call
					// catches its own exception so the switch still continues.
					if (Constants.config != null && Constants.config.messagecenter ) {
						if (Constants.config != null && Constants.config.isOpenfireModule ) {
							try {
								XmppClient.getInstance().unRegisterPush(new OnMessageSendStatueCallBack() {
									
									@Override
									public void onScuccess(String message,Object obj) {
									}
									
									@Override
									public void onFailed(String message,Object obj) {
									}
									
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(EMobileApplication.conversationCacheData != null && !EMobileApplication.conversationCacheData.isEmpty()) {
							EMobileApplication.conversationCacheData.clear();
						}
						try {
							RongIM.getInstance().disconnect();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				
				//当前账号更改
					message = getString(R.string.switch_account_successfully);
					// The result is the Account object taken from list in onItemClick, so clearing
					// every iscur and then setting it on result moves the check mark to that row.
					if(list!=null){
						for (Account account2 : list) {
							account2.iscur="";
						}
					}
					result.iscur="1";
					adapter.notifyDataSetChanged();
					// Copies the new account's fields into the preferences and the global
					// Constants.contactItem, so later code such as changeData uses the new user
					// id.
					mPref.edit().putString("userHeadpic", result.headerpic).commit();
					Constants.contactItem.msgerurl=result.headerpic;
					Constants.contactItem.id=result.userid;
					Constants.contactItem.jobtitle=result.jobtitle;
					Constants.contactItem.dept=result.dept;
					Constants.contactItem.lastname=result.username;
					Constants.contactItem.subcom=result.subcom;
					EMobileApplication.mApplication1.setUserName(result.username);
					EMobileApplication.mPref.edit().putBoolean("isFromEmobile", true).commit();
					// AppClose closes other screens before MainActivity is started with
					// isFromAccountChange and isMaster extras; the return skips the failure toast.
					AppClose.getInstance().Close();  
					
						Intent mIntent = new Intent(AcountSettingActivity.this,MainActivity.class);
						mIntent.putExtra("isFromAccountChange", true);
						if(result.ismaster)
							mIntent.putExtra("isMaster", true);
						else
							mIntent.putExtra("isMaster", false);
						startActivity(mIntent);
						finish();
					return;
			}
			ActivityUtil.DisplayToast(AcountSettingActivity.this,
					message);
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position is decreased by one before indexing, so row position 1 maps to list index
		// 0.
		if (list != null && --position < list.size()) {
			Account selectMenu = list.get(position);
			
			// Tapping the current account does nothing; the loading dialog is created once and
			// then reused on later switches.
			if(!"1".equals(selectMenu.iscur)) {
				EMobileApplication.mApplication1.setUserName(selectMenu.username);
				if(changingDialog == null){
					changingDialog=ActivityUtil.createLoadingDialog(AcountSettingActivity.this, getString(R.string.doc_net_request));
				}
				changingDialog.show();
				changAccountTask = new ChangeAccountTask();
				changAccountTask.execute(selectMenu);
			}
		}
	}
}

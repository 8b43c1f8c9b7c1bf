/*
 * Lists the accounts the user can switch to and carries out the switch. onCreate starts a
 * background thread that fills the shared list from EMobileHttpClientData.getAccounts and posts
 * LOADED_DATA_MSG to the handler, which hides the loading animation and binds the list to the
 * adapter and to item clicks. Tapping an account not marked current shows a loading dialog and
 * runs ChangeAccountTask off the UI thread. On success the task updates the current flags, stored
 * profile and contact data, then restarts at MainActivity; on failure it shows a toast.
 */
package com.calvivik.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.adapter.WorkCenterAccoutAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Account;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.lorsalin.event.EventTrack;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class WorkCenterChangeAccountActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private View top_back;
	private TextView title;
	private ListView listView;
	private ChangeAccountTask changAccountTask;
	private Dialog changingDialog;
	private WorkCenterAccoutAdapter adapter;
	private View loading;
	private AnimationDrawable loadingAnim;
	/**
	 * Message code the loader thread sends so the handler knows the account list is filled.
	 */
	private final int LOADED_DATA_MSG = 0;
	/**
	 * The adapter is built on this same instance, so flag changes made later by the task show up
	 * after notifyDataSetChanged.
	 */
	private List<Account> list = new ArrayList<Account>();
	private Thread loadAccoutThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Called before super.onCreate so the slide-in animation applies to this activity's entry.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_center_change_account);
		findViewById(R.id.head).setBackgroundColor(Constants.config.navcolor);
		loading =  findViewById(R.id.loading);
		// The anim view's background must be an AnimationDrawable, or this cast throws.
		loadingAnim =(AnimationDrawable) findViewById(R.id.anim).getBackground();
		loadingAnim.start();
		
		top_back =findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.account_switching));
		listView = (ListView) findViewById(R.id.listview);
		

		doAfterSessionKeyOk();
	}

	/**
	 * The network fetch runs on a plain thread, and the result reaches the views only through the
	 * handler message, because views may be touched only on the main thread. If getAccounts
	 * throws, the stack trace is printed and no message is sent, so the spinner keeps running and
	 * the list stays hidden.
	 */
	public void doAfterSessionKeyOk() {
		loadAccoutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					list.clear();
					list.addAll(EMobileHttpClientData.getAccounts());
					handler.sendEmptyMessage(LOADED_DATA_MSG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		loadAccoutThread.start();
	}
	
	/**
	 * Cancels the switching dialog first so it does not outlive the window; the exit transition is
	 * set after super.finish so it applies to closing.
	 */
	public void finish() {
		if(changingDialog != null) {
			changingDialog.cancel();
			changingDialog = null;
		}
		if(loadAccoutThread != null) {
			loadAccoutThread = null;
		}
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Only the first Back press is handled, where the repeat count is zero: with the dialog
	 * showing it just dismisses the dialog, otherwise it finishes. Returning true consumes the
	 * key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			
			if(changingDialog != null && changingDialog.isShowing()) {
				// 如果是转圈，点击返回，则取消操作，把dialog消除
				if(changingDialog != null) {
					changingDialog.cancel();
					changingDialog = null;
				}
			}else {
				this.finish();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
				if(msg.what == LOADED_DATA_MSG) {
					loading.setVisibility(View.GONE);
					loadingAnim.stop();
					listView.setVisibility(View.VISIBLE);
					// The adapter exists only from here on; item clicks are enabled on the next
					// line, so onPostExecute can only run after the adapter has been set.
					adapter = new WorkCenterAccoutAdapter(WorkCenterChangeAccountActivity.this, list);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(WorkCenterChangeAccountActivity.this);
				}
		}
	};

	/**
	 * Takes one account in params[0] and returns that same object on success, or null on any
	 * exception, which onPostExecute treats as failure.
	 */
	class ChangeAccountTask extends AsyncTask<Account, Void, Account>{

		@Override
		protected Account doInBackground(Account... params) {
			
			try {
				Account ac = params[0];
				EMobileHttpClientData.changeaccount(params[0].userid);
				// If the chosen userid equals the stored login id, the stored login name is used
				// in place of the account's own username.
				if( EMobileApplication.mPref.getString("useLoginID","").equals( ac.userid )  ){  
					EMobileApplication.mApplication1.setUserName( EMobileApplication.mPref.getString("useLoginName","") );  
				}else{  
					EMobileApplication.mApplication1.setUserName( ac.username );  
				}  
			
				// The modules entry of the menu response replaces the global navigation items for
				// the new account.
				EMobileApplication.navItems =(List) EMobileHttpClientData.getMenus(ac).get("modules");
				return ac;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(final Account result) {
			
			if(changingDialog != null) {
				changingDialog.dismiss();
			}
			String failMsg = getString(R.string.switch_account_failure);
				if(result != null){
					final String successMsg = getString(R.string.switch_account_successfully);
				// Message-center cleanup: unregister push when the openfire module is on, clear
				// cached conversations, and disconnect RongIM. Each step catches its own exception
				// so a failure does not stop the switch.
				if(Constants.config != null && Constants.config.messagecenter) {
					//先断开原先的连接，再做切换账号操作
					if( Constants.config != null && Constants.config.isOpenfireModule) {
						try {
							XmppClient.getInstance().unRegisterPush(new OnMessageSendStatueCallBack(){

								@Override
								public void onFailed(String message,
										Object response) {
								}

								@Override
								public void onScuccess(String message,
										Object response) {}
								
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				if(EMobileApplication.mApplication1.conversationCacheData != null && !EMobileApplication.mApplication1.conversationCacheData.isEmpty()){
					EMobileApplication.mApplication1.conversationCacheData.clear();
				}
				try{
					RongIM.getInstance().disconnect();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
				
				// Clears iscur on every account so that only the result is marked current
				// afterwards; result is an element of list, so the adapter shows the change.
				if(list!=null){
					
					for(Account account:list){
						account.iscur = "";
					}
				}
				
				result.iscur = "1";
				adapter.notifyDataSetChanged();
				mPref.edit().putString("userHeadpic", result.headerpic).commit() ;
				Constants.contactItem.msgerurl = result.headerpic;
				Constants.contactItem.id = result.userid;
				Constants.contactItem.jobtitle = result.jobtitle;
				Constants.contactItem.dept = result.dept;
				Constants.contactItem.lastname = result.username;
				Constants.contactItem.subcom = result.subcom;

				// Sets the flag, closes open activities through AppClose, then starts MainActivity
				// with isFromAccountChange and an isMaster extra copied from result.ismaster.
				EMobileApplication.mPref.edit().putBoolean("isFromEmobile", true).commit();
				AppClose.getInstance().Close();

				Intent intent = new Intent(WorkCenterChangeAccountActivity.this, MainActivity.class);
				intent.putExtra("isFromAccountChange", true);
				if(result.ismaster) {
					intent.putExtra("isMaster", true);
				}else {
					intent.putExtra("isMaster", false);
				}
				startActivity(intent);
				WorkCenterChangeAccountActivity.this.finish();
			}else {
				ActivityUtil.DisplayToast(WorkCenterChangeAccountActivity.this, failMsg);
			}
			
		}
		
	}

	/**
	 * Both descriptors are built once in the static initializer; each handler wraps its arguments
	 * in a JoinPoint and hands it to EventTrack.
	 */
	private static JoinPoint.StaticPart onItemClickJoinPoint = null;
	private static JoinPoint.StaticPart onClickJoinPoint = null;

	private static void initJoinPoints(){
		Factory factory = new Factory("WorkCenterChangeAccountActivity.java", WorkCenterChangeAccountActivity.class);
		onItemClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.calvivik.view.WorkCenterChangeAccountActivity", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 71);
		onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.WorkCenterChangeAccountActivity", "android.view.View", "v", "", "void"), 257);
	}

	static{
		initJoinPoints();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		JoinPoint joinPoint = Factory.makeJP(onItemClickJoinPoint, this, this, new Object[]{parent, v, Conversions.intObject(pos), Conversions.longObject(id)});
		try{
			// Positions outside the list are ignored, and clicking the account already marked "1"
			// does nothing.
			if(list != null && pos < list.size()){
				Account ac = list.get(pos);

				if(!"1".equals(ac.iscur)) {
					// The dialog is created lazily and then reused; finish and Back set it to
					// null, so the next click creates a new one.
					if(changingDialog == null) {
						changingDialog = ActivityUtil.createLoadingDialog(this, getString(R.string.doc_net_request));
					}
					changingDialog.show();
					changAccountTask = new ChangeAccountTask();
					changAccountTask.execute(ac);

				}
			}
		}finally{
			// The tracking call sits in finally, so it runs even when the click handling throws.
			EventTrack.aspectOf().onItemClickAspectj(joinPoint);
		}

	}

	@Override
	public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this,v);
		try{
			// Only the back view is handled; any other view is only tracked.
			if(v.getId() == R.id.top_back){
				this.finish();
			}
		}finally{
			EventTrack.aspectOf().onClickAspectj(joinPoint);
		}

	}

}

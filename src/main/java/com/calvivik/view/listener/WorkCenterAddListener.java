/*
 * Turns a tapped quick-create entry into navigation to the matching create or scan screen.
 * onItemClick dismisses the popup, picks the entry at the tapped position from qList and hands it
 * to doWork. onClick does the same with the quickNews field. doWork chooses a screen by comparing
 * the entry's module string with fixed values, and any other value opens a generic web form. Both
 * handlers build an AspectJ join point from the static parts filled in by the static block and
 * report it to EventTrack in a finally block.
 */
package com.calvivik.view.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import cn.bingoogolapple.qrcode.zxingdemo.QrCodeScanActivity;

import com.calvivik.view.AddCalActivity;
import com.calvivik.view.AddDingWorkActivity;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.CreateFlowActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.SendBraodCaseActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.blog.WriteBlogActivity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ScanUtils;
import com.calvivik.view.util.StringUtil;
import com.lorsalin.event.EventTrack;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class WorkCenterAddListener implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;

	private Activity context;
	
	
	
	private PopupWindow pop;
	
	private List<QuickNews> qList;
	
	private QuickNews quickNews;
	
	
	public WorkCenterAddListener(Activity context, PopupWindow pop, List<QuickNews> qList) {
		super();
		this.context = context;
		this.pop = pop;
		this.qList = qList;
	}
	
	@Override
	public void onClick(View v) {
		/** AspectJ　＊事件追踪＊用 **/
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, v);
		// The finally block reports the click to EventTrack even when doWork throws.
		try {
			if (quickNews != null) {
				doWork(quickNews);
			}
		} finally {
			EventTrack.aspectOf().onClickAspectj(point);
		}
	}
	
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		/** AspectJ　＊事件追踪＊用 **/
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this,
				new Object[] { parent, view,
						Conversions.intObject(position),
						Conversions.longObject(id) });
		try {
			if (pop != null) {
				pop.dismiss();
			}
			// Positions at or past the end of qList are ignored after the popup has already
			// closed.
			if(qList != null && position < qList.size()){
				doWork(qList.get(position));
			}
		} finally {
			EventTrack.aspectOf().onItemClickAspectj(point);
		}
	}
	
	/**
	 * Each comparison puts the constant first, so a null module raises no exception and falls
	 * through to the final branch.
	 */
	private void doWork(QuickNews quickNews2) {
		if("12".equals(quickNews2.module)){
			Intent intent = new Intent(context, ChatSelectPeopleActivity.class);
			context.startActivity(intent);
		}else if("11".equals(quickNews2.module)){
			final String weiboScpoe = ActivityUtil.getBlogScpoeid();
			
			if(!StringUtil.isEmpty(weiboScpoe)){
				// The request runs on its own thread and the blog screen is started below without
				// waiting, so the hasLocation preference may not yet be written when that screen
				// opens.
				new Thread(){
					public void run() {
						try {
							String request = EMobileHttpClientData.getAttentionCountRequest(Constants.contactItem.id, "11", weiboScpoe);
							String hasLocation = ActivityUtil.getDataFromJson(request, "addressLocation");
							EMobileApplication.mPref.edit().putString("hasLocation", hasLocation).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			
			String module = quickNews2.module;
			String scope = quickNews2.scope;
			Intent intent=new Intent(context,WriteBlogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// RequestCode and OperationType travel only as extras; this screen is opened with
    		// startActivity, so no result comes back here.
    		intent.putExtra("RequestCode", 801);
    		intent.putExtra("OperationType", 0);
    		intent.putExtra("moduleid", module);
    		intent.putExtra("scopeid", scope);
    		context.startActivity(intent);
		} else if("4".equals(quickNews2.module)) {
			Intent intent = new Intent(context, AddCalActivity.class);
			// A new, empty CalInfo together with isAdd asks the schedule screen to create an
			// entry, not edit one.
			CalInfo info = new CalInfo();
			intent.putExtra("calInfo", info);
			intent.putExtra("isAdd", true);
			intent.putExtra("title", context.getString(R.string.create_schedule));
			intent.putExtra("scopeid", CalUtil.getSceduleScopeId(EMobileApplication.navItems));
			// Opened for a result, so the schedule screen's reply arrives in the host activity's
			// onActivityResult with request code 100.
			context.startActivityForResult(intent,100);
		}else if("1".equals(quickNews2.module)) {
			if("6".equals(quickNews2.id)){
				Intent wIntent = new Intent();
				wIntent.setClass(context, WebViewActivity.class);
				wIntent.putExtra("title", quickNews2.label);
				// Removing the endpoint leaves the server base; for a serverAdd of
				// host/app/client.do and an entry url of /page.jsp, the page is host/app/page.jsp.
				String url = Constants.serverAdd.replace("/client.do", "");
				wIntent.putExtra("url", url+quickNews2.url);
				context.startActivity(wIntent);
				
				return;
			}
			
			Intent intent = new Intent();
			// With the moreaccount setting the entry opens as a server web form; without it the
			// native flow creator opens.
			if(Constants.config.moreaccount){
				String module = quickNews2.module;
				String scope = quickNews2.scope;
				String title = quickNews2.label;
				intent.putExtra("moduleid", module);
				intent.putExtra("scopeid", scope);
				intent.putExtra("title", title);
				// For flow modules the generic create-workflow title replaces the entry label set
				// just above.
				if(ActivityUtil.isFlow(module)){
					intent.putExtra("title", context.getString(R.string.create_workflow_title));
				}
				intent.putExtra("isNewWorkFlow", true);
				intent.putExtra("notDoLeftButtom", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context, WebViewActivity.class);
				// The title parameter in the URL is always empty; the title reaches the web screen
				// only through the extra.
				String url = Constants.serverAdd+"?method=getpage&sessionkey="+Constants.sessionKey+"&module="+module+"&title="+""+"&scope="+scope;
				intent.putExtra("url", url);
			}else{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context, CreateFlowActivity.class);
			}
			context.startActivity(intent);
		}else if("13".equals(quickNews2.module)) {
			Intent intent = new Intent();
			// Same base swap as the web-page entry; "" + url turns a null url into the text null.
			String url = Constants.serverAdd.replace("/client.do", "" + quickNews2.url);
			
			String module = quickNews2.module;
			String scope = quickNews2.scope;
			String title = quickNews2.label;
			intent.putExtra("moduleid", module);
			intent.putExtra("scopeid", scope);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);
		}else if("-1002".equals(quickNews2.module)) {
			Intent intent = new Intent(context, AddDingWorkActivity.class);
			intent.putExtra("isFromCreate", true);
			context.startActivity(intent);
		}
		else if("-1006".equals(quickNews2.module)) {
			Intent intent = new Intent(context, SendBraodCaseActivity.class);
			context.startActivity(intent);
		}
		/** 二维码扫描**/
		else if("-8080".equals(quickNews2.module)){
			
			// When hasPermission returns false, nothing opens and the method stops here.
			if(!ActivityUtil.hasPermission(context, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission)))
				return;
			// These device models are handed to ScanUtils instead of the built-in scanner
			if(android.os.Build.MODEL.equals("MHA-AL00")){
				ScanUtils.isApkExits(context);
			}else if(android.os.Build.MODEL.equals("LON-AL00")){
				ScanUtils.isApkExits(context);
			}else{
				Intent intent = new Intent(context, QrCodeScanActivity.class);
				// The scan result goes to the host activity's onActivityResult under
				// ScanUtils.REQUEST_CODE_SCAN.
				context.startActivityForResult(intent,ScanUtils.REQUEST_CODE_SCAN);
			}
			
		}else{
			// Any module not matched above gets the same getpage web form as the moreaccount
			// branch.
			String module = quickNews2.module;
			String scope = quickNews2.scope;
			String title = quickNews2.label;
			Intent intent = new Intent();
			intent.putExtra("moduleid", module);
			intent.putExtra("scopeid", scope);
			intent.putExtra("title", title);
			
			if(ActivityUtil.isFlow(module)){
				intent.putExtra("title", context.getString(R.string.create_workflow_title));
			}
			intent.putExtra("isNewWorkFlow", true);
			intent.putExtra("notDoLeftButtom", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, WebViewActivity.class);
			String url = Constants.serverAdd+"?method=getpage&sessionkey="+Constants.sessionKey+"&module="+module+"&title="+""+"&scope="+scope;
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
	
	static {
		// Runs when the class loads, before any instance exists, so both join-point static parts
		// are set before the first click.
		ajc$preClinit();
	}


	private static void ajc$preClinit() {
		Factory factory = new Factory("WorkCenterAddListener.java", WorkCenterAddListener.class);
		ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1",
				"onClick", "com.calvivik.view.listener.WorkCenterAddListener",
				"android.view.View", "v", "", "void"), 64);
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig(
				"1", "onItemClick",
				"com.calvivik.view.listener.WorkCenterAddListener",
				"android.widget.AdapterView:android.view.View:int:long",
				"parent:view:position:id", "", "void"), 69);
	}
}

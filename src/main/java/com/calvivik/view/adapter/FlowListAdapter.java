/*
 * Binds a list of FlowListItem rows into swipeable list rows: the front shows title, creator,
 * creation time, type and a "new" badge, and the back, hidden when a row is first built, holds
 * contact buttons for the row's creator. getView stores per-row values in view tags: the position
 * on the batch icon, creatorid on the contact buttons and accoutType on the account label. The
 * single onClick reads those tags back to choose which item or person to act on. Batch selection
 * is kept on the items' own isCheckSubmit flags, is capped by a preference value, and each toggle
 * calls notifyDataSetChanged so getView redraws the icons. Phone and email lookups query the local
 * HrmResource table through EMobileTask.doAsync and pass the result to a Callback.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.FlowListItem;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * datas is inherited from SwipeBaseAdapter and is assigned the caller's list itself, so the
 * isCheckSubmit flags toggled here change the caller's item objects.
 */
public class FlowListAdapter extends SwipeBaseAdapter implements OnClickListener {

	private LayoutInflater layoutInflater;
	/**
	 * Assigning this public field directly does not redraw the list; setShouldShowBatch does.
	 */
	public boolean shouldShowBatch;
	private Context context;
	
	public FlowListAdapter(Context context, List<FlowListItem> list, ListView listView) {
		this.context = context;
		datas = list;
		layoutInflater = LayoutInflater.from(context);
	};
	
	@Override
	public synchronized View getView(int position, View converView, ViewGroup parent) {
		viewHolder holder = null;
		// A new row is inflated only when there is no view to recycle; the holder caches the child
		// lookups in the row's tag. The back layout is hidden only at this point, so a recycled
		// row keeps whatever visibility its back has.
		if (converView == null) {
			holder = new viewHolder();
			converView = layoutInflater.inflate(R.layout.page_flow_list_item, null);
			holder.isbatch = (ImageView) converView.findViewById(R.id.isbatch);
			holder.title = (TextView) converView.findViewById(R.id.page_list_item_title);
			holder.creater = (TextView) converView.findViewById(R.id.creater);
			holder.createtime = (TextView) converView.findViewById(R.id.createtime);
			holder.wftype = (TextView) converView.findViewById(R.id.wftype);
			holder.newtip = (ImageView) converView.findViewById(R.id.newtip);
			holder.paddingView = (View) converView.findViewById(R.id.padding_view);
			holder.call_mobile = (View) converView.findViewById(R.id.call_mobile);
			holder.send_message = (View) converView.findViewById(R.id.send_message);
			holder.send_weixin = (View) converView.findViewById(R.id.send_weixin);
			holder.send_email = (View) converView.findViewById(R.id.send_email);
			holder.open_people_card = (View) converView.findViewById(R.id.open_people_card);
			holder.main_acount=(TextView)converView.findViewById(R.id.main_acount);
			holder.front=(LinearLayout)converView.findViewById(R.id.front);
			holder.flow_item_layout=((RelativeLayout)converView.findViewById(R.id.flow_item_layout));
		    holder.back=(LinearLayout)converView.findViewById(R.id.back);
		    holder.back.setVisibility(View.GONE);
			converView.setTag(holder);
		}
		else {
			holder = (viewHolder) converView.getTag();
		}
		
		final FlowListItem item = (FlowListItem) datas.get(position);
		
		// Heights set here stay on recycled rows, so both branches write the height explicitly.
		// Multi-line mode restores WRAP_CONTENT with a 60dp minimum; single-line mode fixes both
		// layouts at exactly 60dp.
		if(Constants.config.mutiLineEnable){
			//在修改单行显示逻辑时，需要将列表的高度修改回来。
			LayoutParams layoutParams=holder.front.getLayoutParams();
			layoutParams.height= LayoutParams.WRAP_CONTENT;
			holder.front.setLayoutParams(layoutParams);
			
			LayoutParams layoutParams2=holder.flow_item_layout.getLayoutParams();
			layoutParams2.height= LayoutParams.WRAP_CONTENT;
			holder.flow_item_layout.setLayoutParams(layoutParams2);
			
			holder.front.setMinimumHeight(ActivityUtil.dip2px(context,60));
			holder.flow_item_layout.setMinimumHeight(ActivityUtil.dip2px(this.context, 60));
		}else{
			LayoutParams layoutParams=holder.front.getLayoutParams();
			layoutParams.height=ActivityUtil.dip2px(context,60);
			holder.front.setLayoutParams(layoutParams);
			
			LayoutParams layoutParams2=holder.flow_item_layout.getLayoutParams();
			layoutParams2.height=ActivityUtil.dip2px(this.context,60);
			holder.flow_item_layout.setLayoutParams(layoutParams2);
		}
		
		// Three states: batch mode off gives GONE, which frees the space; batch mode on with an
		// item that cannot be multi-submitted gives INVISIBLE, which keeps the space; otherwise
		// the selected or unselected icon follows isCheckSubmit.
		if(shouldShowBatch){
			if(item.canmultisubmit){
				holder.isbatch.setVisibility(View.VISIBLE);
				if(item.isCheckSubmit){
					holder.isbatch.setImageResource(R.drawable.work_center_push_select);
				}else{
					holder.isbatch.setImageResource(R.drawable.work_center_push_unselect);
				}
			}else{
				holder.isbatch.setVisibility(View.INVISIBLE);
				}
		}else {
			holder.isbatch.setVisibility(View.GONE);
		}
		
		// The position is stored as the tag, and onClick turns it back into an int with -1 as the
		// fallback, which checkSubmit rejects.
		holder.isbatch.setTag(position);
		holder.isbatch.setOnClickListener(this);
		
		// The padding view is shown under every row except the last; with 5 items, positions 0 to
		// 3 show it and position 4 hides it.
		if (position < datas.size() - 1) {
			holder.paddingView.setVisibility(View.VISIBLE);
		}
		else {
			holder.paddingView.setVisibility(View.GONE);
		}
		
		if (item.urgent) {
			holder.title.setTextColor(context.getResources().getColor(R.color.red1));
		}
		else {
			holder.title.setTextColor(Color.parseColor("#333333"));
		}
		
		//在标题栏里，采用与列表一样的全局变量，来控制单行显示的逻辑
		if(Constants.config.mutiLineEnable){
			// As with the row height, the title's height and line mode are reset on every bind:
			// 35dp and one line in single-line mode, or wrapping from a 35dp minimum up to 8
			// lines.
			LayoutParams params = holder.title.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			holder.title.setLayoutParams(params);
			holder.title.setSingleLine(false);
			holder.title.setMinHeight(ActivityUtil.dip2px(context,35));
			holder.title.setMaxLines(8);
		}else{
			LayoutParams params = holder.title.getLayoutParams();
			params.height = ActivityUtil.dip2px(context,35);
			holder.title.setLayoutParams(params);
			holder.title.setSingleLine(true);
		}
		
		holder.title.setText(item.name);
		holder.createtime.setText(item.createtime);
		holder.creater.setText(item.creater);
		holder.wftype.setText(item.wftype);
		// The isnew values "1", "2" and "3" pick three different badge images. Any other value,
		// including null, hides the badge with INVISIBLE, so the row keeps its space.
		if ("1".equals(item.isnew)) {
			holder.newtip.setVisibility(View.VISIBLE);
			holder.newtip.setImageResource(R.drawable.work_center_middlelist_new);
		}else if("2".equals(item.isnew)){
			holder.newtip.setVisibility(View.VISIBLE);
			holder.newtip.setImageResource(R.drawable.isnew_yelloew);
		}else if("3".equals(item.isnew)){
			holder.newtip.setVisibility(View.VISIBLE);
			holder.newtip.setImageResource(R.drawable.isnew_zi);
		}else {
			holder.newtip.setVisibility(View.INVISIBLE);
		}
		
		holder.call_mobile.setTag(item.creatorid);
		holder.call_mobile.setOnClickListener(this);
		
		holder.send_message.setTag(item.creatorid);
		holder.send_message.setOnClickListener(this);
		
		// The chat button is shown only when config exists and both flags are set, and its tag is
		// refreshed only in that branch.
		if(Constants.config!=null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton){
			holder.send_weixin.setTag(item.creatorid);
			holder.send_weixin.setVisibility(View.VISIBLE);
			holder.send_weixin.setOnClickListener(this);
		}else{
			holder.send_weixin.setVisibility(View.GONE);
		}
		
		holder.send_email.setTag(item.creatorid);
		holder.send_email.setOnClickListener(this);
		
		holder.open_people_card.setTag(item.creatorid);
		holder.open_people_card.setOnClickListener(this);
		
		// An empty accoutType hides the label. Otherwise isshowacoutlable true hides it and false
		// shows it, and the text and style depend on whether accoutType equals
		// Constants.contactItem.id: equal gives the main-account look, anything else the
		// second-account look.
		if (ActivityUtil.isNull(item.accoutType)){
			holder.main_acount.setVisibility(View.GONE);
		}else{
			
			if(Constants.config.isshowacoutlable){
				holder.main_acount.setVisibility(View.GONE);
			}else{
				holder.main_acount.setVisibility(View.VISIBLE);
			}
			
			if (!item.accoutType.equals(Constants.contactItem.id)) {
				holder.main_acount.setText(context.getResources().getString(R.string.second_account));
				holder.main_acount.setBackgroundResource(R.drawable.accout_second_bg);
				holder.main_acount.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				holder.main_acount.setText(context.getResources().getString(R.string.main_account));
				holder.main_acount.setBackgroundResource(R.drawable.accout__main_bg);
				holder.main_acount.setTextColor(context.getResources().getColor(R.color.yellow2));
			}
		}
		
		// The tag is set even when the label is hidden; the lookups in onClick return "" for an
		// empty id.
		holder.main_acount.setOnClickListener(this);
		holder.main_acount.setTag(item.accoutType);
		
		return converView;
	}
	
	/**
	 * The list is redrawn only when the value actually changes, so repeated calls with the same
	 * value cost nothing.
	 */
	public void setShouldShowBatch(boolean shouldShowBatch){
		if(this.shouldShowBatch != shouldShowBatch){
			this.shouldShowBatch = shouldShowBatch;
			notifyDataSetChanged();
		}
	}
	
	/*激活图标，触发点击事件*/
	@Override
	public void onClick(View v) {
		// All row controls share this one listener, so the view id selects the action and the tag
		// set in getView supplies the item or person.
		switch (v.getId()) {
		case R.id.isbatch:
			if(v.getTag() != null){
				checkSubmit(NumberUtils.toInt(v.getTag().toString(), -1));
			}
			break;
		case R.id.call_mobile:
		case R.id.send_message:
			calMobileOrSendMsg(v);
			break;
		case R.id.send_weixin:
			sendWeiXin(v);
			break;
		case R.id.send_email:
			sendEmail(v);
			break;
		case R.id.open_people_card:
			openPersonCard(v);
			break;
		case R.id.main_acount:
			String accoutType = (String)v.getTag();
			// Department and title are read from HrmResource on the calling thread, using the
			// account id kept in the label's tag.
			showPopWindow(getDepNameByID(accoutType),getJobByID(accoutType), v);
		default:
			break;
		}
	}
	
	/**
	 * The popup is focusable, and the background drawable lets a touch outside dismiss it. It is
	 * placed 278dp left of and 36dp above the anchor's lower-left corner.
	 */
	private void showPopWindow(String dep,String job, View v) {
		View popView = View.inflate(context, R.layout.account_info, null);
		TextView text = (TextView) popView.findViewById(R.id.dep);
		TextView text1 = (TextView) popView.findViewById(R.id.job);
		text.setText(dep);
		text1.setText(job);

		PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, -ActivityUtil.dip2px(context,278), -ActivityUtil.dip2px(context,36));
	}
	
	/**
	 * Out-of-range positions, including the -1 fallback from onClick, are ignored. The cap is
	 * checked only when selecting, so deselecting always works. For example, with a cap of 50 and
	 * 50 items checked, checking a 51st shows a toast, while unchecking any of them succeeds.
	 */
	public void checkSubmit(int positon){
		if(datas==null || positon<0 || positon>=datas.size())return;
		
		FlowListItem item = (FlowListItem) datas.get(positon);
		if(!item.isCheckSubmit){
			//不是点击取消才需要做判断。
			if(isSubmitUpperLimit()){
				ActivityUtil.DisplayToast(context, "达到批量提交上限");
				return;
			}
		}
		item.isCheckSubmit = !item.isCheckSubmit;
		notifyDataSetChanged();
	}
	
	/**
	 * 判断所选中的项目是否到达提交上线
	 */
	private boolean isSubmitUpperLimit(){
		// Counts checked items across the whole list and returns true once the count reaches the
		// cap; with the default of 50, a count of 50 returns true.
		int checkCount = 0;
		if(datas!=null && datas.size()>0){
			for(int i=0; i<datas.size(); i++){
				FlowListItem item = (FlowListItem) datas.get(i);
				if(item.isCheckSubmit){
					checkCount++;
				}
			}
		}
		return checkCount>=getMultiSubmitNum()?true:false;
	}
	
	/**进入人员的详细信息页面*/
	private void openPersonCard(View v){
		// The creator id tag is turned into a string and passed as the "userId" extra to
		// WorkCenterMainUserInfo.
		if(ActivityUtil.isNull(v.getTag()+"")){
			ActivityUtil.DisplayToast(this.context, this.context.getString(R.string.not_find_people_id));
			return ;
		}
		Intent intent = new Intent();
		intent.putExtra("userId", v.getTag()+"");
		intent.setClass(this.context, WorkCenterMainUserInfo.class);
		context.startActivity(intent);
	}
	
	//打开与创建人的单聊
	private void sendWeiXin(View v) {
		try {
			// Only the first recent-chat row for the creator is used. If its belongto is a
			// positive number, the chat opens with that id and the name found by SQLTransaction;
			// otherwise it opens with the creator id and the row's Name. No rows means no action.
			// The context must be an Activity, and any exception is only printed.
			ArrayList<Map<String, String>> listdata=HrmResourceDAO.getInstance().getRecentListDataByUerId(v.getTag().toString());
			if(listdata != null && !listdata.isEmpty()){
				String belongto = listdata.get(0).get("belongto");
				if(StringUtil.isNotEmpty(belongto) && NumberUtils.toInt(belongto)>0){
					ActivityUtil.openSingleChat((Activity)context,belongto,SQLTransaction.getInstance().queryNameByID(belongto));
				}else{
					ActivityUtil.openSingleChat((Activity)context,v.getTag().toString(),listdata.get(0).get("Name"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves both the call and the SMS buttons; the success callback tells them apart by the view
	 * id.
	 */
	private void calMobileOrSendMsg(final View v) {
		//从本地人员库查询创建人的手机号
		EMobileTask.doAsync(context, context.getString(R.string.prompt), context.getString(R.string.searching), 
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						try {
							ArrayList<String> fields = new ArrayList<String>();
							fields.add("mobile");
							// sqlEscapeString quotes the tag as an SQL string literal before it is
							// appended to the where clause.
							String where = " where ID =" + DatabaseUtils.sqlEscapeString(String.valueOf(v.getTag()));
							EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
							ArrayList<Map<String, String>> queryResult = helper.query("HrmResource", fields, where, null, null);
							// Only the first matching row's mobile value is used. No row, or an
							// exception, yields null, which is passed on with the no-cellphone
							// message.
							if(queryResult != null && queryResult.size() > 0){
								return queryResult.get(0).get("mobile");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}, new Callback<String>(){
					@Override
					public void onCallback(String result) {
						if (v.getId() == R.id.call_mobile) {
							ActivityUtil.callTel(context, result, context.getResources().getString(R.string.no_cellphone));
						} else{
							ActivityUtil.sendMsg(context, result, context.getResources().getString(R.string.no_cellphone));
						}
					}
		}, new Callback<Exception>(){
			@Override
			public void onCallback(Exception error) {
				// Errors are shown through ExceptionWorkAndToast, which needs the context to be an
				// Activity.
				ExceptionWorkAndToast.ExceptionToast((Activity)context,error);
			}
		},false,true);
	}

	/**
	 * Follows the same lookup pattern as calMobileOrSendMsg, but reads the email column.
	 */
	private void sendEmail(final View v) {
		EMobileTask.doAsync(context, context.getString(R.string.prompt), context.getString(R.string.searching), 
				new Callable<String>() {
					@Override
					public String call() throws Exception {
						try {
							ArrayList<String> fields = new ArrayList<String>();
							fields.add("email");
							String where = " where ID =" + DatabaseUtils.sqlEscapeString(String.valueOf(v.getTag()));
							EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
							ArrayList<Map<String, String>> queryResult = helper.query("HrmResource", fields, where, null, null);
							if(queryResult != null && queryResult.size() > 0){
								return queryResult.get(0).get("email");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
				}, new Callback<String>(){
					@Override
					public void onCallback(String result) {
						// An empty result shows the no-email toast. Otherwise a mailto: SENDTO
						// intent is started only if some activity can handle it; if none can,
						// nothing happens.
						if (ActivityUtil.isNull(result)) {
							ActivityUtil.DisplayToast(context, context.getResources().getString(R.string.no_email));
							return;
						}
						Uri uri = Uri.parse("mailto:" + result);

						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
						if (ActivityUtil.isExistIntentCanResponse(emailIntent, context))
							context.startActivity(emailIntent);
					}
		}, new Callback<Exception>(){
			@Override
			public void onCallback(Exception error) {
				ExceptionWorkAndToast.ExceptionToast((Activity)context,error);
			}
		},false,true);
	}

	/**
	 * Holds the child views found once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	class viewHolder {
		ImageView isbatch;
		TextView title;
		TextView creater;
		TextView createtime;
		TextView wftype;
		ImageView newtip;
		View paddingView;	
	    View call_mobile;
	    View send_message;
	    View send_weixin;
	    View send_email;
	    View open_people_card;
	    TextView main_acount;
	    LinearLayout front;//前端布局
	    LinearLayout back;//后端布局
	    RelativeLayout flow_item_layout;//流程布局
	}
	/**
	 * An empty id returns "" without querying; otherwise the result is the first row's
	 * DepartmentName, or "" when no row matches.
	 */
	public String getDepNameByID(String accoutType) {
		if(ActivityUtil.isNull(accoutType)){
			return "";
		}
		String sql = "select HrmResource.DepartmentName from HrmResource where HrmResource.ID = "+DatabaseUtils.sqlEscapeString(accoutType);
		ArrayList<Map<String,String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql);
		return (list!=null && !list.isEmpty())?list.get(0).get("DepartmentName"):"";
	}
	
	/**
	 * Same lookup as getDepNameByID, but reads the title column.
	 */
	public String getJobByID(String accoutType) {
		if(ActivityUtil.isNull(accoutType)){
			return "";
		}
		String sql = "select HrmResource.title from HrmResource where HrmResource.ID = "+DatabaseUtils.sqlEscapeString(accoutType);
		ArrayList<Map<String,String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql);
		return (list!=null && !list.isEmpty())?list.get(0).get("title"):"";
	}
	
    private int getWindowWidth(){
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	return display.getWidth();
    }
    
    /**
     * 获取系统设置的批量提交显示数目
     */
    public int getMultiSubmitNum(){
    	// The cap comes from the "multiSubmitNum" preference and is 50 when it is unset.
    	return EMobileApplication.mPref.getInt("multiSubmitNum", 50);
    }
}

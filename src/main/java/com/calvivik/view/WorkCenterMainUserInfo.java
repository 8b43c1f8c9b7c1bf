package com.calvivik.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.HrmResource;
import com.calvivik.view.bean.WorkCenterConstctsUnreadBean;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.FlowableException;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.rong.message.ImageMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * Profile screen for one colleague. It also runs as the Runnable that fetches the unread count per
 * work-centre category on a background thread.
 */
public class WorkCenterMainUserInfo extends BaseActivity implements OnClickListener, Runnable {
	private RelativeLayout mUserinfoLayout;
	private ImageView mUserIcon;
	private View mLoadingLayout;
	private String iconStr;
	private View menu_pop;
	private ContactItem mUserinfo;
	private PopupWindow createPop;
	private View menu;
	private WorkCenterMainUserInfo context;
	private View send_weixin;
	private String userId;
	private ImageLoader mImageLoader;
	private View mUITelephone, mUICellphone, mUIUserName, mUIEmail;
	private TextView telephone;
	private TextView cellphone;
	private TextView short_number;
	private TextView email;
	private TextView username_zh;
	private TextView username;
	private TextView position;
	private TextView flow_count;
	private TextView department;
	private TextView superior;
	private TextView cal_count;
	private TextView meeting_count;
	private TextView email_count;
	private View short_number_layout;
	private TextView workingDirection;
	private View creat_email;
	private View create_scedual;
	private View sendmsg_mobile;
	private String schdualScopeId;
	private View send_bing;
    private View call_mobile;
	private Thread unReadThread;
	private static final String TAG = "WorkCenterMainUserInfo";
    private int UPDATE_UNREAD=100;
	private List<WorkCenterConstctsUnreadBean> unreadList;
	/**
	 * Created with the activity, so messages are handled on the main thread. A message whose obj
	 * is "1" to "4" sets the flow, calendar, meeting or email count from arg1. Any other category
	 * id is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if(msg.what == UPDATE_UNREAD)
			{
				if(msg.obj!=null)
				{
					// obj carries the category id as set in run(), and arg1 carries the parsed
					// count.
					String categoryid = msg.obj.toString();
					if("1".equals(categoryid))
					{
						flow_count.setText(msg.arg1+"");
					}else if("2".equals(categoryid)){
						cal_count.setText(msg.arg1+"");
					}else if("3".equals(categoryid)){
						meeting_count.setText(msg.arg1+"");
					}else if("4".equals(categoryid)){
						email_count.setText(msg.arg1+"");
					}
				}
			}
		}
	};


	/**
	 * unreadList starts empty. initViews adds one entry per enabled category, and run() only
	 * queries what is in the list.
	 */
	public WorkCenterMainUserInfo()
	{
		super();
		schdualScopeId = "";
		unreadList =  new ArrayList<WorkCenterConstctsUnreadBean>(1);
	}
	
	/**
	 * The order matters. initParams must fill mUserinfo and userId before initViews and
	 * getUserinfo read them. Views are wired only when the base class asks for init, and the
	 * method still returns true either way.
	 */
	@Override
	public boolean returnedOnCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		AppClose.setCurrentBg(this);
		mImageLoader = ImageLoader.getInstance(this);
		context = this;
		mUserinfo = new ContactItem();
		setContentView(R.layout.work_center_userinfo);
		initParams();
		boolean requireInit = super.returnedOnCreate(savedInstanceState);
		if (requireInit) {
			initViews();

			// mUserinfo is null when the intent has no ContactItem extra. When the extra is
			// present, its id replaces the "userId" extra.
			if(mUserinfo != null) {
				userId = mUserinfo.id;
			}
			
			// With no id there is no fetch, so the loading layout stays up and the menu stays
			// hidden.
			if(!ActivityUtil.isNull(userId)) {
				getUserinfo();
			}

			registerListener();
		}
		return true;
	}

	/**
	 * Builds the thumbnail address by swapping "client" for "downloadpic" in the server address.
	 * For example, "host/client.do" becomes "host/downloadpic.do?url=<encoded>&thumbnail=1".
	 * replace() swaps every occurrence of "client", not just the first. headerURL arrives already
	 * percent-encoded from getUserinfo.
	 */
	private void downLoadHeadImage(String headerURL, String userName) {
		if (headerURL == null || "".equals(headerURL)) {
			return;
		}
		headerURL = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + headerURL + "&thumbnail=1";
		mImageLoader.DisplayImage(headerURL, mUserIcon, false);
		// The tag is what the icon click reads to open the image viewer. Until a header URL
		// arrives, clicking the icon does nothing.
		mUserIcon.setTag(headerURL);
		mUserIcon.setOnClickListener(this);
		ActivityUtil.refreshUserinfo(userName, userId,mImageLoader,headerURL);
	}

	/**
	 * Makes one blocking request per category, in list order. A missing or non-numeric count
	 * becomes 0. Any exception ends the loop, so later categories keep their old text.
	 */
	@Override
	public void run() {
		try {
			if(unreadList!=null&&!unreadList.isEmpty())
			{
				for(int i=0;i<unreadList.size();i++) {
					String categoryid = unreadList.get(i).getCategoryid();
					JSONObject json = EMobileApplication.mClient.postAndGetJson("run", Constants.serverAdd + "?sessionkey=" + Constants.sessionKey +
                            "&method=getworkcenter&func=getCount&userid=" + mUserinfo.id +
                            "&categoryid=" + categoryid);
					String str = ActivityUtil.getDataFromJson(json, "count");
					int count = NumberUtils.toInt(str, 0);
					Message message = new Message();
					message.arg1 = count;
					message.obj = categoryid;
					message.what = UPDATE_UNREAD;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    private void initViews() {
		// When config is missing from memory, it is read back from "config_dat". If that read
		// fails, the chat entry is hidden.
		if (Constants.config != null && Constants.config.messagecenter){
			findViewById(R.id.send_weixin_layout).setVisibility(View.VISIBLE);
		}else if(Constants.config == null){
			try {
				Constants.config = (Config) ObjectToFile.readObject("config_dat");
				if (Constants.config.messagecenter) {
					findViewById(R.id.send_weixin_layout).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.send_weixin_layout).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				findViewById(R.id.send_weixin_layout).setVisibility(View.GONE);
			}
		}
		if (Constants.config.hideSuperior) {
			findViewById(R.id.superior_layout).setVisibility(View.GONE);
			findViewById(R.id.superior_line).setVisibility(View.GONE);
		}
		//顶部
		if (Color.parseColor("#017afd") != Constants.config.navcolor) {
			findViewById(R.id.top_layout).setBackgroundColor(Constants.config.navcolor);
			findViewById(R.id.user_basic_layout).setBackgroundColor(Constants.config.navcolor);
			setStatusBarColorBg(Constants.config.navcolor);
			findViewById(R.id.head_layout).setBackgroundColor(Constants.config.navcolor);
		} else {
			setStatusBarColorBg(getResources().getColor(R.color.address_bg));
			findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.address_bg));
		}
		//基础功能按钮
		int hasFlow=0,hasCalendar=0,hasMetting=0,hasEmail=0;
		if(EMobileApplication.navItems!=null&&!EMobileApplication.navItems.isEmpty())
		{
			for(int i=0;i<EMobileApplication.navItems.size();i++) {
				String app =  EMobileApplication.navItems.get(i).component;
				if(hasFlow==0&&ActivityUtil.isFlow(app))
					hasFlow=1;
				else if(hasCalendar==0&&"4".equals(app))
					hasCalendar=1;
				else if(hasMetting==0&&"5".equals(app))
					hasMetting=1;
				else if(hasEmail==0&&"13".equals(app))
					hasEmail=1;
			}
			// The add order here (1, 2, 3, 4) is the order run() queries in.
			if(hasFlow!=0)
			{
				unreadList.add(new WorkCenterConstctsUnreadBean("1"));
			}else{
				findViewById(R.id.bottom_flow).setVisibility(View.GONE);
				findViewById(R.id.bottom_flow).setVisibility(View.GONE);
			}
			if(hasCalendar!=0)
			{
				unreadList.add(new WorkCenterConstctsUnreadBean("2"));
			}else{
				findViewById(R.id.bottom_schedule).setVisibility(View.GONE);
				findViewById(R.id.bottom_schedule_line).setVisibility(View.GONE);
			}
			if(hasMetting!=0)
			{
				unreadList.add(new WorkCenterConstctsUnreadBean("3"));
			}else{
				findViewById(R.id.bottom_meeting).setVisibility(View.GONE);
				findViewById(R.id.bottom_meeting_line).setVisibility(View.GONE);
			}
			if(hasEmail!=0)
			{
				unreadList.add(new WorkCenterConstctsUnreadBean("4"));
			}else{
				findViewById(R.id.bottom_email).setVisibility(View.GONE);
				findViewById(R.id.bottom_email_line).setVisibility(View.GONE);
			}
		}



		
        menu = findViewById(R.id.menu);
        menu_pop = findViewById(R.id.menu_pop);

		send_weixin = findViewById(R.id.send_weixin);
		send_weixin.setOnClickListener(this);

		send_bing = findViewById(R.id.send_bing);
		send_bing.setOnClickListener(this);

		creat_email = findViewById(R.id.send_email);
		create_scedual = findViewById(R.id.creat_schedual);
         
    	mUserIcon = (ImageView)findViewById(R.id.userinfo_icon);
    	mLoadingLayout = findViewById(R.id.fullscreen_loading_style);
    	mUserinfoLayout = (RelativeLayout)findViewById(R.id.userinfo_bottom);
        mUITelephone = findViewById(R.id.userinfo_play_telephone);
        mUICellphone = findViewById(R.id.userinfo_play_cellphone);
        mUIUserName = findViewById(R.id.userinfo_user_name_ll);
    	mUIEmail = findViewById(R.id.userinfo_play_email);
    	short_number_layout = findViewById(R.id.short_number_layout);
    	username_zh = (TextView) findViewById(R.id.userinfo_user_name_tv);
    	username = (TextView) findViewById(R.id.userinfo_name);
    	position = (TextView) findViewById(R.id.userinfo_position);
    	flow_count = (TextView) findViewById(R.id.userinfo_subsector);
    	department = (TextView) findViewById(R.id.userinfo_department);
    	superior = (TextView) findViewById(R.id.userinfo_superior);
    	cal_count = (TextView) findViewById(R.id.userinfo_state);
    	meeting_count = (TextView) findViewById(R.id.userinfo_location);
		email_count = (TextView) findViewById(R.id.email_count);
    	telephone = (TextView) findViewById(R.id.userinfo_telephone_no);
    	cellphone = (TextView) findViewById(R.id.userinfo_cellphone_no);
    	short_number = (TextView) findViewById(R.id.short_number);
    	email = (TextView) findViewById(R.id.userinfo_email_no);
		call_mobile = findViewById(R.id.call_mobile);
		sendmsg_mobile = findViewById(R.id.sendmsg_mobile);
		// Always hidden here, though registerListener still gives it a click handler.
		sendmsg_mobile.setVisibility(View.GONE);
    	workingDirection = (TextView) findViewById(R.id.userinfo_working_direction);
        if(!ActivityUtil.hasBing())
        {
        	findViewById(R.id.center).setVisibility(View.GONE);
        }
        
		LinearLayout bottom_weibo = (LinearLayout) findViewById(R.id.bottom_weibo);

		ImageView weibo_line = (ImageView) findViewById(R.id.weibo_line);
		bottom_weibo.setOnClickListener(this);

		if (Constants.config.isShowWeibo) {
			weibo_line.setVisibility(View.VISIBLE);
			bottom_weibo.setVisibility(View.VISIBLE);
		} else {
			weibo_line.setVisibility(View.GONE);
			bottom_weibo.setVisibility(View.GONE);
		}
    }

	/**
	 * mUserinfo comes from the serialized "ContactItem" extra and may be null. The schedule scope
	 * is taken from the nav items. An empty scope hides the create-schedule button in
	 * registerListener.
	 */
	private void initParams() {
		Intent intent = getIntent();
		iconStr = intent.getStringExtra("icon");
		userId = intent.getStringExtra("userId");
		mUserinfo = (ContactItem)intent.getSerializableExtra("ContactItem");
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
	}

	/**
	 * Must run after initViews, because every field used here is looked up there.
	 */
	private void registerListener() {
		creat_email.setOnClickListener(this);
		if(ActivityUtil.isNull(schdualScopeId)){
			findViewById(R.id.creat_schedual_line).setVisibility(View.GONE);
			create_scedual.setVisibility(View.GONE);
		}else{
			create_scedual.setOnClickListener(this);
		}
		mUIEmail.setOnClickListener(this);
		mUICellphone.setOnClickListener(this);
		mUITelephone.setOnClickListener(this);
		short_number_layout.setOnClickListener(this);
		call_mobile.setOnClickListener(this);
		sendmsg_mobile.setOnClickListener(this);
		findViewById(R.id.btn_userinfo_top_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }

    /**
     * The reference is only cleared, not interrupted. The transition is set after super.finish()
     * so the exit slides to the right. onKeyDown and the back button both come through here to get
     * that animation.
     */
    @Override
    public void finish() {
        if (unReadThread != null) {
            unReadThread = null;
        }
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	/**
	 * Only the first map of the result is used. An empty result fails with code "212" and the
	 * parse-failed message. The header URL is percent-encoded so it can sit inside the "url="
	 * query parameter.
	 */
	private void getUserinfo() {
		HRMResourceCache.getFullUserInfos(true, new String[]{userId}).concatMap(new Function<List<Map<String, String>>, Publisher<HrmResource>>() {
			@Override
			public Publisher<HrmResource> apply(List<Map<String, String>> data) throws Exception {
				if (data.isEmpty()) {
					throw new FlowableException("212", getResources().getString(R.string.netowrk_parse_failed));
				} else {
					HrmResource dbUserInfo = JSON.parseObject(JSON.toJSONString(data.get(0)), HrmResource.class);
					if (StringUtils.isNotEmpty(dbUserInfo.getHeaderURL())) {
						dbUserInfo.setHeaderURL(URLEncoder.encode(dbUserInfo.getHeaderURL(), "utf-8"));
					}
					return Flowable.just(dbUserInfo);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<HrmResource>(3L) {
			@Override
			public void onNext(HrmResource hrmResource) {
				showUserDetail(hrmResource);
			}

			@Override
			public void onComplete() {
				// The menu is shown and the unread thread started only after a successful load. On
				// error the menu stays hidden and no counts are fetched. The null check keeps a
				// second completion from starting another thread.
				menu.setVisibility(View.VISIBLE);
				menu.setOnClickListener(WorkCenterMainUserInfo.this);
				if (unReadThread == null) {
					unReadThread = new Thread(WorkCenterMainUserInfo.this);
					unReadThread.start();
				}
			}

			@Override
			public void onError(Throwable t) {
				if (t instanceof Exception) {
					ExceptionWorkAndToast.ExceptionToast(WorkCenterMainUserInfo.this, (Exception) t);
				} else {
					super.onError(t);
				}
			}
		});
	}

	/**
	 * An empty Chinese name or mobile hides its row. The other fields are set even when empty.
	 * mUserinfo is then replaced by the server copy, so the click handlers dial, mail and chat
	 * using the fresh values.
	 */
	private void showUserDetail(HrmResource hrmResource) {
		if (StringUtils.isEmpty(hrmResource.getZhName())) {
			mUIUserName.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(hrmResource.getMobile())) {
			mUICellphone.setVisibility(View.GONE);
		}
		username.setText(hrmResource.getName());
		position.setText(hrmResource.getTitle());
		department.setText(hrmResource.getDepartmentName());
		superior.setText(hrmResource.getManagerName());
		telephone.setText(hrmResource.getTel());
		username_zh.setText(hrmResource.getZhName());
		cellphone.setText(hrmResource.getMobile());
		short_number.setText(hrmResource.getMobilecall());
		email.setText(hrmResource.getEmail());
		workingDirection.setText(hrmResource.getWorkingDirection());

		mLoadingLayout.setVisibility(View.GONE);
		mUserinfoLayout.setVisibility(View.VISIBLE);
		String headerURL = hrmResource.getHeaderURL();
		downLoadHeadImage(headerURL, hrmResource.getName());
		mUserinfo = hrmResource.toContactItem();
	}

	@SuppressWarnings("deprecation")
	//写入手机通讯录
	private boolean doInsertIntoContact(Activity context, ContactItem userinfo){
		try {
			String packerageMsg = EMobileApplication.mApplication.getString(R.string.no_address_permission);
			if(!ActivityUtil.hasPermission(context, Manifest.permission.WRITE_CONTACTS, packerageMsg)){  // 如果没有相关权限
				return false;
			}
			ContentValues values = new ContentValues();
			Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			
			//拼接信息
			String name = userinfo.lastname;
			String mobilePhoneNumber = userinfo.mobile;
			String workPhoneNumber = userinfo.telephone;
			String workEmail = userinfo.email;
			
			if (name != null) {
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				
				//判断英文名

				int sub = name.length() / 2;
				String first = name;
				String second = name;
				if(!checkEnglishName(name))
				{
					second = name.substring(sub);
					first = name.substring(0, sub);
				}
				values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
				values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, second);
				values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, first);
				
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (mobilePhoneNumber != null) {
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, mobilePhoneNumber);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (workPhoneNumber != null) {
				values.clear();
				values.put(Phone.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, workPhoneNumber);
				values.put(Phone.TYPE, Phone.TYPE_WORK);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			if (workEmail != null) {
				values.clear();
				values.put(Email.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, workEmail);
				values.put(Email.TYPE, Email.TYPE_WORK);
				context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns true only if every character is an ASCII letter. A space, hyphen or accented letter
	 * makes it false. An empty string returns true.
	 */
	private static boolean checkEnglishName(String str)
	{
		boolean bRet = true;
		char[] s = str.toCharArray();
		for(int i=0;i<s.length;i++)
		{
			if(!("".equals(s[i]+"")) && !( ((s[i]>='a') && (s[i]<='z')) || ((s[i]>='A') && (s[i]<='Z')) ))
			{
				bRet = false;	
				break;
			}
		}
		return bRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For chat and task ("bing") actions, a masterId that parses to a positive int is used as the
	 * target instead of the user's own id. NumberUtils.toInt gives 0 for null or non-numeric text,
	 * which falls back to the user id.
	 */
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
			case R.id.menu:
				showCreatePop();
				break;
			case R.id.creat_schedual:
				if(mUserinfo!=null&&!StringUtil.isEmpty(mUserinfo.id))
				{
					Intent intent = new Intent(WorkCenterMainUserInfo.this, AddCalActivity.class);
					CalInfo calInfo = new CalInfo();
					calInfo.setTouser(mUserinfo.id);

					intent.putExtra("calInfo", calInfo);
					intent.putExtra("scopeid", schdualScopeId);
					intent.putExtra("isAdd", true);
					intent.putExtra("title", getString(R.string.create_schedule));
					intent.putExtra("shouldAddRelaodData", true);
					WorkCenterMainUserInfo.this.startActivity(intent);
				}
				break;
			case R.id.send_weixin:
				if(mUserinfo!=null&&!StringUtil.isEmpty(mUserinfo.id)) {
					String masterId = mUserinfo.masterId;
					boolean isOpenfireModule = false;
					// With the Openfire module on, the online status of the same target id is
					// requested before the chat opens. Failures are only printed and do not block
					// the chat.
					if (Constants.config != null && Constants.config.isOpenfireModule) {
						isOpenfireModule = true;
					}
					if (isOpenfireModule) {
						try{
							List<String> userIds = new ArrayList<String>(1);
							if (StringUtil.isNotEmpty(masterId) && NumberUtils.toInt(masterId) >0) {
								userIds.add(masterId);
							} else {
								userIds.add(mUserinfo.id);
							}
							ActivityUtil.getUserOnlineStatus(userIds);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}

					if(StringUtil.isNotEmpty(masterId) && NumberUtils.toInt(masterId)>0) {
						// The master account's display name comes from the local database, not
						// from this profile.
						String masterName = SQLTransaction.getInstance().queryNameByID(masterId);
						ActivityUtil.openSingleChat(this, masterId,masterName);
					} else {
						ActivityUtil.openSingleChat(this, mUserinfo.id,mUserinfo.lastname);
					}
				}
				break;
			case R.id.send_email:
			// The top email button and the email row share one handler. Both need a non-empty
			// email and an app that can take a mailto intent.
			case R.id.userinfo_play_email:
				if (mUserinfo.email == null || mUserinfo.email.equals(""))
				{
					DisplayToast(context.getResources().getString(R.string.no_email));
				}
				else
				{
					Uri uri = Uri.parse("mailto:"+mUserinfo.email);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					if (ActivityUtil.isExistIntentCanResponse(intent, context))
						startActivity(intent);
				}
				break;
			// The short number is dialled as-is. An empty value reuses the no-cellphone message.
			case R.id.short_number_layout:
				if (mUserinfo.mobilecall == null || mUserinfo.mobilecall.equals(""))
				{
					DisplayToast(context.getResources().getString(R.string.no_cellphone));
				}
				else
				{
					Uri uri = Uri.parse("tel:"+mUserinfo.mobilecall);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					if (ActivityUtil.isExistIntentCanResponse(intent, context))
						startActivity(intent);
				}
				break;
			// The user picks between dialling and texting the mobile. Each choice checks that some
			// app can handle the intent before starting it.
			case R.id.userinfo_play_cellphone:
				if (mUserinfo.mobile == null || mUserinfo.mobile.equals("")) {
					DisplayToast(context.getResources().getString(R.string.no_cellphone));
				}else {
					AlertDialog alertDialog = new AlertDialog(context).builder();
					alertDialog.setTitle(context.getResources().getString(R.string.choose_tel_or_sms));
					alertDialog.setMsg(mUserinfo.mobile);
					alertDialog.setPositiveButton(context.getResources().getString(R.string.tel_to), new OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("tel:" + mUserinfo.mobile);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							if (ActivityUtil.isExistIntentCanResponse(intent, context))
								startActivity(intent);
						}
					});
					alertDialog.setNegativeButton(context.getResources().getString(R.string.sms_to), new OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("smsto:" + mUserinfo.mobile);
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							if(ActivityUtil.isExistIntentCanResponse(intent, context))
								startActivity(intent);
						}
					});
					alertDialog.show();
				}
				break;
			case R.id.userinfo_play_telephone:
				if (mUserinfo.telephone == null || mUserinfo.telephone.equals("")) {
					DisplayToast(context.getResources().getString(R.string.no_telephone));
				} else {
					Uri uri = Uri.parse("tel:" + mUserinfo.telephone);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					if (ActivityUtil.isExistIntentCanResponse(intent, context))
						startActivity(intent);
				}
				break;
			case R.id.userinfo_icon:
				if(arg0.getTag()!= null) {
					ArrayList<Parcelable> photoList = new ArrayList<Parcelable>();
					ImageMessage imageMessage = new ImageMessage();
					imageMessage.setRemoteUri(Uri.parse(arg0.getTag().toString()));
					photoList.add(imageMessage);
					Intent intent = new Intent(WorkCenterMainUserInfo.this, ImagePagerActivity.class);
					intent.putParcelableArrayListExtra("image_messages",photoList);
					startActivity(intent);
				}
				break;
			case R.id.send_bing:
				if(mUserinfo!=null&&!StringUtil.isEmpty(mUserinfo.id)) {
					String masterId = mUserinfo.masterId;
					Intent intent = new Intent(context,AddDingWorkActivity.class);
					intent.putExtra("isFromCreate", true);
					if(StringUtil.isNotEmpty(masterId) && NumberUtils.toInt(masterId)>0) {
						intent.putExtra("People_Card_Bing", masterId);
					} else {
						intent.putExtra("People_Card_Bing", mUserinfo.id);
					}
					startActivity(intent);
				}
				break;
			case R.id.bottom_weibo:
				Intent intent2 = new Intent(this, WebViewActivity.class);
				// The blog page sits beside client.do, so "/client.do" is stripped from the server
				// address and the page path is appended with this screen's userId.
				intent2.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/mobilemode/apps/blog_view/view.jsp?userid=" + userId);
				startActivity(intent2);
				break;
			case R.id.call_mobile:
				callPrivacyPhoneNum();
				break;
			case R.id.sendmsg_mobile:
				if (mUserinfo.mobile == null || mUserinfo.mobile.equals(""))
				{
					DisplayToast(context.getResources().getString(R.string.no_cellphone));
				}
				else
				{
					Uri uri = Uri.parse("smsto:"+mUserinfo.mobile);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					if (ActivityUtil.isExistIntentCanResponse(intent, context))
						startActivity(intent);
				}
				break;
		}
	}

	/**
	 * The popup is built once and reused. Its height is one item, or two when the business-card
	 * entry is shown, plus the arrow height. The item positions in the click listener follow the
	 * same config test as MenuAdapter, so the two must change together.
	 */
	private void showCreatePop()
	{
		if(createPop == null)
		{
			View view = View.inflate(this,R.layout.create_layout,null);
			view.findViewById(R.id.triangview).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.triangview_right).setVisibility(View.VISIBLE);
			ListView button = (ListView)view.findViewById(R.id.listview);
			int height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
			if (Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton)
				height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * 2;
			else
				height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);

			height += getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
			button.setAdapter(new MenuAdapter());
			
			int width = getResources().getDimensionPixelSize(R.dimen.address_pop_width);
			createPop = new PopupWindow(view, width, height, true);
			createPop.setOutsideTouchable(false);
			createPop.setBackgroundDrawable(new BitmapDrawable());
			button.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With both flags set, position 0 sends the card and position 1 saves to the
					// phone. Otherwise the single item saves to the phone.
					if (Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton) {
						switch (position) {
							case 0:
								Intent intent = new Intent(context, ResendListActivity.class);
								intent.putExtra("userInfoCard", mUserinfo);
								startActivity(intent);
								break;
							case 1:
								if(doInsertIntoContact(context,mUserinfo)){
									DisplayToast(getString(R.string.save_contact_to_local_success));
								}else{
									DisplayToast(getString(R.string.save_contact_to_local_failure));
								}
								break;
							default:
								break;
						}
					}else{
						if(doInsertIntoContact(context,mUserinfo)){
							DisplayToast(getString(R.string.save_contact_to_local_success));
						}else{
							DisplayToast(getString(R.string.save_contact_to_local_failure));
						}
					}

					createPop.dismiss();
				}
			});
		}

		// Negative offsets shift the popup left by the head width and up by the indicator size, so
		// it lines up with menu_pop.
		int indicator = getResources().getDimensionPixelSize(R.dimen.indicator);
		int headwidth = getResources().getDimensionPixelSize(R.dimen.work_list_head_height);
		int xOff = -headwidth;
		int yOff = -indicator;
		
		createPop.showAsDropDown(menu_pop, xOff, yOff);
	}
	
	/**
	 * Lists "send business card" only when the message centre and bottom message button are both
	 * on. "Save to phone" is always last.
	 */
	public class MenuAdapter extends BaseAdapter
	{
		private List<String> datas;
		
		public MenuAdapter()
		{
			datas = new ArrayList<String>();
			if (Constants.config != null && Constants.config.messagecenter && Constants.config.hasbottomMessageButton)
				datas.add(getString(R.string.send_business_card));
			datas.add(getString(R.string.save_to_mobile));			
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null)
			{
				convertView = View.inflate(WorkCenterMainUserInfo.this, R.layout.create_list_item, null);
				holder = new Holder();
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.text = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else
			{
				holder = (Holder)convertView.getTag();
			}
			holder.text.setText(datas.get(position));
			// Icons are chosen by position, not by item text.
			switch (position) {
				case 0:
					holder.image.setImageResource(R.drawable.send_card);
					break;
				case 1:
					holder.image.setImageResource(R.drawable.import_to_phone);
					break;
				default:
					break;
			}
			return convertView;
		}
		class Holder
		{
			ImageView image;
			TextView text;
		}
	}

	/**
	 * @description 用户拨打隐私保护电话时，先获取隐私号码，然后拨打
	 */
	private void callPrivacyPhoneNum() {
		EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<String>() {

					@Override
					public String call() throws Exception {
						return getPrivacyPhone();
					}
				}, new Callback<String>() {
					@Override
					public void onCallback(String privacyPhone) {
						if(privacyPhone != null && !privacyPhone.equals("")){
							Uri uri = Uri.parse("tel:" + privacyPhone);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							if (ActivityUtil.isExistIntentCanResponse(intent, context))
								startActivity(intent);
						} else {
							DisplayToast(context.getResources().getString(R.string.no_cellphone));
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception exception) {
						DisplayToast(context.getResources().getString(R.string.no_cellphone));
					}
				}
		);
	}

	/**
	 * The network call sits outside the try, so its exceptions reach the caller unchanged.
	 * Failures reading the response are logged and rethrown as a plain Exception. A missing
	 * relationNum gives "".
	 */
	public String getPrivacyPhone() throws Exception {
		JSONObject resObj;
		String relationNum = "";
		String hostAddr = Constants.serverAdd;
		resObj = EMobileApplication.mClient.getAndGetJson(hostAddr.replace("/client.do", "") +
				"/mobile/plugin/lucky/privacyphone/GetPrivacyPhoneNum.jsp" + "?userid=" + this.userId);
		try {
			LogUtil.d(TAG, "getPrivacyPhone,responseJson=" + resObj.toString());
			JSONObject dataObj = resObj.getJSONObject("data");
			if(dataObj != null) {
				relationNum = ActivityUtil.getDataFromJson(dataObj, "relationNum");
			}
			return relationNum;
		} catch (Exception e) {
			LogUtil.e(TAG, "getPrivacyPhone,Exception=" + e.toString());
			throw new Exception("隐私拨号失败");
		}
	}
}

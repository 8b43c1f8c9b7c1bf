/*
 * Shows the signed-in user's profile card (name, job title, department, avatar), opens other
 * screens from its menu rows, and keeps a check-in row in step with SignHelper. The check-in state
 * is stored in the "signPreference" file under a per-server, per-user key, so the row can be
 * restored before the helper answers. The avatar is changed in four steps: the picker opens the
 * gallery or camera, onActivityResult hands the image to the crop screen, and setPicToView puts
 * the result into the shared Bimp.selectedMap and calls uploadPhoto. uploadPhoto sends the file,
 * then updates preferences, Constants, the local database, the image memory cache and the RongIM
 * user cache. Much of the state is shared statics: Constants.config, Constants.contactItem,
 * EMobileApplication.mPref and Bimp.selectedMap.
 */
package com.valberen.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxingdemo.QrCodeScanActivity;

import com.calvivik.view.AcountSettingActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.cache.MemoryCache;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MsgCollectionActivity;
import com.calvivik.view.MyQrCodeActivity;
import com.calvivik.view.ProfileDetailsActivity;
import com.calvivik.view.R;
import com.calvivik.view.RegistrationActivity;
import com.calvivik.view.WorkCenterChangeAccountActivity;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.WorkCenterQRScanActvitiy;
import com.calvivik.view.WorkCenterSettingActivity;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.bean.WorkCenterConstctsUnreadBean;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.ScanUtils;
import com.calvivik.view.util.SignHelper;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.RoundImageView;
import com.lorsalin.module.crash_module.module.CrashActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so run() can be handed to a worker thread to fetch unread counts,
 * OnClickListener to serve every menu row, and SignFinsihListener to receive SignHelper's
 * callbacks.
 */
public class MyFragment extends BaseFragment implements Runnable,
		View.OnClickListener, SignHelper.SignFinsihListener {
	/**
	 * Opened lazily; holds one boolean per server-and-user key recording whether the check-in row
	 * was last shown as signed.
	 */
	private SharedPreferences sharedPreferences;
	private TextView user_name, office, department;
	private ImageView user_head;
	private RoundImageView user_head_bg;

	//文件
	private TextView percenter_text;
	private TextView sign;
	//流程
	private RelativeLayout flow_layout;
	//日程
	private RelativeLayout cal_layout;
	//会议
	private RelativeLayout meeting_layout;
	//邮件
	private RelativeLayout email_layout;
	/**
	 * The root view is kept after the first inflation so onCreateView can hand back the same tree
	 * when the fragment's view is created again.
	 */
	private View view, person_layout;
	private View my_collection ,  my_publish , crash_layout;
	private View state_layout ,zhucong_setting;
	private View setting_layout;
	private View scan_layout;
	private View account_change;
	private View offset_top;


	/**
	 * Request codes must stay distinct from the literal ones used elsewhere (3 for crop, 999 for
	 * sign, 3333 for the QR page), because onActivityResult tells results apart only by code.
	 */
	private final int UPDATE_UNREAD = 100;
	private final int SELECT_FROM_CAMERA = 1;
	private final int SELECT_FROM_GALLERY = 2;
	private int progress = 0;
	/**
	 * Holds the current upload so a newer one can cancel it.
	 */
	private AsyncTask<Void, Void, Object> uploadTask;
	/**
	 * Output file requested from the crop screen; setPicToView reads it back when the crop result
	 * carries neither extras nor a data string.
	 */
	private Uri userImageUri;
	/**
	 * Cache key of the avatar address from before the first upload; it is built once, and every
	 * later upload overwrites the memory-cache entry under this same key.
	 */
	private String firstHeadUrl;
	/**
	 * Read by run(); it starts empty, so run() sends no request until categories are added.
	 */
	private List<WorkCenterConstctsUnreadBean> unreadList = new ArrayList<WorkCenterConstctsUnreadBean>(1);


	private SignHelper signHelper;
	/**
	 * Starts true; it is narrowed by the showaccountswitch config when a helper is created and
	 * cleared by showAccountChange, and once false it never turns true again.
	 */
	private boolean shouldRequestAcount = true;

	public static final BaseFragment newInstance() {
		BaseFragment fragment = new MyFragment();
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A View can have only one parent, so the cached tree is detached from its old container
		// first; adding it again while still attached throws IllegalStateException.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;
		}
		// Inflated with a null root, so no parent layout params are applied here; initView runs
		// only on this first inflation.
		view = inflater.inflate(R.layout.my_fragment_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// object comes from BaseFragment; when it is a View it is hidden but still takes its space
		// in the layout.
		if(object!=null  && object instanceof View){
			((View) object).setVisibility(View.INVISIBLE);
		}
	}

	private void initView(View view) {
		crash_layout =  view.findViewById(R.id.crash_layout);
		// The crash row starts hidden, but its listener is still set so it works if something
		// makes it visible.
		crash_layout.setVisibility(View.GONE);
		crash_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CrashActivity.class));
			}
		});
		offset_top=view.findViewById(R.id.offset_top);
		person_layout = view.findViewById(R.id.person_layout);
		if(Constants.config!=null){
			// The configured navigation color replaces the layout colors only when it differs from
			// the color parsed here; with no config the layout keeps its own colors.
			if( Color.parseColor("#017afd") != Constants.config.navcolor){
				offset_top.setBackgroundColor(Constants.config.navcolor);
				person_layout.setBackgroundColor(Constants.config.navcolor);
			}
		}
		person_layout.setOnClickListener(this);
		view.findViewById(R.id.person_card_image).setOnClickListener(this);
		account_change = view.findViewById(R.id.account_change);
		account_change.setOnClickListener(this);
		//个人头像
		user_head = (ImageView) view.findViewById(R.id.user_head);
		user_head_bg = (RoundImageView) view.findViewById(R.id.user_head_background);

		user_head.setOnClickListener(this);
		String head_url = EMobileApplication.mPref.getString("userHeadpic", "");
		if (!ActivityUtil.isNull(head_url)) {
			String headPicUrl = head_url ;
			// An address that does not start with "http" is taken as relative to the server: with
			// server "S/client.do" and stored path "/pic/a.jpg" the result is "S/pic/a.jpg". An
			// empty stored value leaves the layout's default image.
			if (!head_url.startsWith("http")) {
				headPicUrl = Constants.serverAdd.replace("/client.do", "") + head_url;
			}
			ImageLoader.getInstance(activity).DisplayImage(headPicUrl,
					user_head, false);
		}

		//人员名 部门岗位
		user_name = (TextView) view.findViewById(io.rong.imkit.R.id.user_name);
		office = (TextView) view.findViewById(R.id.office);
		department = (TextView) view.findViewById(R.id.department);
		if (Constants.contactItem != null) {
			user_name.setText(Constants.contactItem.lastname);
			office.setText(Constants.contactItem.jobtitle);
			// When both parts are present the text is "subcom/dept"; otherwise the two values are
			// joined with no separator.
			if (StringUtil.isNotEmpty(Constants.contactItem.subcom) && StringUtil.isNotEmpty(Constants.contactItem.dept)) {
				department.setText(Constants.contactItem.subcom + "/" + Constants.contactItem.dept);
			}else
				department.setText(Constants.contactItem.subcom + Constants.contactItem.dept);
		}
		sign = (TextView) view.findViewById(R.id.sign);
		// Alpha 78 out of 255 makes the button background about 30% opaque.
		sign.getBackground().setAlpha(78);
		sign.setOnClickListener(this);
		//业务按钮
		percenter_text = (TextView) view.findViewById(R.id.percenter_text);
		view.findViewById(R.id.view_my_attion);

		my_collection = view.findViewById(R.id.my_collection);
		state_layout =  view.findViewById(R.id.state_layout);
		// The collection row gets a click listener only when the favourite config enables it.
		if(Constants.config!=null && Constants.config.favourite){
			my_collection.setVisibility(View.VISIBLE);
			my_collection.setOnClickListener(this);
		}else
			my_collection.setVisibility(View.GONE);
		my_publish = view.findViewById(R.id.my_publish);
		my_publish.setOnClickListener(this);
		zhucong_setting = view.findViewById(R.id.zhucong_setting);
		zhucong_setting.setOnClickListener(this);
		setting_layout = view.findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(this);
		scan_layout = view.findViewById(R.id.scan_layout);
		scan_layout.setOnClickListener(this);


		setStateLayoutWidth(flow_layout);
		setStateLayoutWidth(cal_layout);
		setStateLayoutWidth(meeting_layout);
		setStateLayoutWidth(email_layout);
		// The preferences are opened here only once. A stored true shows the check-in row at once;
		// a stored false leaves the row in the layout's initial state until SignHelper reports.
		if(sharedPreferences==null && getActivity()!=null){
			sharedPreferences = getActivity().getSharedPreferences("signPreference", Activity.MODE_PRIVATE);
			boolean isSigned=sharedPreferences.getBoolean(ActivityUtil.getServerAndUserString(), false);
			if(isSigned){
				setSignEnableCheckin(true);
			}
		}



	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.person_card_image:
				startActivity(new Intent(activity,  MyQrCodeActivity.class));
				break;
			case R.id.person_layout:
				startActivity(new Intent(activity, ProfileDetailsActivity.class));
				break;
			
			case R.id.my_collection:
				startActivity(new Intent(activity, MsgCollectionActivity.class));
				break;
			
			case R.id.setting_layout:
				startActivity(new Intent(activity, WorkCenterSettingActivity.class));
				break;
			case R.id.scan_layout:
				// If camera permission is not granted, the click ends here.
				if (!ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission)))
						break;

				String model = Build.MODEL;
				// For the two listed device models, scanning is left to ScanUtils.isApkExits.
				// Other models start QrCodeScanActivity, whose result comes back to
				// onActivityResult under REQUEST_CODE_SCAN.
				if (model.equals("MHA-AL00")) {
					ScanUtils.isApkExits(getActivity());
				} else if (model.equals("LON-AL00")) {
					ScanUtils.isApkExits(getActivity());
				} else {
					startActivityForResult(
							new Intent(activity, QrCodeScanActivity.class),
							ScanUtils.REQUEST_CODE_SCAN);
				}
				break;
			case R.id.user_head:
				// When editavatar is "1", tapping the avatar starts the replace-photo flow;
				// otherwise it opens the user's info page, which needs a loaded contact with an
				// id.
				if ("1".equals(Constants.config.editavatar)) {
					createPhotoSelectPop();
				} else {
					if(Constants.contactItem != null && !ActivityUtil.isNull(Constants.contactItem.id)){
						Intent intent = new Intent();
						intent.putExtra("ContactItem", Constants.contactItem);
						intent.putExtra("userId", Constants.contactItem.id);
						intent.putExtra("title", Constants.contactItem.lastname);
						intent.setClass(activity, WorkCenterMainUserInfo.class);
						startActivity(intent);
					}else{
						ActivityUtil.DisplayToast(activity, "还没有连接上服务端,请稍候");
					}
				}
				break;
			case R.id.sign:	{
					// Coarse location is checked only after fine location is granted. The
					// registration screen opens whatever the outcome, with the button's current
					// text as its title, under request code 999.
					boolean LocationAllowed = ActivityUtil.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, EMobileApplication.mApplication.getString(R.string.no_location_permission));
					if (LocationAllowed) ActivityUtil.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, EMobileApplication.mApplication.getString(R.string.no_location_permission));
					Intent intent = new Intent(activity, RegistrationActivity.class);
					intent.putExtra("isForSign", true);
					intent.putExtra("title", sign.getText().toString());
					startActivityForResult(intent, 999);
				}
				break;
			case R.id.zhucong_setting:
				// 显示新版帐号切换
				if(Constants.config.moreaccount){
					Intent intent = new Intent(activity,
							AcountSettingActivity.class);
					startActivity(intent);
				}else{
					// 显示老版本的帐号切换
					Intent intent = new Intent(activity,
							WorkCenterChangeAccountActivity.class);
					startActivity(intent);
				}
				break;
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanner returns its decoded text in the intent's action string, which is passed on
		// as the "qr" extra.
		if (requestCode == ScanUtils.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
			Intent startScan = new Intent(activity, WorkCenterQRScanActvitiy.class);
			String text = data.getAction();
			startScan.putExtra("qr", text);
			startScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(startScan, 3333);
		}
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_CAMERA){
			File temp = new File(Environment.getExternalStorageDirectory(), "user_icon.jpg");
			if (Build.VERSION.SDK_INT >= 24) {
				startPhotoZoom(FileProvider.getUriForFile(activity, "com.calvivik.view.fileProvider", temp));
			} else startPhotoZoom(Uri.fromFile(temp));
		}

		// The gallery returns the picked image's content URI as the intent data.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_FROM_GALLERY) {
			startPhotoZoom(data.getData());
		}

		// Code 3 is the crop result from startPhotoZoom, the last step before upload.
		if (resultCode == Activity.RESULT_OK && requestCode == 3)
			setPicToView(data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void run() {
		// Runs off the UI thread and makes one blocking request per category. Each reply is posted
		// as UPDATE_UNREAD, with the count text in obj and the list size in arg2. The first
		// exception stops the loop for the remaining categories.
		try {
			if(unreadList!=null && !unreadList.isEmpty()){
				for (int i = 0; i < unreadList.size(); i++) {
					String categoryID = unreadList.get(i).getCategoryid();
					String path = Constants.serverAdd + "?sessionkey="
							+ Constants.sessionKey + "&method=getworkcenter&func=getCount&userid="
							+Constants.contactItem.id
							+"&categoryid="+categoryID;
					String content = ActivityUtil.getDataFromJson(EMobileApplication.mClient.postAndGetJson(getClass().getSimpleName()+"run", path), "count");
					Message msg = new Message();
					// A non-numeric id becomes 0: "12" gives 12, "abc" gives 0.
					msg.arg1 = NumberUtils.toInt(categoryID, 0);
					msg.obj = content;
					msg.what = UPDATE_UNREAD;
					msg.arg2 = unreadList.size();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onNewResume() {
		try {
			// A helper that reported an exception is discarded so a fresh one is built. A helper
			// is created only when none exists, and each new one asks for the sign state once. The
			// sign callbacks destroy the helper, so the next resume asks again.
			if(signHelper!=null && signHelper.hasException){

				destoryLockHelper();
			}
			if (signHelper == null) {
				signHelper = new SignHelper(activity, this);
				if(shouldRequestAcount  && Constants.config !=null)
					shouldRequestAcount= "1".equals(Constants.config.showaccountswitch);
				signHelper.shouldRequestAcount=shouldRequestAcount;
				signHelper.requestSignState ();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The flag is set by a successful upload and cleared here, so the stored file is decoded
		// once per upload. A missing file decodes to null, which clears the image.
		if(EMobileApplication.mPref.getBoolean("shouldUpdeRecent", false)){
			String path = EMobileApplication.mPref.getString("headfileurl", null);
			if(path!=null){
				try {
					user_head.setImageBitmap(BitmapFactory.decodeFile(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", false).commit();
		}
	}
	private void setStateLayoutWidth(RelativeLayout Layout) {
		if(Layout!=null && Layout.getLayoutParams()!=null){
			DisplayMetrics dm = ActivityUtil.getDisplayMetrics(activity);
			// Each layout gets a quarter of the screen width: a 1080 px wide screen gives 270 px.
			// A null layout, or one without layout params, is left unchanged.
			int width = dm.widthPixels / 4;
			Layout.getLayoutParams().width = width;
		}
	}
	@Override
	public void onDestroy() {

		// The helper is released before the superclass tears down.
		destoryLockHelper();
		super.onDestroy();
	}

	private void destoryLockHelper() {
		// After the first call the field is null, so a second call does nothing.
		if (signHelper != null) {
			signHelper.destory();
			signHelper = null;
		}
	}
	private void createPhotoSelectPop() {
		IosDialog dialog = new IosDialog(activity);
		final List<SheetItem> items = new ArrayList<SheetItem>();
		// The third constructor argument is the value passed back as "which" in onClickItem.
		SheetItem item1 = new SheetItem(getString(R.string.select_from_album), null, 1);
		SheetItem item2 = new SheetItem(getString(R.string.taking_pictures), null, 2);
		items.add(item1);
		items.add(item2);
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				if (which == 1) {
					// 选择图片，处理逻辑
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, SELECT_FROM_GALLERY);
				}else if (which == 2) {
					// 照相
					boolean cameraAllowed = ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, EMobileApplication.mApplication
							.getString(R.string.no_cammer_permission));
					if(!cameraAllowed)	return;
					// The same fixed file name is read back in onActivityResult's camera branch.
					File temp = new File(Environment.getExternalStorageDirectory(), "user_icon.jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (Build.VERSION.SDK_INT >= 24)
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.calvivik.view.fileProvider", temp));
					else intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
					startActivityForResult(intent, SELECT_FROM_CAMERA);
				}
			}
		});
		dialog.show();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 150x150 JPEG. The result is both returned inline
		// ("return-data") and written to small.jpg on external storage. From API 24, read and
		// write access to the source URI is granted to the cropper.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		userImageUri = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, userImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}
	/**
	 * Returns a photo folder and creates it if absent: it is under external storage when the card
	 * is mounted, otherwise under the app's files directory.
	 */
	private String getFilePath() {
		String filePath = null;

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			filePath = Environment.getExternalStorageDirectory().toString();
		}

		if (filePath == null) {
			filePath = activity.getFilesDir().getPath() + "data/blog/photo";
			new File(filePath).mkdirs(); // 如果sd卡不存在，直接获取系统的存储路径
			return filePath;
		}
		filePath = filePath
				+ "/Android/data/com.calvivik.view/blog/photo";
		new File(filePath).mkdirs(); // 如果文件不存在，创建文件夹

		return filePath;
	}
	/**
	 * Tries three sources in order: a bitmap in the extras, which is resized into a new time-named
	 * file; then the data string, taken as a file path; then the userImageUri crop output.
	 * Whichever succeeds first is put into Bimp.selectedMap and uploaded.
	 */
	private void setPicToView(Intent data) {
		Bitmap bitmap = null;
		String path = null;
		if (data != null) {
			Bundle extras = data.getExtras();
			path = data.getDataString();
			if (extras != null) {
				bitmap = extras.getParcelable("data"); // 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
				File file = new File(getFilePath());
				if (!file.exists()) {
					file.mkdirs();
				}
				// The current time in milliseconds gives each saved copy a distinct name.
				path = ActivityUtil.resizePic(bitmap, new File(getFilePath(), System.currentTimeMillis() + ".jpg").getAbsolutePath());

				Bimp.selectedMap.put(path, bitmap);
				uploadPhoto();
				return;
			}
			if (!TextUtils.isEmpty(path)) {
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, so a 2000x1500 image
				// loads as 1000x750 with a quarter of the pixels.
				options.inSampleSize=2;
				path = path.replace("file://", "");
				bitmap = BitmapFactory.decodeFile(path,options);
				Bimp.selectedMap.put(path, bitmap);
				uploadPhoto();
				return;
			}
		}
		// Reached when the result intent is null or carries neither extras nor a data string.
		if(userImageUri!=null){
			try {
				bitmap = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(userImageUri));
				if(bitmap!=null){
					path = ActivityUtil.resizePic(bitmap, new File(getFilePath(), System.currentTimeMillis() + ".jpg").getAbsolutePath());
					Bimp.selectedMap.put(path, bitmap);
					uploadPhoto();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();

			}
		}
	}
	/**
	 * uploadPhoto sends the newest entry of Bimp.selectedMap (the picture just picked) and empties
	 * the map whatever the outcome, so a picture that failed is not sent again with the next one.
	 * A running upload is cancelled before a new one starts.
	 */
	private void uploadPhoto() {
		((BaseActivity) activity).showProgrssDialog(null, getResources().getString(R.string.doc_net_request));
		if (uploadTask != null) {
			uploadTask.cancel(true);
			uploadTask = null;
		}
		uploadTask = new AsyncTask<Void, Void, Object>() {
			// Set in doInBackground and read in onPostExecute to show the new picture; AsyncTask
			// runs onPostExecute only after doInBackground returns.
			String filePath;

			@Override
			protected Object doInBackground(Void... voids) {
				String uploadkey = null;
				Iterator<Map.Entry<String, Bitmap>> itr = Bimp.selectedMap
						.entrySet().iterator(); // 得到上传图片对象与uploadkey的映射关系
				Map.Entry<String, Bitmap> mapEntry = null;
				EMobileHttpClient httpClient = EMobileApplication.mClient;
				JSONObject jsonImgObj;
				String headFileName = null;
				while (itr.hasNext()) {
					mapEntry = itr.next();
				}
				Bimp.selectedMap.clear();
				if (mapEntry != null) {
					filePath = mapEntry.getKey();
					// Takes the text after the last slash, so "/a/b/123.jpg" gives "123.jpg". A
					// successful upload then replaces it with the server's fileName.
					headFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					String tempKey = StringUtil.getUid();
					String fileUploadPath = Constants.serverAdd + "?sessionkey="
							+ Constants.sessionKey;
					Map<String, String> fileParams = new HashMap<String, String>();
					fileParams.put("uploadFileName", filePath);
					fileParams.put("uploadContentType", "image/jpg");
					fileParams.put("uploadKey", tempKey);
					fileParams.put("method", "upload");
					File file = new File(filePath);
					// Files over 1 MiB (1048576 bytes) are re-encoded from the in-memory bitmap as
					// JPEG at quality 90 into "<name>.JPEG"; saveBitmap returns null if writing
					// fails.
					if(file.length() > 1048576){
						file = saveBitmap(mapEntry.getValue(), headFileName);
					}
					try {
						// The reply must hold an "upload" array whose first object has "uploadKey"
						// and "fileName". Any missing part throws, and the task returns "1#".
						JSONObject object = httpClient.uploadMediaFile(fileUploadPath, fileParams, file);
						JSONArray jsonArray = object.getJSONArray("upload");
						jsonImgObj = jsonArray.getJSONObject(0);
						uploadkey = jsonImgObj.getString("uploadKey");
						headFileName = jsonImgObj.getString("fileName");
					} catch (Exception e) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, getString(R.string.failed_to_get_data_form_server),
										Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						return "1#";
					}
				}
				// With an empty map, mapEntry stays null, the upload is skipped, and
				// sendPhotoRequest is called with null name and key.
				try{
					JSONObject result = EMobileHttpClientData.sendPhotoRequest(Constants.contactItem.id,headFileName,uploadkey);
					if (result == null) return "3#";
					String headpic = JSonUtil.getString(result, "imgurl");
					// Replacing "client" with "downloadpic" in the server address turns
					// "S/client.do" into "S/downloadpic.do?url=OLD&thumbnail=1&userid=ID".
					if(firstHeadUrl==null){
						String oldHeadpic = EMobileApplication.mPref.getString("userHeadpic", "");
						firstHeadUrl = Constants.serverAdd.replace("client", "downloadpic")
								+ "?url=" +oldHeadpic + "&thumbnail=1"+"&userid="+Constants.contactItem.id;
					}
					String newHeadUrl = Constants.serverAdd.replace("client", "downloadpic")
							+ "?url=" + headpic + "&thumbnail=1";
					// The new picture path is written to preferences, Constants and the contacts
					// table so other screens and later launches use it.
					EMobileApplication.mPref.edit().putString("userHeadpic", headpic).commit();
					Constants.headpic = headpic;
					SQLTransaction.getInstance().updataFaceImgByID(Constants.contactItem.id, headpic);
					String sucess = JSonUtil.getString(result,"message");
					ImageLoader.getInstance(activity).getFileCache();
					MemoryCache cache = ImageLoader.getInstance(activity).getMemoryCache();
					if (cache != null){
						// Stores the freshly fetched bitmap under the old address key, so views
						// that look up the previous URL in the memory cache get the new picture.
						cache.put(firstHeadUrl, ImageLoader.getInstance(activity).getBitmap(newHeadUrl, false));
					}
					// The server's message is returned as the result; onPostExecute treats exactly
					// "1" as success.
					return sucess;
				}catch (Exception e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, getString(R.string.failed_to_get_data_form_server),
									Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
					return "3#";
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				((BaseActivity) activity).dismissProgrssDialog();
				// "1#" means the file upload failed and "3#" means the profile update failed; both
				// show the upload-failure toast. Exactly "1" means success; any other string shows
				// nothing.
				if (result instanceof String) {
					String msg = (String) result;
					if (msg.startsWith("1#")) {
						Toast.makeText(activity, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
					} else if (msg.startsWith("2#")) {
						Toast.makeText(activity, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
					} else if (msg.startsWith("3#")) {
						Toast.makeText(activity, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
					}else if(msg.equals("1")){
						Toast.makeText(activity, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						user_head.setImageBitmap(bitmap);
						// Setting this flag makes the next onNewResume reload the avatar from the
						// stored path.
						EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
						//更新缓存
						if(Constants.config.messagecenter){
							String userId = Constants.contactItem.id;
							Uri faceUri = Uri.parse("file://"+filePath);
							// The chat SDK's user id is the contact id joined to the stored
							// "ryudid" with "|"; the local file URI becomes the cached portrait.
							UserInfo userInfo = new UserInfo(userId + "|" + EMobileApplication.mPref.getString("ryudid", ""),
									Constants.contactItem.lastname, faceUri);
							RongIM.getInstance().refreshUserInfoCache(userInfo);
						}
					}
				} else if (result instanceof Map) {
					Map fields = (Map) result;
					Toast.makeText(activity, R.string.feedback_success_tip, Toast.LENGTH_SHORT).show();
					activity.finish();
				}
				super.onPostExecute(result);
			}
		};
		uploadTask.execute();
	}
	/**
	 * An existing file with the same name is deleted first. Returns null when the file cannot be
	 * opened or written.
	 */
	public File saveBitmap(Bitmap bitmap, String imageName) {
		File file;
		try {
			file = new File(getFilePath(), imageName + ".JPEG");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream bos;
			bos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void  onSignException(Exception e){
	}
	@Override
	public void onSignedFinish(boolean isForSign, String successTip) {
		// The helper is released first; the prompt dialog appears only when the server sent a tip.
		destoryLockHelper();
		if (!ActivityUtil.isNull(successTip))
			ActivityUtil.sureDialog(activity, getString(R.string.prompt), successTip);
	}
	@Override
	public void onSignStateChanged(boolean isSigned, boolean isPeriodTime) {
		// The state is stored under the same server-and-user key that initView reads, so the row
		// is correct on the next launch before the helper answers.
		if(sharedPreferences==null && getActivity()!=null){
			sharedPreferences = getActivity().getSharedPreferences("signPreference", Activity.MODE_PRIVATE);
		}
		if(sharedPreferences!=null){
			sharedPreferences.edit().putBoolean(ActivityUtil.getServerAndUserString(), isSigned).commit();
		}
		try {
			setSignEnableCheckin(isSigned);
			destoryLockHelper();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Showing scales the row vertically from 0 to 1 over 400 ms. Hiding scales from 1 to 0 and
	 * sets the row to GONE only when the animation ends. Each branch animates only when visibility
	 * actually changes, so repeated calls with the same value don't replay it; the sign button
	 * itself is toggled every time.
	 */
	private void setSignEnableCheckin(boolean signed) {
		if (signed) {
			ScaleAnimation myAnimationScale = new ScaleAnimation(1,1,0,1);
			myAnimationScale.setDuration(400);
			myAnimationScale.setFillAfter(true);
			sign.setVisibility(View.VISIBLE);
			if (state_layout.getVisibility()!=View.VISIBLE) {
				if( Color.parseColor("#017afd") != Constants.config.navcolor){
					state_layout.setBackgroundColor(Constants.config.navcolor);
				}
				state_layout.setAnimation(myAnimationScale);
				state_layout.setVisibility(View.VISIBLE);
			}
		}else {
			sign.setVisibility(View.GONE);
			if (state_layout.getVisibility()==View.VISIBLE) {
				if( Color.parseColor("#017afd") != Constants.config.navcolor){
					state_layout.setBackgroundColor(Constants.config.navcolor);
				}
				ScaleAnimation myAnimationScale = new ScaleAnimation(1, 1, 1, 0);
				myAnimationScale.setDuration(400);
				myAnimationScale.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						state_layout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});
				myAnimationScale.setFillAfter(true);
				state_layout.setAnimation(myAnimationScale);
			}
		}
	}

	@Override
	public void showAccountChange() {
		// account_change is non-null only after initView has run. Once the row is shown, later
		// helpers stop asking whether to offer account switching.
		if(account_change!=null){
			zhucong_setting.setVisibility(View.VISIBLE);
			shouldRequestAcount=false;
		}
	}

	@Override
	public void doWorkByActivity() {
		super.doWorkByActivity();
		// The navigation color is applied again here because the config may arrive after initView;
		// the ring behind the avatar is hidden whenever a custom color is used.
		if( Color.parseColor("#017afd") != Constants.config.navcolor){
			if(offset_top!=null){
				offset_top.setBackgroundColor(Constants.config.navcolor);
			}
			if(person_layout!=null){
				person_layout.setBackgroundColor(Constants.config.navcolor);
			}
			user_head_bg.setVisibility(View.INVISIBLE);
		}
		onNewResume();
	}
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the fragment;
	 * run() posts its messages here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
		}
	};


}

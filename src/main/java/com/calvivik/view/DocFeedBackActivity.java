/*
 * Lets the user write a text reply to a document or comment, attach photos, and dictate text by
 * voice, then posts the reply and returns the outcome to the caller through setResult. onCreate
 * reads the launch extras. Photos come from the camera (photo and onActivityResult) or the album
 * action sheet and are kept in the static Bimp.selectedMap. onResume mirrors that map into the
 * grid. The confirm button starts uploadPhoto's AsyncTask, which uploads and registers each image,
 * builds the reply URL and turns the response into an intent result. Spoken text from the
 * SpeechRecognizer is appended to the edit field.
 */
package com.calvivik.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.bean.Comment;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.PhotoActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.blog.adapter.GridAdapter;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.JsonParser;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.CommentFactory;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 文档发起反馈页面
 *
 */
public class DocFeedBackActivity extends Activity implements OnClickListener {
	private EditText feebackEditText;
	private GridView mGridView;
	private InputMethodManager imm;
	private GridAdapter gridAdapter;
	private TextView feedback_upload_image;
	/**
	 * Only one task reference is held; uploadPhoto cancels any earlier one before creating the
	 * next.
	 */
	private AsyncTask<Void, Void, Object> uploadTask;
	/**要回复的编号*/
	private String toFeedbackID;
	/**此文档的编号*/
	private String documentid;
	
	/**
	 * Path of the file the camera is told to write into. photo() sets it before launching the
	 * camera and onActivityResult reads it back, so it must stay unchanged between the two.
	 */
	private String photoPath = "";
	/**修改文本*/
	private TextView tip;
	
	private ProgressDialog progressDialog;
	/**
	 * Reply count taken from the server's reply response in the background task and put into the
	 * result intent in onPostExecute.
	 */
	private String replaydoccount;
	private boolean isFromMapSign;
	/**
	 * Comment being answered, from the "comment" extra. It may be null, in which case replytype
	 * stays 0 and no replymainid is sent.
	 */
	private Comment mComment;
	
	//语音部分
	private View rlVoiceLayout, bottomBtnLayout, frame_loading;
	private ImageButton ibRecordStart;
	private ImageView voiceInputLoading, ivVoiceBack;
	private Animation voiceLoadAnimation;
	private TextView tipTextView;
	private SpeechRecognizer iatRecognizer;
	/**
	 * Volume meter image; recognizerListener moves its level between about 1000 and 8100, which
	 * sets how much of the image shows.
	 */
	private ClipDrawable mClipDrawable;
	/**
	 * When true, the non-list reply path returns a full Comment parsed from the response instead
	 * of a map holding docid and replaydoccount.
	 */
	private Boolean isNewListFeedBack;
	/** 最后一次回复的id */
	private String lastReplyid;
	
	/**
	 * Wires up the views, then reads the extras comment, isNewListFeedBack, lastReplyid, id,
	 * documentid, isFromMapSign and shouldOpenPhotoAuto. initGridView must run before onResume
	 * fills the adapter. shouldOpenPhotoAuto launches the camera at once.
	 */
	@SuppressLint("InlinedApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		tip = (TextView)findViewById(R.id.tip);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comfirm).setOnClickListener(this);
		findViewById(R.id.feedback_input_voice).setOnClickListener(this);
		feedback_upload_image = (TextView)findViewById(R.id.feedback_upload_image);
		feedback_upload_image.setOnClickListener(this);
		this.feebackEditText = ((EditText)findViewById(R.id.input_edittext));
		this.feebackEditText.setOnClickListener(this);
		this.mGridView = ((GridView)findViewById(R.id.doc_feedback_gridview));
		bottomBtnLayout = findViewById(R.id.btns_layout);
		bottomBtnLayout.setOnClickListener(this);
		initGridView();
		initVoice();
		mComment = (Comment) getIntent().getSerializableExtra("comment");
		isNewListFeedBack = getIntent().getBooleanExtra("isNewListFeedBack", false);
		lastReplyid = getIntent().getStringExtra("lastReplyid");
		//判断显示的提示语
		boolean hasPraise = Constants.config.hasPraise;
		// With praise support on and a target comment present, the hint names the person being
		// answered.
		if(hasPraise && mComment != null){
			feebackEditText.setHint(getString(R.string.doc_feedback_text)+mComment.getName());
		}
		toFeedbackID = getIntent().getStringExtra("id");
		documentid   = getIntent().getStringExtra("documentid");
		// Intent flags equal to exactly 1 switch the title to the write-reply text; any other flag
		// value keeps the layout's default.
		if (1 == getIntent().getFlags()) {
			tip.setText(R.string.write_reply);
		}
		// Any touch on the surrounding area hides the keyboard and closes the screen. Returning
		// false lets the event carry on.
		findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				finish();
				return false;
			}
		});
		isFromMapSign = getIntent().getBooleanExtra("isFromMapSign", false);
		// From the map sign flow the image button only takes pictures, and createPhotoSelectPop
		// skips the album choice as well.
		if (isFromMapSign) {
			feedback_upload_image.setText(R.string.taking_pictures);
		}
		boolean shouldOpenPhotoAuto = getIntent().getBooleanExtra("shouldOpenPhotoAuto", false);
		if (shouldOpenPhotoAuto) {
			photo();
		}
	}
	
	/**
	 * Looks up the voice panel views and the volume ClipDrawable, then hides the loading frame so
	 * the panel starts idle.
	 */
	private void initVoice() {
		rlVoiceLayout = findViewById(R.id.doc_feedback_ll_voice_layout);
		ibRecordStart = (ImageButton) findViewById(R.id.btn_record_start);
		ibRecordStart.setOnClickListener(this);
		ivVoiceBack = (ImageView) findViewById(R.id.doc_feedback_voiceBack) ;
		ivVoiceBack.setOnClickListener(this);
		frame_loading = findViewById(R.id.frame_loading);
		voiceInputLoading = (ImageView) findViewById(R.id.image_loading);
		voiceLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.voiceinput_loading);
		tipTextView = (TextView) findViewById(R.id.doc_feedback_voice_tip);
		mClipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.image_volume1))
				.getDrawable();
		stopLoadingAnimation();
	}
	
	/**
	 * Hides the keyboard only when the input method is active and a view has focus, because the
	 * window token comes from that view.
	 */
	private void hideSoftInput(){
		View focusView = getCurrentFocus();
		if(imm.isActive() && focusView != null){
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Every finish() call in this class comes here, so the back key, the back button and outside
	 * touches all play the slide-up exit animation after super.finish().
	 */
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out1);
	}
	
	/**
	 * The grid shows the selected images followed by one add slot at position
	 * Bimp.selectedMap.size(). Tapping the add slot opens the picker, tapping an image opens
	 * PhotoActivity with its index, and a long press on an image toggles the delete icons.
	 */
	private void initGridView(){
		gridAdapter = new GridAdapter(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap only leaves delete mode. When no images are left, position
				// 0 is the add slot, so the picker opens as well.
				if (((GridAdapter)parent.getAdapter()).isShowDeleteIcon()) {
					gridAdapter.setShowDeleteIcon(false);
					gridAdapter.notifyDataSetChanged();
					if (Bimp.selectedMap.size() == 0 && position == 0) {
						createPhotoSelectPop();
					}
				} else {
					// For example, with 3 images, positions 0 to 2 are images and position 3 is
					// the add slot.
					if (position == Bimp.selectedMap.size()) {
						createPhotoSelectPop();
					} else {
						Intent intent = new Intent(DocFeedBackActivity.this,PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the add slot is consumed with no effect. Returning true stops a
				// click from following the long press.
				if (position != Bimp.selectedMap.size()) {
					boolean newVal = !((GridAdapter)parent.getAdapter()).isShowDeleteIcon();
					gridAdapter.setShowDeleteIcon(newVal);
					gridAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}
	
	/**
	 * Rebuilds the grid every time the screen comes back. This picks up the camera result and any
	 * change made to Bimp.selectedMap while other screens were open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showImageGridView();
	}
	
	/**
	 * Copies the shared map into two parallel lists in iteration order, so bitmap i matches key i.
	 * The grid becomes visible once at least one image exists; this method never hides it.
	 */
	private void showImageGridView() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		List<String> keyList = new ArrayList<String>();
		Iterator<Entry<String, Bitmap>> it = Bimp.selectedMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Bitmap> entry = it.next();
			list.add(entry.getValue());
			keyList.add(entry.getKey());
		}
		if (list.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
		}
		if (gridAdapter != null) {
			gridAdapter.setDatas(list);
			gridAdapter.setShowDeleteIcon(false);
			gridAdapter.setKeyList(keyList);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Offers album or camera through an action sheet: item 1 opens the bucket picker and item 2
	 * calls photo(). From the map sign flow the camera opens directly.
	 */
	private void createPhotoSelectPop(){
		if (isFromMapSign) {
			photo();
		} else {
			IosDialog actionSheetDialog = new IosDialog(this);
			List<SheetItem> sheets = new ArrayList<SheetItem>();
			sheets.add(new SheetItem(getString(R.string.select_from_album),null,1));
			sheets.add(new SheetItem(getString(R.string.taking_pictures),null,2));
			actionSheetDialog.setSheetItems(sheets, new OnSheetMyItemClickListner() {
						@Override
						public void onClickItem(int which) {
							switch (which) {
							case 1:
								Intent intent = new Intent(DocFeedBackActivity.this,SelectPictureBucketActivity.class);
								startActivity(intent);
								break;
							case 2:
								photo();
								break;
							}
						}
					});
			actionSheetDialog.show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code photo() uses. A cancelled capture leaves the map unchanged.
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				// Caps the selection at 9. With 8 images the new photo becomes the ninth; with 9 a
				// toast is shown and the captured file is not added.
				if (Bimp.selectedMap.size() < 9) {
					ActivityUtil.resizePic(photoPath, 98);
					// The file path is the map key, and uploadPhoto later reads that key as the
					// file to send.
					Bimp.selectedMap.put(photoPath, createBitmap(photoPath));
				} else {
					Toast.makeText(getApplicationContext(),R.string.upload_image_limited,Toast.LENGTH_SHORT)
					.show();
				}
			}
		}
		
	}
	
	/**
	 * Returns null when Bimp.revitionImageSize throws IOException, after printing the stack trace.
	 */
	private Bitmap createBitmap(String path) {
		Bitmap result = null;
		try {
			result = Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// On press down, touches that reach the activity itself (not consumed by a view) hide the
		// keyboard.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				hideSoftInput();
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Requires camera permission; when ActivityUtil.hasPermission returns false, nothing is
	 * launched. The target file is named after the current time in milliseconds with a .jpg
	 * suffix, inside getFilePath().
	 */
	private void photo() {
		if (!ActivityUtil.hasPermission(this, Manifest.permission.CAMERA, EMobileApplication.mApplication.getString(R.string.no_cammer_permission))) {
			 return;
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(getFilePath(), String.valueOf(System.currentTimeMillis()) + ".jpg");
		this.photoPath = file.getPath();
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "com.calvivik.view.fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(openCameraIntent, 1000);
	}
	
	/**
	 * Returns the photo directory and calls mkdirs on every call. External storage is used only
	 * when its state is MEDIA_MOUNTED; otherwise the path is built from the app's internal files
	 * directory.
	 */
	private String getFilePath() {
		String sdcardState = Environment.getExternalStorageState();
		String sdcardPathDir = sdcardState.equals(Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().toString()
				: null;

		if (sdcardPathDir == null) {
			new File(this.getFilesDir().getPath() + "data/blog/photo").mkdirs();
			return this.getFilesDir().getPath() + "data/blog/photo";
		} else {
			String sdcardPath = sdcardPathDir
					+ "/Android/data/com.calvivik.view/blog/photo";
			new File(sdcardPath).mkdirs();
			return sdcardPath;
		}
	}
	
	
	
	/**
	 * 图片上传，目前需要分步执行
	 * 1.先将图片信息上传到文档中心并保存为文档
	 * 2.更新反馈回主文档
	 * @param subject
	 */
	private void uploadPhoto(final String subject){
		
		// The dialog is created once, reused for later uploads, and dismissed in onPostExecute.
		if(progressDialog == null){
			progressDialog  = ProgressDialog.show(this, null, getResources().getString(R.string.doc_net_request), false, false);
		}
		// Cancels an earlier task and drops its reference before the new one is created.
		if(uploadTask != null){
			uploadTask.cancel(true);
			uploadTask = null;
		}
		// 文档上传id集合
		final List<String> docidList = new ArrayList<String>();
		uploadTask = new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				EMobileHttpClient mClient = EMobileApplication.mClient;
				Iterator<Entry<String, Bitmap>> iterator = Bimp.selectedMap
						.entrySet().iterator();
				// 上传文件
				while (iterator.hasNext()) {
					Entry<String, Bitmap> entry = iterator.next();
					String fileKey = entry.getKey();
					// Takes the name after the last slash; for example, /a/b/pic.jpg gives
					// pic.jpg.
					String fileName = fileKey.substring(fileKey.lastIndexOf("/") + 1);
					// A fresh key for each file, replaced below by the uploadKey the server sends
					// back.
					String uploadKey = StringUtil.getUid();
					String urlStr = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
					Map<String, String> formdata = new HashMap<String, String>();
					formdata.put("uploadFileName", fileName);
					formdata.put("uploadContentType", "image/jpg");
					formdata.put("uploadKey", uploadKey);
					formdata.put("method", "upload");
					File mfile = new File(fileKey);
					long length = mfile.length();
					// Files over 1 MiB (1,048,576 bytes) are also re-encoded from the in-memory
					// bitmap through saveBitmap.
					if (length > (1024 * 1024)) {
						saveBitmap(entry.getValue(), fileName);
					}
					try {
						JSONObject jObj = mClient.uploadMediaFile(urlStr,formdata, mfile);
						// Only the first element of the upload array is read; its uploadKey and
						// fileName feed the registration request.
						JSONArray jArray = jObj.getJSONArray("upload");
						JSONObject jsonObject = jArray.getJSONObject(0);
						uploadKey = jsonObject.getString("uploadKey");
						fileName = jsonObject.getString("fileName");
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),getString(R.string.failed_to_get_data_form_server),Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						return "1#";
					}
					//保存文档，并记录下返回的记录id，用做回复到主文档
					try {
						// Registers the uploaded file for the current user. A result other than
						// success is not treated as an error; the image is simply left out of
						// docidList.
						JSONObject response = EMobileHttpClientData.sendCommentPhotoRequest(Constants.contactItem.id, fileName, uploadKey);
						if("success".equals(JSonUtil.getString(response, "result"))){
							String docid = JSonUtil.getString(response, "imagefileid");
							docidList.add(docid);
						}
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),getString(R.string.failed_to_get_data_form_server),Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						return "2#";
					}
				}
				// 回复主文档
				StringBuffer buffer = new StringBuffer();
				// The base address is serverAdd with /client.do removed, and the reply page paths
				// are appended to it.
				buffer.append(Constants.serverAdd.replace("/client.do", ""));
				int replyType = 0;
				boolean hasPraise = Constants.config.hasPraise;
				// Praise-enabled servers use the reply endpoint with replyid, documentid, the
				// answered person as rownerid and, when set, lastReplyid. Otherwise a new document
				// is created as a reply to toFeedbackID.
				if(hasPraise){
					 buffer.append("/mobile/plugin/2/reply/operDocReplyJSON.jsp?operation=saveReply&newdocreply=1");
					 buffer.append("&replyid="+toFeedbackID);
					 buffer.append("&documentid="+documentid);
					 String replyuserid;
					 // When the answered comment carries a replyuserid, the reply targets that
					 // user and the comment's main thread. Otherwise the current user's id is sent
					 // as rownerid.
					 if(mComment!=null && !ActivityUtil.isNull(mComment.replyuserid)){
						 replyuserid = mComment.replyuserid;
						 buffer.append("&replymainid="+mComment.replymainid);
					 }else{
						 replyuserid = Constants.contactItem.id;
					 }
					 buffer.append("&rownerid="+replyuserid);
					 if (!ActivityUtil.isNull(lastReplyid)) {
						 buffer.append("&lastReplyid="+lastReplyid);
					 }
				}else{
					buffer.append("/mobile/plugin/2/operDocJSON.jsp?operation=createdoc");
					buffer.append("&replydocid="+toFeedbackID);
				}
				// Only the subject is URL-encoded; the ids are appended as they are.
				buffer.append("&docsubject="+URLEncoder.encode(subject));
				// Falls back to the target comment's id when no "id" extra was passed.
				String replyNodeId = toFeedbackID;
				if(ActivityUtil.isNull(replyNodeId)){
					if(mComment!=null){
						replyNodeId = mComment.getId();
					}
				}
				buffer.append("&replyNodeId="+replyNodeId);
				// replytype is 0 without a target comment, 1 for a comment with no children, and 2
				// for a comment that already has children.
				if(mComment!=null){
					if(mComment.getChildren()!=null&&!mComment.getChildren().isEmpty()){
						replyType = 2;
					}else{
						replyType = 1;
					}
				}
				buffer.append("&replytype="+replyType);
				// Ids are joined by commas with no trailing comma; for example, 11, 12, 13 gives
				// &imagefileids=11,12,13. With no images the parameter is left out.
				if (docidList.size() > 0) {
					buffer.append("&imagefileids=");// 添加图片文档id
					for (int i = 0; i < docidList.size(); i++) {
						if (i != docidList.size() - 1) {
							buffer.append(docidList.get(i) + ",");
						} else {
							buffer.append(docidList.get(i));
						}
					}
				}
				try {
					// For a praise-style reply to a childless comment, the server answers with the
					// whole updated list. That list replaces the data held by the CommentFactory
					// singleton, and clear runs before parsing starts.
					if(hasPraise && replyType == 1){
						//获取到回复后的列表
						JSONArray array = mClient.getAndGetJsonArray(buffer.toString());
						ArrayList<Comment> mList = null;
						CommentFactory.getInstance().clear();
						
						Comment addMainComment ;
						mList = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject cItem = array.getJSONObject(i);
							// Overwritten for each item, so the count from the last item is the
							// one reported.
							replaydoccount = ActivityUtil.getDataFromJson(cItem, "replaydoccount");
							addMainComment = new Comment();
							addMainComment.replyuserid = ActivityUtil.getDataFromJson(cItem, "ownerid");
							addMainComment.id = ActivityUtil.getDataFromJson(cItem, "documentid");
							addMainComment.headerUrl = ActivityUtil.getDataFromJson(cItem, "ownerurl");
							addMainComment.name = ActivityUtil.getDataFromJson(cItem, "ownername");
							// Date and time are joined with a space before CalUtil.transTimeStr
							// reformats them.
							addMainComment.date = ActivityUtil.getDataFromJson(cItem, "doccreatedate") +" "+ ActivityUtil.getDataFromJson(cItem, "doccreatetime");
							addMainComment.date = CalUtil.transTimeStr(addMainComment.date);
							addMainComment.content = ActivityUtil.getDataFromJson(cItem, "docsubject");
							addMainComment.favorite = "true".equals(ActivityUtil.getDataFromJson(cItem, "isfavourite"));
							addMainComment.canread = "true".equals(ActivityUtil.getDataFromJson(cItem, "canread"));
							addMainComment.isHave = "true".equals(ActivityUtil.getDataFromJson(cItem, "isHave"));
							addMainComment.replytype = ActivityUtil.getDataFromJson(cItem, "replytype");
							addMainComment.rownername = ActivityUtil.getDataFromJson(cItem, "rownername");
							addMainComment.replymainid = ActivityUtil.getDataFromJson(cItem, "replymainid");
							// praiseInfo is optional. When it is missing or malformed, the praise
							// fields keep their defaults and parsing carries on.
							try {
								JSONObject praiseInfoObj = cItem.getJSONObject("praiseInfo");
								addMainComment.isPraised = "1".equals(ActivityUtil.getDataFromJson(praiseInfoObj, "isPraise"));
								addMainComment.praiseCount = praiseInfoObj.getJSONArray("users").length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// 设置图片信息
								JSONArray aboutImgs = cItem.getJSONArray("aboutImgs");
								if(aboutImgs != null && aboutImgs.length() > 0){
									addMainComment.aboutImgs = new String[aboutImgs.length()];
									for(int j = 0 ;j<aboutImgs.length();j++){
										try {
											// Each image entry is an object whose first key is
											// taken as the image reference. An entry that fails
											// leaves a null slot in the array.
											String h = "" + aboutImgs.getJSONObject(j).keys().next().toString();
											addMainComment.aboutImgs[j] = h;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mList.add(addMainComment);
						}
						CommentFactory.getInstance().setData(mList);
						return mList;
					}
					JSONObject jsondata = mClient.getAndGetJson(buffer.toString());
					// A null response is reported with the same "3#" code as a parse failure.
					if (jsondata == null) {
						return "3#";
					}
					String json_result = JSonUtil.getString(jsondata, "result");
					// Any other result text is passed up and shown as a generic request failure.
					if (!"success".equals(json_result)) {
						return json_result;
					}
					// By default only the new document id and the reply count are returned;
					// onPostExecute builds the visible comment itself.
					if(!isNewListFeedBack){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("docid", JSonUtil.getString(jsondata, "docid"));
						map.put("replaydoccount", JSonUtil.getString(jsondata, "replaydoccount"));
						return map;
					}else{
						// Same field mapping as the list branch, applied to the single returned
						// object.
						replaydoccount = ActivityUtil.getDataFromJson(jsondata, "replaydoccount");
						Comment addMainComment = new Comment();
						addMainComment.replyuserid = ActivityUtil.getDataFromJson(jsondata, "ownerid");
						addMainComment.id = ActivityUtil.getDataFromJson(jsondata, "documentid");
						addMainComment.headerUrl = ActivityUtil.getDataFromJson(jsondata, "ownerurl");
						addMainComment.name = ActivityUtil.getDataFromJson(jsondata, "ownername");
						addMainComment.date = ActivityUtil.getDataFromJson(jsondata, "doccreatedate") +" "+ ActivityUtil.getDataFromJson(jsondata, "doccreatetime");
						addMainComment.date = CalUtil.transTimeStr(addMainComment.date);
						addMainComment.content = ActivityUtil.getDataFromJson(jsondata, "docsubject");
						addMainComment.favorite = "true".equals(ActivityUtil.getDataFromJson(jsondata, "isfavourite"));
						addMainComment.canread = "true".equals(ActivityUtil.getDataFromJson(jsondata, "canread"));
						addMainComment.isHave = "true".equals(ActivityUtil.getDataFromJson(jsondata, "isHave"));
						addMainComment.replytype = ActivityUtil.getDataFromJson(jsondata, "replytype");
						addMainComment.rownername = ActivityUtil.getDataFromJson(jsondata, "rownername");
						addMainComment.replymainid = ActivityUtil.getDataFromJson(jsondata, "replymainid");
						try {
							JSONObject praiseInfoObj = jsondata.getJSONObject("praiseInfo");
							addMainComment.isPraised = "1".equals(ActivityUtil.getDataFromJson(praiseInfoObj, "isPraise"));
							addMainComment.praiseCount = praiseInfoObj.getJSONArray("users").length();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// 设置图片信息
							JSONArray aboutImgs = jsondata.getJSONArray("aboutImgs");
							if(aboutImgs != null && aboutImgs.length() > 0){
								addMainComment.aboutImgs = new String[aboutImgs.length()];
								for(int j = 0 ;j<aboutImgs.length();j++){
									try {
										String h = "" + aboutImgs.getJSONObject(j).keys().next().toString();
										addMainComment.aboutImgs[j] = h;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return addMainComment;
					}
				} catch (Exception e) {
					// Any exception in the reply step shows a toast on the UI thread, then falls
					// through to "3#".
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),getString(R.string.failed_to_get_data_form_server),Toast.LENGTH_SHORT).show();
						}
					});

					e.printStackTrace();
				}
				return "3#";
			}
			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread. Error strings show a toast and keep the screen open so
				// the user can retry; the Map, Comment and ArrayList results all set RESULT_OK and
				// close the screen.
				progressDialog.dismiss();
				if (result instanceof String) {
					String resultMsg = (String) result;
					if (resultMsg.startsWith("1#")) {
						Toast.makeText(getApplicationContext(), "文件上传失败", Toast.LENGTH_SHORT).show();
					} else if (resultMsg.startsWith("2#")) {
						Toast.makeText(getApplicationContext(), "中转失败", Toast.LENGTH_SHORT).show();
					} else if (resultMsg.startsWith("3#")) {
						Toast.makeText(getApplicationContext(), "json解析失败", Toast.LENGTH_SHORT).show();
					} else if (resultMsg.startsWith("success")){
					} else {
						Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
					}
				} else if(result instanceof Map){
					// Builds the new reply locally from the entered text, the returned docid, the
					// current user's last name and the current time. It links the reply under
					// mComment when present, so the caller receives a ready comment.
					Map<String, String> resultMap = (Map<String, String>)result;
					Toast.makeText(getApplicationContext(), R.string.feedback_success_tip, Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					Comment subComment = new Comment();
					subComment.setName(Constants.contactItem.lastname);
					subComment.setCanread(true);
					subComment.setCanreply(true);
					subComment.setContent(subject);
					subComment.setId(resultMap.get("docid"));
					subComment.setDate(StringUtil
							.getCurrentDateString("yyyy-MM-dd- HH:mm:ss"));
					subComment.setParent(mComment);
					if(mComment!=null){
						mComment.add(subComment);
					}
					data.putExtra("comment", subComment);
					data.putExtra("replaydoccount", resultMap.get("replaydoccount"));
					// This path always reports 1 as replayNum.
					data.putExtra("replayNum", 1);
					setResult(RESULT_OK, data);
					finish();
				}else if(result instanceof Comment){
					// The Comment parsed in the background is returned as is, along with the count
					// read there.
					Intent data = new Intent();
					data.putExtra("comment", (Comment) result);
					data.putExtra("replaydoccount", replaydoccount);
					setResult(RESULT_OK, data);
					finish();
				}else if(result instanceof ArrayList<?>){
					// The list is not put in the intent; the caller gets replyNode=true, and the
					// parsed list stays in CommentFactory.
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					data.putExtra("replyNode", true);
					data.putExtra("replaydoccount", replaydoccount);
					finish();
				}
				super.onPostExecute(result);
			}

		}.execute();

	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 90 into the photo directory, replacing any file with
	 * the same name. ".JPEG" is appended to bitName, so pic.jpg becomes pic.jpg.JPEG. Returns null
	 * when the file cannot be opened or written.
	 */
	public File saveBitmap(Bitmap bitmap, String bitName){
		File file;
		try {
			file = new File(getFilePath(), bitName + ".JPEG");

			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out;
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

			out.flush();
			out.close();
			return file;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record_start:
			// Without record-audio permission the click does nothing.
			if (!ActivityUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO, EMobileApplication.mApplication.getString(R.string.no_audio_permission))) {
				return;
			}
			//开始记录
			iatRecognizer = SpeechRecognizer.createRecognizer(DocFeedBackActivity.this, null);
			// A click while listening stops the recognizer and resets the tip; otherwise
			// showIatInvisble starts a new session.
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
				tipTextView.setText(getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
			} else {
				showIatInvisble();
			}
			break;
		case R.id.input_edittext:
		case R.id.doc_feedback_voiceBack:  // 语音返回按钮
			// Tapping the text field or the voice back button brings back the button bar and stops
			// any running dictation, so speech stops appending text.
			bottomBtnLayout.setVisibility(View.VISIBLE);
			rlVoiceLayout.setVisibility(View.GONE);
			if (iatRecognizer != null) {
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
					tipTextView.setText(getResources().getString(R.string.click_speak));
					stopLoadingAnimation();
				}
			}
			break;
		case R.id.feedback_input_voice:  // 进入语音输入界面
			// 隐藏键盘
			hideSoftInput();
			// Switching to voice hides the keyboard and swaps the button bar for the voice panel.
			bottomBtnLayout.setVisibility(View.GONE);
			rlVoiceLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btns_layout:
			hideSoftInput();
			break;
		case R.id.comfirm:
			hideSoftInput();
			String subject = this.feebackEditText.getText().toString().trim();
			// Text is required, so images alone cannot be sent; input that is only whitespace gets
			// the empty-title toast.
			if(subject.length()>0){
				uploadPhoto(subject);
			}else{
				Toast.makeText(getApplicationContext(), R.string.title_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.feedback_upload_image:
			hideSoftInput();
			createPhotoSelectPop();
			break;
		case R.id.back:
			hideSoftInput();
			finish();
			break;
		}
	}
	
	/**
	 * oldvolume and level live in this single listener instance, so they carry over from one
	 * dictation session to the next.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		int oldvolume = 0;
		int level = 3000;

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// A louder frame lifts the level by 700; a steady or quieter one lowers it by 150. The
			// level is then clamped to 3000..8000 and nudged 100 either way. For example, 7600
			// with a louder frame gives 8300, clamped to 8000, then 8100 or 7900.
			if (volume > oldvolume) {
				level += 700;
			} else if (volume <= oldvolume) {
				level -= 150;
			}
			if (level > 8000) {
				level = 8000;
			}
			if (level < 3000) {
				level = 3000;
			}
			// 随机数
			int random = (int) (Math.random() * 10);
			// After the clamp above this check is always true, so the nudge runs on every callback
			// and can leave the level at 2900 or 8100.
			if (level <= 8000 && level >= 3000) {
				if (random < 5) {
					level += 100;
				} else {
					level -= 100;
				}
			}
			mClipDrawable.setLevel(level);
			oldvolume = volume;
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result chunk is parsed and appended after the existing text, then the cursor is
			// moved to the end.
			String result = JsonParser.parseIatResult(results.getResultString());
			feebackEditText.append(result);
			// 将光标移到最后位置
			feebackEditText.setSelection(feebackEditText.length());
			//结束时的样式修改
			if (isLast) {
				// The final chunk ends the session: the tip is reset, loading is hidden, and the
				// meter is set to 1000, below the 3000 floor; the next volume callback raises it
				// again.
				tipTextView.setText(getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
				mClipDrawable.setLevel(1000);
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onEndOfSpeech() {
			//结束时的样式修改
			startLoadingAnimation();
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onBeginOfSpeech() {
		}
	};

	/**
	 * 语音转换开启监听
	 */
	private void showIatInvisble() {
		// 1.创建SpeechRecognizer对象，第二个参数：本地听写时传InitListener
		iatRecognizer = SpeechRecognizer.createRecognizer(
				DocFeedBackActivity.this, null);
		// 2.设置听写参数
		iatRecognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
		// 设置听写领域
		iatRecognizer.setParameter(SpeechConstant.DOMAIN, "iat");
		// 设置采样率
		iatRecognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
		
		// The tip switches to the stop prompt just before listening starts. The parameters above
		// select the iat domain and a 16000 Hz sample rate.
		tipTextView.setText(getResources().getString(R.string.click_over));  
		//开始监听
		iatRecognizer.startListening(recognizerListener);
	}
	/*
	 * 执行开始动画
	 */
	private void startLoadingAnimation() {
		// Clearing first restarts the animation from the beginning if it was already running.
		voiceInputLoading.clearAnimation();
		frame_loading.setVisibility(View.VISIBLE);
		voiceInputLoading.startAnimation(voiceLoadAnimation);  
	}
	
	/**
	 * 关闭Animation
	 */
	private void stopLoadingAnimation() {
		// Also called from initVoice, so the loading frame stays hidden until speech ends.
		frame_loading.setVisibility(View.GONE);
		voiceInputLoading.clearAnimation();
	}
	@Override
	protected void onDestroy() {
		// Resets the shared Bimp image state through clearDatas before the activity is torn down.
		Bimp.clearDatas();
		super.onDestroy();
	}
}

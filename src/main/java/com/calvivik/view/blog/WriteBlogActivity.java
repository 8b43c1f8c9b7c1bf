/*
 * Lets the user write a new work-log post or edit an existing one, with text, voice dictation, a
 * mood flag, an optional map location and photos, then submits it to the server. Photos live in
 * the static Bimp.selectedMap keyed by file path. receiveImageMap marks which of those keys came
 * from the server, and receiveImageIds collects the server ids to submit. Submitting runs
 * filterHasUplaodImage and canSubmitBlogInfos, then uploadPhoto on a worker thread for new photos,
 * then saveBlogInfos on another worker thread. Worker threads and image callbacks report back only
 * through mHandler, whose success branch broadcasts the saved post and closes the screen.
 */
package com.calvivik.view.blog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.adapter.GridAdapter;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.blog.photo.AsyncBitmapLoader;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.common.JsonParser;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LocationUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *发表工作档案界面
 *
 */
public class WriteBlogActivity extends BlogBaseActivty implements View.OnClickListener
{
	/**
	 * 发表心情为高兴
	 */
	private final static String MOOD_HAPPY = "1";
	/**
	 * 发表心情为不开心
	 */
	private final static String MOOD_SAD = "2";
	/**
	 * Message codes for mHandler: success shows the result and closes the screen, relogin repeats
	 * the save, and failure only dismisses the progress dialog.
	 */
	private final static int REQUEST_CODE_SUCCESS = 100;
	private final static int REQUEST_CODE_RELOGIN = 101;
	private final static int REQUEST_CODE_FAILURE = 102;
	/**
	 * 远端图片加载完成后刷新图片列表的消息
	 */
	private final static int LOAD_RECEIVE_PHOTO_CODE = 200;
	private EditText etContent;
	private TextView tvBack, tvTitle, tvSure, tvLocation, tvMoodText;
	private LinearLayout llToolsLayout;
	private RelativeLayout rlPhotoLayout, rlVoiceLayout;
	private ImageButton ibTakePhoto, ibAlbum, ibVoice, ibRecordStart, ibMood;
	private ImageView ivVoiceBack;
	private GridView mGridView;
	/**
	 * 动作模式，0表示新增，2表示编辑
	 */
	private int operationType;
	private GridAdapter gridAdapter;
	/**
	 * 需要处理的list的id
	 */
	private List<String> receiveImageIds = new LinkedList<String>();
	/**
	 * 缓存的sd卡文件路径与云端列表图片id的关联关系
	 */
	private HashMap<String, String> receiveImageMap = new LinkedHashMap<String, String>();
	private AsyncBitmapLoader asyncImageLoader;
	// 发表数据参数
	private String scopeid, moduleid, workDate, blogId, moodId, discussId, content;
	/**
	 * 保存成功后随广播一起发送的请求码
	 */
	private int requestCode;
	/**
	 * 编辑时原始数据
	 */
	private BlogInfo blogInfo;
	/**
	 * 软键盘管理类
	 */
	private InputMethodManager imm;
	/**
	 * Volume meter drawn by clipping; onVolumeChanged keeps its level between 2900 and 8100 of the
	 * 0 to 10000 ClipDrawable range, and 1000 marks the idle state after a final result.
	 */
	private ClipDrawable mClipDrawable;
	// 回复消息返回的实体类
	private BlogInfo returnBlogInfo;
	private View frame_loading;
	private ImageView voiceInputLoading;
	private TextView tipTextView;
	private Animation voiceLoadAnimation;
	private SpeechRecognizer iatRecognizer;
	private CameraTool cameraTool;
	/**
	 * Path of the file the camera writes into; photo() sets it and onActivityResult reads it back,
	 * since the result intent is not used for the path.
	 */
	private String photoPath = "";
	private LocationUtil localUtil;
	/**
	 * Zero in both means no location: canSubmitBlogInfos and sendRequest test for 0, and the
	 * clear-location option resets both to 0.
	 */
	private double latitude, longitude;
	/**
	 * hasLocAddress is read by the required-location check on submit; locationAddress is sent with
	 * the coordinates and is cleared by the clear-location option.
	 */
	private String hasLocAddress, locationAddress;
	/**
	 * One dialog shared by the upload and save steps: saveBlogInfos reuses it while it is still
	 * showing and only swaps its message, and each handler branch that ends a request dismisses
	 * it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread with the activity, so messages posted from worker threads and
	 * image-loader callbacks are handled on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REQUEST_CODE_FAILURE:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			case REQUEST_CODE_SUCCESS:
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// Without a parsed result the user sees a failure toast and stays on the screen
				// with the content intact.
				if (returnBlogInfo == null)
				{
					Toast.makeText(WriteBlogActivity.this, getResources().getString(R.string.save_failure),
							Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(WriteBlogActivity.this, getResources().getString(R.string.save_success),
						Toast.LENGTH_LONG).show();
				// The broadcast hands the saved post, the caller's request code, the operation
				// type, work date and blogId to any receiver registered for this action; Bimp is
				// cleared afterwards so the next editor starts with no selected photos.
				Intent intent = new Intent();
				intent.setAction("com.calvivik.view.blog.broadcast");
				intent.putExtra("RequestCode", requestCode);
				intent.putExtra("BlogInfo", returnBlogInfo);
				intent.putExtra("OperationType", operationType);
				intent.putExtra("WorkDate", workDate);
				intent.putExtra("BlogId", blogId);
				sendBroadcast(intent);
				Bimp.clearDatas();
				finish();
				break;
			// Re-sends the save with the fields already prepared, including content that
			// canSubmitBlogInfos has already escaped.
			case REQUEST_CODE_RELOGIN:
				// 重登会话
				saveBlogInfos();
				break;
			// Posted by the image-loader callbacks each time a server image is registered, so the
			// grid redraws once per loaded image.
			case LOAD_RECEIVE_PHOTO_CODE:
				// 加载远端图片
				showImageGridView();
				break;
			// uploadPhoto posts 1000 after every new photo has been uploaded and its id added to
			// receiveImageIds; only then is the post itself saved.
			case 1000:
				// 图片上传结束，提交数据
				hideSoftInput();
				saveBlogInfos();
				break;
			// uploadPhoto posts 1001 when an upload step throws; the screen stays open with its
			// content.
			case 1001:
				// 图片上传失败
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Feeds dictation results into the text field and animates the volume meter; one instance
	 * serves every recognizer created in showIatInvisble, so oldVolume and level carry over
	 * between dictation sessions.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener()
	{

		int oldVolume = 0;
		// 模拟声音值，从3000开始
		int level = 3000;

		@Override
		public void onVolumeChanged(int volume, byte[] data)
		{
			// The meter rises 700 on louder input and falls 150 otherwise, then is clamped to
			// 3000..8000. Example: level 7600 with rising volume becomes 8300, clamped to 8000.
			if (volume > oldVolume)
			{
				level += 700;
			}
			else if (volume <= oldVolume)
			{
				level -= 150;
			}
			if (level > 8000)
			{
				level = 8000;
			}
			if (level < 3000)
			{
				level = 3000;
			}

			// Random jitter of plus or minus 100 after clamping keeps the meter moving on steady
			// input; it can push the level one step past the clamp, e.g. 8000 to 8100 or 3000 to
			// 2900.
			int value = (int) (Math.random() * 10);
			if (level <= 8000 && level >= 3000)
			{
				if (value < 5)
				{
					level += 100;
				}
				else
				{
					level -= 100;
				}
			}
			mClipDrawable.setLevel(level);
			oldVolume = volume;
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast)
		{
			// Each result is appended rather than replacing the text, and the cursor is moved to
			// the end so the next result follows it.
			String text = JsonParser.parseIatResult(result.getResultString());
			etContent.append(text);
			etContent.setSelection(etContent.length());
			// The last result ends the session: the hint returns to its start text, the processing
			// animation stops and the meter drops to its idle level 1000.
			if (isLast)
			{
				tipTextView.setText(getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
				mClipDrawable.setLevel(1000);
			}
		}

		@Override
		public void onBeginOfSpeech()
		{
		}

		@Override
		public void onEndOfSpeech()
		{
			// Between the end of speech and the final result the spinner shows that recognition is
			// still running.
			startLoadingAnimation();
		}

		@Override
		public void onError(SpeechError error)
		{
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
		{

		}
	};
	/**
	 * Receives a fix from LocationUtil; on success it stores coordinates and address, gives the
	 * location row its located look and sets its tag to "location", which onClick uses to offer
	 * relocate or clear instead of locating again.
	 */
	AMapLocationListener locationListener = new AMapLocationListener(){
	 
	 @Override 
	 public void onLocationChanged(AMapLocation amapLocation) {
	 if (amapLocation != null) {
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			locationAddress = amapLocation.getAddress();
			latitude = latitude;
			longitude = longitude;
		Drawable drawable = getResources().getDrawable(R.drawable.blog_loaction_ok);// 设置位置框的背景
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tvLocation.setCompoundDrawables(drawable, null, null, null);
		tvLocation.setText(amapLocation.getAddress());
		tvLocation.setTextColor(Color.BLUE);
		tvLocation.setTag("location");
		hasLocAddress = amapLocation.getAddress();
	 } else {
		// A null fix only resets the label and shows a failure toast; stored coordinates and tag
		// stay as they were.
		tvLocation.setText(getResources().getString(R.string.insert_location));
		Toast.makeText(WriteBlogActivity.this, getResources().getString(R.string.get_location_info_failure),
		Toast.LENGTH_LONG).show();
		 }
	}};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sets the slide animation used when this screen opens.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_write_blog);
		Intent intent = getIntent();
		// BlogInfo is null when writing a fresh post; RequestCode and OperationType default to -1
		// when absent.
		blogInfo = (BlogInfo) intent.getSerializableExtra("BlogInfo");
		requestCode = intent.getIntExtra("RequestCode", -1);
		operationType = intent.getIntExtra("OperationType", -1);
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");
		// Order matters: views must exist before initParmas fills them, initParmas fills
		// receiveImageIds and creates the loader that initServiceImage uses, and initGridView
		// creates the adapter the image callbacks refresh.
		initViews();
		initParmas();
		initGridView();
		initServiceImage();
		registerListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 对服务器返回的图片进行加载
	 */
	private void initServiceImage()
	{
		// Runs once per server image id of the edited post; for a new post the list is empty and
		// nothing loads.
		for (final String id : receiveImageIds)
		{
			// The download endpoint is the server address with "client" replaced by "downloadpic",
			// and each file id is requested as a thumbnail.
			String apilink = Constants.serverAdd.replace("client", "downloadpic");
			String url = apilink + "?url=/weaver/weaver.file.FileDownload?fileid=" + id + "&thumbnail=1";
			asyncImageLoader.loadBitmap(url, id, null, null, new AsyncBitmapLoader.ImageCallBack()
			{

				@Override
				public void imageLoadError(View view, ProgressBar progressBar)
				{
					// A failed load still takes a grid slot under the key "error_blog_"+id with a
					// placeholder image; because that key maps back to the id, the image is kept
					// on submit unless the user deletes the placeholder.
					Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.blog_photo_failure);
					Bimp.selectedMap.put("error_blog_" + id, image);
					receiveImageMap.put("error_blog_" + id, id);
					if (mHandler != null)
					{
						mHandler.sendEmptyMessage(LOAD_RECEIVE_PHOTO_CODE);
					}
				}

				@Override
				public void imageLoad(Bitmap bitmap, View view, ProgressBar progressBar)
				{
					// The bitmap is registered under the cached file path only when blog_<id>.jpg
					// already exists in the photo folder; if the folder or file is missing the
					// image does not appear, while its id stays in receiveImageIds.
					File folder = new File(getFilePath());
					String fileName = "blog_" + id + ".jpg";
					if (folder.exists())
					{
						File imageFile = new File(folder, fileName);
						if (imageFile.exists() && imageFile.isFile())
						{
							// Keys in receiveImageMap mark the entry as already on the server, so
							// uploadPhoto skips it and filterHasUplaodImage can find its id if the
							// user deletes it.
							Bimp.selectedMap.put(imageFile.getAbsolutePath(), bitmap);
							receiveImageMap.put(imageFile.getAbsolutePath(), id);
							if (mHandler != null)
							{
								mHandler.sendEmptyMessage(LOAD_RECEIVE_PHOTO_CODE);
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the static Bimp.selectedMap each time the screen resumes, so the grid reflects
		// the map after returning from the camera, album picker or photo viewer started here.
		showImageGridView();
	}

	/**
	 * 显示图片
	 */
	private void showImageGridView()
	{
		// Bitmaps and keys are copied into two parallel lists in map iteration order, so grid
		// position i matches key i.
		List<Bitmap> dataList = new ArrayList<Bitmap>();
		List<String> keyList = new ArrayList<String>();
		for (Map.Entry<String, Bitmap> map : Bimp.selectedMap.entrySet())
		{
			dataList.add(map.getValue());
			keyList.add(map.getKey());
		}
		// The photo area is only ever made visible here, never hidden.
		if (dataList.size() > 0)
		{
			rlPhotoLayout.setVisibility(View.VISIBLE);
		}
		if (gridAdapter != null)
		{
			gridAdapter.setDatas(dataList);
			// Each refresh also leaves delete mode.
			gridAdapter.setShowDeleteIcon(false);
			gridAdapter.setKeyList(keyList);
			gridAdapter.notifyDataSetChanged();
		}

	}

	private void initGridView()
	{
		gridAdapter = new GridAdapter(this);
		// A transparent selector means a tapped cell shows no highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(gridAdapter);
	}

	/**
	 * 采集地理位置并解析成地址
	 */
	private void getMyLocation()
	{
		// Each call creates a new LocationUtil with the shared listener; only the latest is kept
		// in localUtil for destroyLocation in onBackPressed.
		localUtil = new LocationUtil(this, locationListener);
	}

	private void initParmas()
	{
		asyncImageLoader = AsyncBitmapLoader.getInstance(this);
		receiveImageMap.clear();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Mood starts as happy; the edit branch below switches it to sad when the saved post says
		// so.
		moodId = MOOD_HAPPY;
		if (cameraTool == null)
		{
			cameraTool = CameraTool.getInstance(this);
		}
		cameraTool.setCrop(false, 320, 320);
		if (blogInfo != null)
		{
			// When a post is passed in, blogId comes from the post's user id and discussId from
			// the post's own id; both travel unchanged to sendRequest and to the success
			// broadcast.
			workDate = blogInfo.getWorkDate();
			blogId = blogInfo.getUserId();
			discussId = blogInfo.getId();
			if (operationType == 2)
			{
				// Edit mode prefers the plain text and falls back to the stored content when it is
				// empty.
				String textContent = blogInfo.getTextContent();
				if (StringUtil.isEmpty(textContent))
				{
					textContent = blogInfo.getContent();
				}
				// Text containing "function" has <SCRIPT ...>...</SCRIPT> blocks removed
				// case-insensitively before Html.fromHtml renders it into the editor.
				if (textContent.contains("function"))
				{
					textContent = textContent.replaceAll("(?i)<SCRIPT.+?>.+?</SCRIPT>", "");
				}
				etContent.setText(Html.fromHtml(textContent));
				// Places the cursor after the loaded text.
				Selection.setSelection(etContent.getText(), etContent.getText().length());
				if (blogInfo.getImageIds() != null)
				{
					// Saved image ids are a comma list and blank pieces are skipped, so "12,,34,"
					// gives the ids 12 and 34.
					String[] imgesIds = blogInfo.getImageIds().split(",");
					for (String id : imgesIds)
					{
						if (!StringUtils.isBlank(id))
						{
							receiveImageIds.add(id);
						}
					}
				}
				// Only the sad mood needs restoring, because the views and moodId already start as
				// happy.
				String mood = blogInfo.getMood();
				if (mood != null && mood.equals(MOOD_SAD))
				{
					tvMoodText.setText(getResources().getString(R.string.sad));
					ibMood.setTag("sad");
					ibMood.setImageResource(R.drawable.blog_bukaixin_big);
					moodId = MOOD_SAD;
				}
				Toast.makeText(WriteBlogActivity.this, getResources().getString(R.string.edit_tips_info),
						Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Without a passed-in BlogInfo the post is dated today as yyyy-MM-dd and belongs to
			// the current contact.
			workDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
			blogId = Constants.contactItem.id;
		}
		// Only operation type 0 shows the location row; other modes hide it, so their location
		// cannot be set here.
		if (operationType == 0)
		{
			tvLocation.setVisibility(View.VISIBLE);

		}
		else
		{
			tvLocation.setVisibility(View.GONE);
		}
		tipTextView.setText(getResources().getString(R.string.click_speak));
	}

	private void initViews()
	{
		tvBack = (TextView) findViewById(R.id.back);
		tvTitle = (TextView) findViewById(R.id.blog_main_tv_title);
		tvSure = (TextView) findViewById(R.id.sure);
		etContent = (EditText) findViewById(R.id.blog_write_blog_et_writeContext);
		llToolsLayout = (LinearLayout) findViewById(R.id.blog_write_blog_ll_toolsLayout);
		tvLocation = (TextView) findViewById(R.id.blog_write_blog_tv_location);
		rlPhotoLayout = (RelativeLayout) findViewById(R.id.blog_write_blog_rl_photo_layout);
		mGridView = (GridView) findViewById(R.id.blog_write_blog_gridview);
		ibTakePhoto = (ImageButton) findViewById(R.id.take_photo);
		ibAlbum = (ImageButton) findViewById(R.id.album);
		ibVoice = (ImageButton) findViewById(R.id.voice_to_text);
		ibMood = (ImageButton) findViewById(R.id.select_mood);
		ibMood.setTag("happy");
		tvMoodText = (TextView) findViewById(R.id.select_mood_text);
		tvMoodText.setText(R.string.happy);
		rlVoiceLayout = (RelativeLayout) findViewById(R.id.blog_write_blog_ll_voice_layout);
		ibRecordStart = (ImageButton) findViewById(R.id.btn_record_start);
		ivVoiceBack = (ImageView) findViewById(R.id.blog_write_blog_iv_voiceBack);
		frame_loading = findViewById(R.id.frame_loading);
		voiceInputLoading = (ImageView) findViewById(R.id.image_loading);
		voiceLoadAnimation = AnimationUtils.loadAnimation(WriteBlogActivity.this, R.anim.voiceinput_loading);
		tipTextView = (TextView) findViewById(R.id.blog_write_blog_tv_tip_textview);
		// The meter image in the layout must hold a ClipDrawable, or this cast throws
		// ClassCastException.
		mClipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.image_volume1)).getDrawable();
		// Starts with the processing animation hidden.
		stopLoadingAnimation();
	}

	private void registerListener()
	{
		tvBack.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		ibTakePhoto.setOnClickListener(this);
		ibAlbum.setOnClickListener(this);
		ibVoice.setOnClickListener(this);
		ibRecordStart.setOnClickListener(this);
		ibMood.setOnClickListener(this);
		ivVoiceBack.setOnClickListener(this);
		etContent.setOnClickListener(this);
		tvLocation.setOnClickListener(this);
		// In delete mode a tap only leaves delete mode, except that with no images left tapping
		// position 0 opens the photo picker. Otherwise a position equal to the image count is past
		// the last image and opens the picker, and any other position opens PhotoActivity with
		// that index as "ID".
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (((GridAdapter) parent.getAdapter()).isShowDeleteIcon())
				{
					gridAdapter.setShowDeleteIcon(false);
					gridAdapter.notifyDataSetChanged();
					if (Bimp.selectedMap.size() == 0)
					{
						if (position == 0)
						{
							createPhotoSelectPop();
						}
					}

				}
				else
				{
					if (position == Bimp.selectedMap.size())
					{
						createPhotoSelectPop();
					}
					else
					{
						Intent intent = new Intent(WriteBlogActivity.this, PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});

		// A long press on any image toggles delete mode, while the slot past the last image is
		// ignored; returning true consumes the press so no click follows.
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position != Bimp.selectedMap.size())
				{
					boolean showDeleteIcon = !((GridAdapter) parent.getAdapter()).isShowDeleteIcon();
					gridAdapter.setShowDeleteIcon(showDeleteIcon);
					gridAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 发表
		case R.id.sure:
			// Filtering runs first so ids of photos the user removed are gone before anything is
			// uploaded or sent.
			filterHasUplaodImage();
			if (canSubmitBlogInfos())
			{
                // For new posts, a stored preference "hasLocation" of "1" makes a located address
                // mandatory; hasLocAddress is only set by a successful fix.
                if (operationType == 0 && "1".equals(EMobileApplication.mPref.getString("hasLocation", null))) {
                    if (hasLocAddress == null) {
                        DisplayToast(getResources().getString(R.string.must_has_location));
                        return;
                    }
                }
				// Any photo in the map, including ones already on the server, routes through
				// uploadPhoto, which skips server photos and still posts 1000 to trigger the save.
				if (Bimp.selectedMap.size() > 0)
				{
					uploadPhoto();
				}
				else
				{
					hideSoftInput();
					saveBlogInfos();
				}
			}
			break;
		// 返回
		case R.id.back:
			hideSoftInput();
			// Leaves without asking only when there is no text, no located address and no photo;
			// anything else asks for confirmation first.
			content = etContent.getText().toString();
			if (StringUtils.isBlank(content.trim()) && StringUtils.isBlank(locationAddress)
					&& Bimp.selectedMap.size() == 0)
			{
				onBackPressed();
			}
			else
			{
				showDialog(getResources().getString(R.string.prompt), getResources().getString(
						R.string.give_up_has_edit_content));
			}
			break;
		// 弹出相册选择对话框
		case R.id.album:
			// The album button toggles the photo area; with no photos yet it opens the picker
			// instead of showing an empty area.
			if (rlPhotoLayout.getVisibility() == View.GONE)
			{
				rlVoiceLayout.setVisibility(View.GONE);
				if (Bimp.selectedMap.size() == 0)
				{
					createPhotoSelectPop();
				}
				else if (Bimp.selectedMap.size() > 0)
				{
					rlPhotoLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				rlPhotoLayout.setVisibility(View.GONE);
			}
			break;
		// Tapping the text or the voice panel's back control returns to the toolbar and stops any
		// dictation in progress.
		case R.id.blog_write_blog_et_writeContext:
		case R.id.blog_write_blog_iv_voiceBack:
			llToolsLayout.setVisibility(View.VISIBLE);
			rlVoiceLayout.setVisibility(View.GONE);
			if (iatRecognizer != null && iatRecognizer.isListening())
			{
				iatRecognizer.stopListening();
				tipTextView.setText(getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
			}
			break;
		case R.id.voice_to_text:
			// Switches to the voice panel, hiding the keyboard, the toolbar and the photo area.
			hideSoftInput();
			llToolsLayout.setVisibility(View.GONE);
			rlVoiceLayout.setVisibility(View.VISIBLE);
			rlPhotoLayout.setVisibility(View.GONE);
			break;
		// 语音输入
		case R.id.btn_record_start:
			// Nothing happens here without the audio permission; hasPermission receives the
			// message for that case.
			if (ActivityUtil.hasPermission(WriteBlogActivity.this, Manifest.permission.RECORD_AUDIO,
					EMobileApplication.mApplication.getString(R.string.no_audio_permission)))
			{
				iatRecognizer = SpeechRecognizer.createRecognizer(WriteBlogActivity.this, null);
				if (iatRecognizer.isListening())
				{
					iatRecognizer.stopListening();
					tipTextView.setText(getResources().getString(R.string.click_speak));
					stopLoadingAnimation();
				}
				else
				{
					showIatInvisble();
				}
			}

			break;
		// 切换心情状态
		case R.id.select_mood:
			// The button's tag, "happy" or "sad", holds the current mood and moodId follows it,
			// "1" being the value of MOOD_HAPPY.
			if (((String) ibMood.getTag()).equalsIgnoreCase("happy"))
			{
				ibMood.setImageResource(R.drawable.blog_bukaixin_big);
				tvMoodText.setText(getResources().getString(R.string.sad));
				ibMood.setTag("sad");
				moodId = MOOD_SAD;
			}
			else
			{
				ibMood.setImageResource(R.drawable.blog_kaixin_big);
				tvMoodText.setText(getResources().getString(R.string.happy));
				ibMood.setTag("happy");
				moodId = "1";
			}
			break;
		case R.id.blog_write_blog_tv_location:
			// Both fine and coarse location permissions are needed before locating.
			if (!ActivityUtil.hasPermission(WriteBlogActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
					EMobileApplication.mApplication.getString(R.string.no_location_permission)))
			{
				break;
			}
			if (!ActivityUtil.hasPermission(WriteBlogActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION,
					EMobileApplication.mApplication.getString(R.string.no_location_permission)))
			{
				break;
			}
			// The row's tag drives the action: "none" starts locating and "location" offers a
			// sheet whose item values 1 and 2 select relocate or clear below.
			if (((String) tvLocation.getTag()).equals("none"))
			{
				tvLocation.setText(R.string.locating);
				getMyLocation();
			}
			else if (((String) tvLocation.getTag()).equals("location"))
			{
				IosDialog myIosDialog = new IosDialog(this);
				List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
				SheetItem reLocation = new SheetItem(getString(R.string.get_location_info_again), null, 1);
				SheetItem clearLocation =
						new SheetItem(getString(R.string.clear_location_info), "#ffff0000", 2);
				sheetItemList.add(reLocation);
				sheetItemList.add(clearLocation);
				myIosDialog.setSheetItems(sheetItemList, new OnSheetMyItemClickListner()
				{
					@Override
					public void onClickItem(int which)
					{
						switch (which)
						{
						case 1:
							tvLocation.setText(getResources().getString(R.string.positioning_again));
							getMyLocation();
							break;
						// Clearing restores the row's unlocated look and tag, and zeroes the
						// coordinates so sendRequest leaves location out.
						case 2:
							Drawable drawable = getResources().getDrawable(R.drawable.blog_location);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvLocation.setCompoundDrawables(drawable, null, null, null);
							tvLocation.setText(getResources().getString(R.string.insert_location));
							tvLocation.setTextColor(Color.BLACK);
							tvLocation.setTag("none");
							locationAddress = null;
							latitude = 0;
							longitude = 0;
							break;
						}
					}
				});
				myIosDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Bimp.selectedMap is static, so it is emptied before leaving; location updates are
		// stopped if locating was ever started.
		Bimp.clearDatas();
		if (localUtil != null)
		{
			localUtil.destroyLocation();
		}
		finish();
	}

	/**
	 * 过滤原来已经上传的图片，防止重复上传
	 */
	private void filterHasUplaodImage()
	{
		// This runs before the submit check. Images already on the server (the keys of
		// receiveImageMap) stay in Bimp.selectedMap and uploadPhoto skips them, sending only new ones.
		// If the user removed one of those images, its id is dropped from receiveImageIds and left
		// out of the submitted list.
		Set<Map.Entry<String, String>> entrys = receiveImageMap.entrySet();
		// An entry whose path is no longer selected has its id removed once, since List.remove
		// drops only the first matching element.
		for (Iterator<Map.Entry<String, String>> iterator = entrys.iterator(); iterator.hasNext();)
		{
			Map.Entry<String, String> entry = iterator.next();
			String id = entry.getValue();
			String path = entry.getKey();
			if (!Bimp.selectedMap.containsKey(path))
			{
				// 如果客户端已经删除图片，则置为无效
				receiveImageIds.remove(id);
			}
		}
	}

	/**
	 * 上传选中的图片，并记录返回的文档id
	 */
	private void uploadPhoto()
	{
		// Shows a non-cancelable upload dialog unless one is already showing.
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog =
					ProgressDialog.show(WriteBlogActivity.this, null, getResources()
							.getString(R.string.uploading_picture), false, false);
		}
		// The loop runs on a background thread and reads Bimp.selectedMap directly, relying on the
		// selection staying unchanged until 1000 or 1001 arrives.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Set<Map.Entry<String, Bitmap>> sets = Bimp.selectedMap.entrySet();
				for (Iterator<Map.Entry<String, Bitmap>> iterator = sets.iterator(); iterator.hasNext();)
				{
					JSONObject jsonObject = null;
					String path = null;
					EMobileHttpClient mClient = null;
					String url = null;
					Map<String, String> params = null;
					try
					{
						Map.Entry<String, Bitmap> entry = iterator.next();
						path = entry.getKey();
						// Server images are skipped; only paths missing from receiveImageMap are
						// uploaded.
						if (receiveImageMap.containsKey(path))
						{
							continue;
						}
						// The upload name is the last path segment, e.g. "/a/b/photo.jpg" gives
						// "photo.jpg"; uploadKey is a fresh id from StringUtil.getUid.
						String fileName = path.substring(path.lastIndexOf("/") + 1);
						String key = StringUtil.getUid();
						mClient = EMobileApplication.mClient;
						url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
						params = new HashMap<String, String>();
						params.put("uploadFileName", fileName);
						params.put("uploadContentType", "image/jpg");
						params.put("uploadKey", key);
						params.put("method", "upload");
						//自定义压缩图片大小，如果大于1M才执行图片压缩
						File f = new File(path);
						long contentLenght = f.length();
						if(contentLenght > 1024*1024){
							saveBitmap(entry.getValue(), fileName);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Exceptions in the preparation step are only logged, and the upload step then
					// runs with whatever was set; any failure there ends the thread.
					try
					{
						File file = new File(path);
						// Two requests per photo: uploadMediaFile stores the file and returns its
						// uploadKey and stored fileName, and sendBlogPhotoRequest turns those into
						// a "docid" that is added to receiveImageIds.
						jsonObject = mClient.uploadMediaFile(url, params, file);
						JSONArray jsonArray = jsonObject.getJSONArray("upload");
						JSONObject jSONObject = jsonArray.getJSONObject(0);
						String uploadKey = jSONObject.getString("uploadKey");
						String attachName = jSONObject.getString("fileName");
						JSONObject photoObject =
								EMobileHttpClientData.sendBlogPhotoRequest(Constants.contactItem.id, moduleid, scopeid,
										attachName, uploadKey);
						String fileId = photoObject.getString("docid");
						receiveImageIds.add(fileId);
					}
					catch (Exception e)
					{
						// The first failure stops the loop and posts 1001; ids of photos uploaded
						// earlier in this pass remain in receiveImageIds.
						showException(jsonObject, e);
						mHandler.sendEmptyMessage(1001);
						return;
					}
				}
				// Reached only when every entry was uploaded or skipped; for a selection holding
				// only server images it is posted at once.
				mHandler.sendEmptyMessage(1000);
			}
		}).start();
	}

	/**
	 * Writes the bitmap as JPEG into the photo folder under fileName plus ".JPEG", e.g. "a.jpg"
	 * becomes "a.jpg.JPEG", deleting any earlier file of that name; returns null when the file
	 * cannot be written.
	 */
	public File saveBitmap(Bitmap bitmap, String fileName)
	{
		File file = null;
		try
		{
			file = new File(getFilePath(), fileName + ".JPEG");
			if (file.exists())
			{
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			//以90的质量压缩为JPEG
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return file;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示放弃编辑内容的确认对话框
	 */
	private void showDialog(String title, String message)
	{
		// The negative button just closes the dialog; the positive one discards everything through
		// onBackPressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				onBackPressed();
			}
		});
		builder.create().show();
	}

	/**
	 * Sheet item values 1 and 2 choose album or camera in the switch below.
	 */
	private void createPhotoSelectPop()
	{
		IosDialog myIosDialog = new IosDialog(this);
		List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
		SheetItem fromLocalSheetItem = new SheetItem(getString(R.string.select_from_album), null, 1);
		SheetItem fromCameraSheetItem = new SheetItem(getString(R.string.taking_pictures), null, 2);
		sheetItemList.add(fromLocalSheetItem);
		sheetItemList.add(fromCameraSheetItem);
		myIosDialog.setSheetItems(sheetItemList, new OnSheetMyItemClickListner()
		{
			@Override
			public void onClickItem(int which)
			{
				switch (which)
				{
				// 从相册选择
				case 1:
					Intent intent = new Intent(WriteBlogActivity.this, SelectPictureBucketActivity.class);
					startActivity(intent);
					break;
				// 拍照
				case 2:
					photo();
					break;
				}
			}
		});
		myIosDialog.show();
	}

	private void photo()
	{
		// Without camera permission nothing is launched.
		if (!ActivityUtil.hasPermission(WriteBlogActivity.this, Manifest.permission.CAMERA,
				EMobileApplication.mApplication.getString(R.string.no_cammer_permission)))
		{
			return;
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The capture file is named by the current time in milliseconds inside the photo folder.
		File photoFile = new File(getFilePath(), System.currentTimeMillis() + ".jpg");
		photoPath = photoFile.getPath();
		Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.calvivik.view.fileProvider", photoFile) : Uri.fromFile(photoFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// Request code 1000 is the one onActivityResult checks; it is separate from the handler's
		// message 1000.
		startActivityForResult(openCameraIntent, 1000);
	}

	/**
	 * 获取照相后的保存路径
	 */
	@SuppressLint("SdCardPath")
	public String getFilePath()
	{
		String path = null;
		File sd = null;
		// External storage is used only when it is mounted; otherwise the fixed internal path is
		// returned without being created.
		boolean canRead = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (canRead)
		{
			sd = Environment.getExternalStorageDirectory();
			path = sd.getAbsolutePath();
		}
		if (path == null)
		{
			return "/data/data/blog/photo";
		}
		// E.g. with storage at /storage/emulated/0 the folder is
		// /storage/emulated/0/Android/data/com.calvivik.view/blog/photo, created on first use.
		path = path + "/Android/data/com.calvivik.view/blog/photo";
		File photoFolder = new File(path);
		if (!photoFolder.exists() || !photoFolder.isDirectory())
		{
			photoFolder.mkdirs();
		}
		return path;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 启动照相
		if (requestCode == 1000)
		{
			// A taken photo is kept only when fewer than nine photos are selected and the camera
			// reported RESULT_OK; the file goes through ActivityUtil.resizePic with 95 before a
			// scaled bitmap is stored under its path.
			if (Bimp.selectedMap.size() < 9 && resultCode == RESULT_OK)
			{
				ActivityUtil.resizePic(photoPath, 95);				
				Bimp.selectedMap.put(photoPath, createBitmap(photoPath));
			}
		}
	}
	
	/**
	 * 根据图片路径生成缩放后的Bitmap
	 * @return Bitmap
	 */
	private Bitmap createBitmap(String softwarePath){
		// Returns null when Bimp.revitionImageSize throws IOException, and onActivityResult stores
		// that null in the map as is.
		Bitmap softImageBmp = null;
		try {
			softImageBmp = Bimp.revitionImageSize(softwarePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return softImageBmp;
	}

	/**
	 * 开始进入等待动画
	 */
	private void startLoadingAnimation()
	{
		voiceInputLoading.clearAnimation();
		frame_loading.setVisibility(View.VISIBLE);
		voiceInputLoading.startAnimation(voiceLoadAnimation);
	}

	/**
	 * 停止等待动画
	 */
	private void stopLoadingAnimation()
	{
		frame_loading.setVisibility(View.GONE);
		voiceInputLoading.clearAnimation();
	}

	/**
	 * 发送请求
	 */
	private JSONObject sendRequest() throws Exception
	{
		// Joins ids with commas and trims the trailing one: ids 12 and 34 give "12,34," and then
		// "12,34"; an empty list stays "".
		StringBuilder stringBuilder = new StringBuilder("");
		for (String id : receiveImageIds)
		{
			stringBuilder.append(id).append(",");
		}
		String imageIds = stringBuilder.toString();
		if (imageIds.length() > 1)
		{
			imageIds = imageIds.substring(0, imageIds.length() - 1);
		}
		String location = "";
		// Location is sent as "latitude,longitude,address" only when both coordinates are non-zero
		// and an address exists; otherwise it is an empty string.
		if (longitude != 0 && latitude != 0 && locationAddress != null)
		{
			location = String.valueOf(latitude) + "," + String.valueOf(longitude) + "," + locationAddress;
		}
		// content here is the escaped, <br>-joined text prepared by canSubmitBlogInfos.
		JSONObject jsonObject =
				EMobileHttpClientData.submitOrUpdateMyBlogInfos(Constants.contactItem.id, moduleid, scopeid, content,
						blogId, workDate, discussId, moodId, imageIds, location, operationType);
		return jsonObject;
	}

	/**
	 * 网络请求提交数据
	 */
	private void saveBlogInfos()
	{

		// When the upload dialog is still up it is kept and only its message changes, so the user
		// sees one dialog across both steps.
		if (progressDialog == null || !progressDialog.isShowing())
		{
			progressDialog =
					ProgressDialog.show(WriteBlogActivity.this, null, getResources()
							.getString(R.string.saving), false, false);
		}
		else
		{
			progressDialog.setMessage(getResources().getString(R.string.saving));
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject jsonObject = null;
				try
				{
					// Runs off the main thread; returnBlogInfo is assigned before the success
					// message is posted, so the handler reads it after it is set.
					jsonObject = sendRequest();
					returnBlogInfo = jsonToObject(jsonObject);
					if (mHandler != null)
					{
						mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
					}
				}
				catch (Exception e)
				{
					// On failure no message is posted from here; showException receives the
					// response, which is still null when the request itself threw.
					showException(jsonObject, e);
				}
			}
		}).start();
	}

	/**
	 * Fields read outside the inner try blocks are required: a missing one throws JSONException,
	 * which reaches the catch in saveBlogInfos so no success is posted.
	 */
	private BlogInfo jsonToObject(JSONObject jsonObject) throws Exception
	{
		BlogInfo info = new BlogInfo();
		JSONObject discussItem = jsonObject.getJSONObject("discussItem");
		info.setId(discussItem.getString("id"));
		info.setImageUrl(discussItem.getString("imageurl"));
		info.setIsReplenish(discussItem.getString("isReplenish"));
		info.setUserId(discussItem.getString("userid"));
		info.setName(discussItem.getString("username"));
		info.setDuty(discussItem.getString("jobtitle"));
		info.setIsNew(discussItem.getString("isnew"));
		info.setCreateDate(discussItem.getString("createdate"));
		info.setCreateTime(discussItem.getString("createtime"));
		try
		{
			// 这边返回的值可能为null
			JSONObject mMood = discussItem.getJSONObject("appItemVo");
			info.setMood(mMood.getString("id"));
		}
		catch (Exception e)
		{
			info.setMood(null);
		}
		info.setContent(discussItem.getString("content"));
		info.setExponent(discussItem.getString("score"));
		info.setIsHasLocation(discussItem.getString("isHasLocation"));
		try
		{
			// locationList, contents and the mood object are optional; their failures are caught
			// and leave those fields unset or null.
			JSONArray locationJsonArray = discussItem.getJSONArray("locationList");
			if (locationJsonArray != null)
			{
				ArrayList<BlogLocation> list = new ArrayList<BlogLocation>();
				int size = locationJsonArray.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject locationJson = locationJsonArray.getJSONObject(i);
					BlogLocation location = new BlogLocation();
					location.setLocationAddress(locationJson.getString("locationName"));
					location.setCreateTime(locationJson.getString("createtime"));
					String locationCoord = locationJson.getString("location");
					if (locationCoord != null)
					{
						// Coordinates come as "latitude,longitude", e.g. "31.2,121.5" gives
						// latitude "31.2" and longitude "121.5".
						String[] coord = locationCoord.split(",");
						location.setLatitude(coord[0]);
						location.setLongitude(coord[1]);
					}
					list.add(location);
				}
				info.setLocationList(list);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		info.setLastUpdatetime(discussItem.getString("lastUpdatetime"));
		info.setWorkDate(discussItem.getString("workdate"));
		info.setComeFrom(discussItem.getString("comefrom"));
		info.setManagerId(discussItem.getString("managerid"));
		try
		{
			JSONObject contentText = discussItem.getJSONObject("contents");
			info.setHtmlContent(contentText.getString("htmlstr"));
			info.setTextContent(contentText.getString("textstr"));
			info.setImageIds(contentText.getString("imageids"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// 解析具体的讨论
		ArrayList<DiscussInfo> discussInfos = new ArrayList<DiscussInfo>();
		// Each reply in replyVoArray becomes a DiscussInfo in array order; the array itself is
		// required.
		JSONArray replyArray = discussItem.getJSONArray("replyVoArray");
		int size = replyArray.length();
		for (int j = 0; j < size; j++)
		{
			JSONObject reply = replyArray.getJSONObject(j);
			DiscussInfo discussInfo = new DiscussInfo();
			discussInfo.setBeDiscussantId(reply.getString("bediscussantid"));
			discussInfo.setComeFrom(reply.getString("comefrom"));
			discussInfo.setCommentType(reply.getString("commentType"));
			discussInfo.setContent(reply.getString("content"));
			discussInfo.setCreateDate(reply.getString("createdate"));
			discussInfo.setCreateTime(reply.getString("createtime"));
			discussInfo.setDiscussantId(reply.getString("discussid"));
			discussInfo.setId(reply.getString("id"));
			discussInfo.setImageUrl(reply.getString("imageurl"));
			discussInfo.setName(reply.getString("username"));
			discussInfo.setUserId(reply.getString("userid"));
			discussInfo.setWorkDate(reply.getString("workdate"));
			discussInfos.add(discussInfo);
		}
		info.setDiscussInfos(discussInfos);
		return info;
	}

	/**
	 * 判定用户是否可以提交的逻辑。
	 */
	private boolean canSubmitBlogInfos()
	{
		// content is overwritten with the text that will be sent, so this must run before
		// sendRequest for escaping and line breaks to apply.
		content = etContent.getText().toString();
		// Submit is blocked only when text, photos and location are all missing; one photo or a
		// located position alone is enough.
		if (StringUtils.isBlank(content.trim()) && Bimp.selectedMap.size() <= 0 && latitude == 0
				&& longitude == 0)
		{
			Toast.makeText(WriteBlogActivity.this, getResources().getString(R.string.please_enter_content),
					Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			// 内容中含有<的网页标示时，需要做一下处理
			if (content.contains("<"))
			{
				// Escaping "<" has to happen before newlines become "<br>". Otherwise the inserted
				// tags would be escaped too. With this order, "a<b\nc" becomes "a&lt;b<br>c".
				content = content.replaceAll("<", "&lt;");
			}
			// 将回车转换为<br>后再提交
			if (content != null && content.length() > 0)
			{
				// "\r\n" becomes two tags: "a\r\nb" first becomes "a\r<br>b", then "a<br><br>b".
				content = content.replaceAll("\n", "<br>");
				content = content.replaceAll("\r", "<br>");
			}
			else
			{
				content = "";
			}
		}
		return true;
	}

	/**
	 * 兼容手机物理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key is handled here, and returning true stops the default back
			// handling. The check uses the text currently in the content field.
			if (StringUtils.isBlank(etContent.getText().toString()))
			{
				onBackPressed();
			}
			else
			{
				showDialog(getResources().getString(R.string.prompt), getResources().getString(
						R.string.give_up_has_edit_content));
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 触屏时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Nothing to hide when no view has focus.
			if (getCurrentFocus() == null)
			{
				break;
			}
			if (getCurrentFocus().getWindowToken() != null)
			{
				hideSoftInput();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void hideSoftInput()
	{
		// Hides only when some view is active in the input method; the focused view's window token
		// names the window to hide it from.
		if (imm.isActive())
		{
			// 从屏幕中隐藏键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void doAfterReceiveErrorData(int errorCode)
	{
		// Turns error reports from the base class into a failure message, so the progress dialog
		// is dismissed on the UI thread.
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
		}
	}

	// 讯飞语音识别，开始听写
	private void showIatInvisble()
	{
		// Each dictation uses a fresh recognizer with cloud_grammar cleared, the "iat" domain and
		// 16000 Hz sampling; the hint switches to the click_over text while listening.
		iatRecognizer = SpeechRecognizer.createRecognizer(WriteBlogActivity.this, null);
		iatRecognizer.setParameter("cloud_grammar", null);
		// 设置引擎
		iatRecognizer.setParameter("domain", "iat");
		// 设置采样率
		iatRecognizer.setParameter("sample_rate", "16000");
		tipTextView.setText(getResources().getString(R.string.click_over));
		iatRecognizer.startListening(recognizerListener);
	}
}

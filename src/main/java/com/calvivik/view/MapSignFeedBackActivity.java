/*
 * An Android screen for editing a note and a set of photos, seeded from intent extras and handed
 * back to the caller by finish() as the "imageList" and "markmsg" extras. Photos are kept in
 * selectedMap, keyed by file path. The camera fills it through request 1000 and the photoPath
 * field, and onResume pushes it into the grid adapter, where a long press toggles delete icons.
 * Voice input uses the iFlytek SpeechRecognizer: recognized text is appended to the EditText, and
 * volume callbacks animate a ClipDrawable level. The result code is 0 unless the confirm button
 * sets it to -1 (RESULT_OK) before finishing.
 */
package com.calvivik.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.blog.adapter.SignGridAdapter;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.JsonParser;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapSignFeedBackActivity extends Activity implements View.OnClickListener{

	private GridView mGridView;
	private SignGridAdapter gridAdapter;
	/**
	 * Insertion order is kept, so grid positions and the returned imageList follow the order
	 * photos were added; values come from createBitmap and may be null for paths passed in the
	 * intent.
	 */
	public LinkedHashMap<String,Bitmap> selectedMap = new LinkedHashMap<String,Bitmap>();

	private View bottomBtnLayout;
	private TextView feedback_upload_image;
	private EditText feebackEditText;
	private InputMethodManager imm;
	/**
	 * Passed to setResult in finish(); stays 0 (RESULT_CANCELED) for back, dismiss and cancel
	 * paths, and only the confirm button changes it.
	 */
	public int resultCode = 0;

	/**
	 * Set by photo() just before launching the camera and read in onActivityResult to locate the
	 * captured file.
	 */
	private String photoPath = "";
	
	private ProgressDialog progressDialog;
	
	/**
	 * When true, the upload button goes straight to the camera instead of offering album or
	 * camera.
	 */
	private boolean isFromMapSign;

	private View rlVoiceLayout;
	private ImageButton ibRecordStart;//语音输入按钮
	private ImageView ivVoiceBack;
	private TextView tipTextView;//语音提示信息
	private ImageView voiceInputLoading;//加载条
	private View frame_loading;
	private Animation voiceLoadAnimation;
	private SpeechRecognizer iatRecognizer;
	/**
	 * Its level (0 to 10000) sets how much of the volume image is shown; onVolumeChanged keeps it
	 * between 2900 and 8100.
	 */
	private ClipDrawable mClipDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comfirm).setOnClickListener(this);
		findViewById(R.id.feedback_input_voice).setOnClickListener(this);
		
		feedback_upload_image = (TextView) findViewById(R.id.feedback_upload_image);
		feedback_upload_image.setOnClickListener(this);
		feebackEditText = (EditText) findViewById(R.id.input_edittext);
		feebackEditText.setHint("");
		feebackEditText.setOnClickListener(this);
		
		mGridView = (GridView)findViewById(R.id.doc_feedback_gridview);
		bottomBtnLayout = findViewById(R.id.btns_layout);
		bottomBtnLayout.setOnClickListener(this);
		
		// Optional extras that shape the screen: hide the bottom bar and replace the tip text.
		boolean shouldHiddenBottom = getIntent().getBooleanExtra("shouldHiddenBottom", false);
		if (shouldHiddenBottom) {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		String tip = getIntent().getStringExtra("title");
		if (!ActivityUtil.isNull(tip)) {
			((TextView) findViewById(R.id.tip)).setText(tip);
		}
		
		initGridView();
		initVoice();
		
		// Touching the area outside the panel closes the screen; returning false lets the touch
		// continue to other handlers.
		findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				finish();
				return false;
			}
		});
		
		isFromMapSign = getIntent().getBooleanExtra("isFromMapSign", false);
		
		// Pre-fills the note with the text the caller sent, so editing continues from it.
		String originalContent = getIntent().getStringExtra("markmsg");
		if (!ActivityUtil.isNull(originalContent)) {
			feebackEditText.setText(originalContent);
		}
		//if msg is from MapSignActivity,then swicth to jump camera
		if (isFromMapSign) {
			feedback_upload_image.setText(R.string.taking_pictures);
			// Each incoming path is decoded and stored in the order given, without the nine-photo
			// check applied to camera results.
			List<String> list = getIntent().getStringArrayListExtra("imageList");
			for (String imagePath : list) {
				selectedMap.put(imagePath, createBitmap(imagePath));
			}
		}
		
		// Lets the caller open the camera at once; any failure is shown to the user as a toast of
		// the exception text.
		boolean shouldOpenPhotoAuto = getIntent().getBooleanExtra("shouldOpenPhotoAuto", false);
		if (shouldOpenPhotoAuto) {
			try {
				photo();
			} catch (Exception e) {
				e.printStackTrace();
				String andro = e.toString();
				ActivityUtil.DisplayToast(this, andro);
			}
		}
		
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	private void initVoice() {
		rlVoiceLayout = findViewById(R.id.doc_feedback_ll_voice_layout);
		
		ibRecordStart = (ImageButton) findViewById(R.id.btn_record_start);
		ibRecordStart.setOnClickListener(this);
		ivVoiceBack = (ImageView) findViewById(R.id.doc_feedback_voiceBack);
		ivVoiceBack.setOnClickListener(this);
		
		frame_loading = findViewById(R.id.frame_loading);
		voiceInputLoading = (ImageView) findViewById(R.id.image_loading);
		voiceLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.voiceinput_loading);
		tipTextView = (TextView) findViewById(R.id.doc_feedback_voice_tip);
		// The cast requires the drawable of image_volume1 to be a ClipDrawable.
		mClipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.image_volume1)).getDrawable();
		// Starts with the loading frame hidden; it appears only after the end of speech is
		// detected.
		stopLoadingAnimation();
	}
	
	private void hideSoftInput() {
		// Hides the keyboard using the window token of the currently focused view, and only while
		// the input method manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Every exit path (back, dismiss touch, confirm, upload end) goes through here, so the caller
	 * always receives the current text and photo paths; resultCode tells a confirm from a cancel.
	 */
	@Override
	public void finish() {
		hideSoftInput();
		String editText = feebackEditText.getText().toString().trim();
		Intent it = new Intent();
		ArrayList<String> list = new ArrayList<String>();
		// Collects the keys in insertion order so the returned list matches the grid order.
		Iterator iter = selectedMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add((String)entry.getKey());
		}
		it.putStringArrayListExtra("imageList", list);
		it.putExtra("markmsg", editText);
		setResult(resultCode, it);
		super.finish();
		// Runs after super.finish() so the closing slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out1);
	}

	private void initGridView() {

		gridAdapter = new SignGridAdapter(MapSignFeedBackActivity.this);
		// A transparent selector hides the default press highlight on grid cells.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(gridAdapter);
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While delete icons are shown, a tap only hides them, except that with no photos
				// a tap on the first cell opens the photo picker; otherwise the tapped photo is
				// opened by its path.
				if (((SignGridAdapter)parent.getAdapter()).isShowDeleteIcon()) {
					gridAdapter.setShowDeleteIcon(false);
					gridAdapter.notifyDataSetChanged();
					if (selectedMap.size() == 0 && position == 0) {
						createPhotoSelectPop();
					}
				} else {
					List<String> keyList = gridAdapter.getKeyList();
					ActivityUtil.openPicture(MapSignFeedBackActivity.this,keyList.get(position));
				}
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override 
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// A long press on the cell just past the last photo does nothing; a long press on
				// any other cell flips delete-icon mode. Returning true consumes the press so no
				// click follows.
				if (position == selectedMap.size()) {
				} else {
					boolean isShowDeleteIcon = !((SignGridAdapter)parent.getAdapter()).isShowDeleteIcon();
					gridAdapter.setShowDeleteIcon(isShowDeleteIcon);
					gridAdapter.notifyDataSetChanged();
				}

				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here shows a just-captured photo, because onActivityResult runs before
		// onResume when returning from the camera.
		showImageGridView();
	}

	/**
	 * 显示九宫格图片
	 */
	private void showImageGridView() {
		// Builds two parallel lists from the map, so bitmap i in the adapter belongs to path i in
		// the key list; delete mode is reset on every refresh.
		List<Bitmap> list = new ArrayList<Bitmap>();
		List<String> fileIdList = new ArrayList<String>();
		Iterator iter = selectedMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			list.add((Bitmap)entry.getValue());
			fileIdList.add((String)entry.getKey());
		}
		// The grid is made visible once there are photos but is not hidden again here when the map
		// empties.
		if (list.size() > 0) {
			mGridView.setVisibility(View.VISIBLE);
		}
		if (gridAdapter != null) {
			gridAdapter.setDatas(list);
			gridAdapter.setShowDeleteIcon(false);
			gridAdapter.setKeyList(fileIdList);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	private void createPhotoSelectPop() {
		// Coming from the map screen the camera opens directly; otherwise a two-entry sheet offers
		// album or camera.
		if (isFromMapSign) {
			try {
				photo();
			} catch (Exception e) {
				e.printStackTrace();
				String andro = e.toString();
				ActivityUtil.DisplayToast(MapSignFeedBackActivity.this, andro);
			}
		} else {
			IosDialog dialog = new IosDialog(MapSignFeedBackActivity.this);
			List<SheetItem> sheetItems = new ArrayList<SheetItem>();
			sheetItems.add(new SheetItem(MapSignFeedBackActivity.this.getString(R.string.select_from_album),null,1));
			sheetItems.add(new SheetItem(MapSignFeedBackActivity.this.getString(R.string.taking_pictures),null,2));
			dialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
						@Override
						public void onClickItem(int position) {
							// Case 1 opens the album bucket picker and case 2 the camera, matching
							// the ids given to the sheet items above.
							switch (position) {
							case 1:
								Intent intent = new Intent(MapSignFeedBackActivity.this, SelectPictureBucketActivity.class);
								startActivity(intent);
								break;
							case 2:
								photo();
								break;
							}
						}
					});
			dialog.show();
		}
	}
	
	/**
     * 拍照得到的图片，放置缩略图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1000 is the one photo() uses; -1 is RESULT_OK, so a cancelled capture adds
        // nothing.
        switch (requestCode) {
        case 1000:
            if (resultCode == -1) {
				// Camera photos are accepted only while fewer than nine are held; a tenth triggers
				// the limit toast.
				if (selectedMap.size() < 9) {
					// The captured file is resized with the value 95 before decoding, so the map
					// and the returned path refer to the processed file.
					ActivityUtil.resizePic(photoPath, 95);
					try {
						// Decodes once to skip files that fail to decode, then decodes again for
						// the stored value.
						if (createBitmap(photoPath) != null) {
							selectedMap.put(photoPath, createBitmap(photoPath));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(this.getApplicationContext(), R.string.upload_image_limited, Toast.LENGTH_SHORT).show();
				}
            }
            break;
        default:
            break;
        }
    }
    
	/**
	 * Returns null when decoding throws IOException, so callers must allow a null bitmap.
	 */
	private Bitmap createBitmap(String imagePath) {
		Bitmap bm = null;
		try {
			bm = Bimp.revitionImageSize(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down reaching the activity itself, not a child view, hides the keyboard; the
		// event still goes to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 当前有焦点控件时，隐藏软键盘
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				hideSoftInput();
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.onTouchEvent(event);
	}


	private void photo() {
		// Without camera permission nothing is launched here; once code 100 reports a grant,
		// onRequestPermissionsResult calls photo() again.
		if (!ActivityUtil.hasPermission(this, Manifest.permission.CAMERA, EMobileApplication.mApplication
				.getString(R.string.no_cammer_permission))) {
			return;
		}
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filePath = "";
		// Devices whose model name contains "xiaomi" save to the external storage root; all others
		// use getFilePath().
		if (Build.MODEL.toLowerCase().contains("xiaomi")) {
			filePath = Environment.getExternalStorageDirectory().toString();

		} else {
			filePath = getFilePath();
		}
		// The file name is the current time in milliseconds plus ".jpg", so captures in different
		// milliseconds do not collide.
		File file = new File(filePath, String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");

		photoPath = file.getPath();
		Uri imageUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(this,
					"com.calvivik.view.fileProvider", file);
		} else {
			imageUri = Uri.fromFile(file);
		}
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1000);
	}

	/**
	 * Uses an app folder under external storage when it is mounted, or a folder based on the
	 * internal files directory otherwise; mkdirs creates missing parents and fails silently if the
	 * folder exists.
	 */
	private String getFilePath() {
		File SDFile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDFile = Environment.getExternalStorageDirectory();
		}
		File f;
		if (SDFile != null && SDFile.toString() != null) {
			String cachePath = android.os.Environment
					.getExternalStorageDirectory()
					+ "/Android/data/com.calvivik.view/blog/photo";
			if (ActivityUtil.isNull(cachePath))
				cachePath = SDFile.toString();
			f = new File(cachePath);
			f.mkdirs();
		} else {
			f = new File(this.getFilesDir().getPath() + "data/blog/photo");
			f.mkdirs();
		}
		String filePath = f.getAbsolutePath();
		return filePath;
	}
	
	/**
	 * Holds the running upload so a new call can cancel the previous one first.
	 */
	private AsyncTask<Void, Void, Object> uploadTask;
	/**
	 * Shows a progress dialog, created once and reused, then uploads only the first entry of
	 * selectedMap in the background. The task returns "" on success, "1#" on failure and "3#" when
	 * the map is empty.
	 */
	private void uploadPhoto(String path) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.doc_net_request), false, false);
		}
		
		if (uploadTask != null) {
			uploadTask.cancel(true);
			uploadTask = null;
		}
		uploadTask = new AsyncTask<Void, Void, Object>(){
			List<String> upDataImages = new ArrayList<String>();
			
			@Override
			protected Object doInBackground(Void... params) {
				Iterator iter = selectedMap.entrySet().iterator();
				EMobileHttpClient mClient = EMobileApplication.mClient;
				
				if (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String newPathString = (String) entry.getKey();
					String fileName = newPathString.substring(newPathString.lastIndexOf("/") + 1);;
					String uuid = StringUtil.getUid();
					// The session key travels as a query parameter, and the form fields name the
					// upload method, file name, content type and a fresh key.
					String url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
					Map<String, String> requestMap = new HashMap<String, String>();
					requestMap.put("uploadFileName", fileName);
					requestMap.put("uploadContentType", "image/jpg");
					requestMap.put("uploadKey", uuid);
					requestMap.put("method", "upload");
					File file = new File(newPathString);
					try {
						JSONObject mobileJson = mClient.uploadMediaFile(url, requestMap, file);
						// The response must hold an "upload" array whose first object has
						// "uploadKey" and "fileName"; anything else throws and lands in the
						// failure branch.
						JSONObject upload = mobileJson.getJSONArray("upload").getJSONObject(0);
						String uploadKey = upload.getString("uploadKey");
						String fileid = upload.getString("fileName");
						return "";

					} catch (final Exception e) {
						// doInBackground runs on a worker thread, so the toast is posted to the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MapSignFeedBackActivity.this.getApplicationContext(),
										"获取服务器数据失败", Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						return "1#";
					}
				}
				
				return "3#";
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// Runs for every result code alike; the RESULT_OK set here is replaced by the
				// result finish() sets from resultCode.
				progressDialog.dismiss();
				Intent it = new Intent();
				setResult(Activity.RESULT_OK, it);
				finish();
				super.onPostExecute(result);
			}
		};
		uploadTask.execute();
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 80 into the photo folder as path plus ".JPEG",
	 * replacing any file of that name. Returns the file, or null if opening or writing fails.
	 */
	public File saveBitmap(Bitmap photo, String path) {
		try {
			File file;
			String filePath = getFilePath();
			file = new File(filePath, path + ".JPEG");
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out;

			out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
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
			case R.id.back:
				finish();
				break;
			case R.id.feedback_input_voice://语音输入
				hideSoftInput();
				// Swaps the button bar for the voice panel; recording starts only when the record
				// button is pressed.
				bottomBtnLayout.setVisibility(View.GONE);
				rlVoiceLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_record_start://开始语音输入
				if (!ActivityUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO, EMobileApplication.mApplication
						.getString(R.string.no_audio_permission))) {
					return;
				}
				// A recognizer is created on every press; if it reports listening, recording stops
				// and the tip returns to its idle text, otherwise showIatInvisble starts a new
				// session.
				iatRecognizer = SpeechRecognizer.createRecognizer(this, null);
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
					tipTextView.setText(getResources().getString(R.string.click_speak));
					stopLoadingAnimation();
				} else {
					showIatInvisble();
				}
				break;
			case R.id.doc_feedback_voiceBack://取消语音输入
				// Leaving voice mode restores the button bar and stops any running recognition so
				// no more text is appended.
				bottomBtnLayout.setVisibility(View.VISIBLE);
				rlVoiceLayout.setVisibility(View.GONE);
				if (iatRecognizer != null && iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
					tipTextView.setText(getResources().getString(R.string.click_speak));
					stopLoadingAnimation();
				}
				break;
			case R.id.btns_layout:
				hideSoftInput();
				break;
			case R.id.feedback_upload_image:
				hideSoftInput();
				createPhotoSelectPop();
				break;
			case R.id.input_edittext:
				// Tapping the text field does the same as cancelling voice input, returning to
				// keyboard entry.
				bottomBtnLayout.setVisibility(View.VISIBLE);
				rlVoiceLayout.setVisibility(View.GONE);
				if (iatRecognizer != null && iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
					tipTextView.setText(getResources().getString(R.string.click_speak));
					stopLoadingAnimation();
				}
				break;
			case R.id.comfirm:
				// -1 equals RESULT_OK, so the caller treats this exit as confirmed.
				this.resultCode = -1;
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Configures the recognizer for the "iat" domain at a 16000 Hz sample rate with no cloud
	 * grammar, then starts listening with recognizerListener.
	 */
	private void showIatInvisble() {
		iatRecognizer = SpeechRecognizer.createRecognizer(this, null);
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", "iat");
		iatRecognizer.setParameter("sample_rate", 16000 + "");
		tipTextView.setText(getResources().getString(R.string.click_over));
		iatRecognizer.startListening(recognizerListener);
	}
	
	//识别监听器。
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		// Volume callback state kept across calls: the previous volume and the current clip level.
		int oldvolume = 0;
		int level = 3000;

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			startLoadingAnimation();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is appended, with the cursor moved to the end; the final one
			// resets the tip, hides the loading frame and lowers the volume image to level 1000.
			String text = JsonParser.parseIatResult(results.getResultString());
			feebackEditText.append(text);
			feebackEditText.setSelection(feebackEditText.length());
			if (isLast) {
				tipTextView.setText(getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
				mClipDrawable.setLevel(1000);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			// Example: from level 3000, a rise from volume 0 to 5 gives 3700, then a random plus
			// or minus 100 gives 3600 or 3800; steady silence gives 2850, clamped to 3000, then
			// 2900 or 3100.
			if (volume > oldvolume) {
				level = level + 700;
			} else if (volume <= oldvolume) {
				level = level - 150;
			}
			if(level > 8000)
				level = 8000;
			if(level < 3000)
				level = 3000;
			int rand = (int) (Math.random() * 10);
			
			// After the clamping above this condition always holds, so each call applies the
			// random jitter.
			if (level <= 8000 && level >= 3000) {
				if(rand < 5)
					level = level + 100;
				else
					level = level - 100;
			}
			
			mClipDrawable.setLevel(level);
			
			oldvolume = volume;
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	private void startLoadingAnimation() {
		// Clearing first makes a repeated start run the animation from the beginning.
		voiceInputLoading.clearAnimation();
		frame_loading.setVisibility(View.VISIBLE);
		voiceInputLoading.startAnimation(voiceLoadAnimation);
	}
	
	private void stopLoadingAnimation() {
		frame_loading.setVisibility(View.GONE);
		voiceInputLoading.clearAnimation();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the held bitmaps when the screen is destroyed.
		selectedMap.clear();
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Request code 100 is treated as the camera permission request: a grant retries photo(),
		// and a denial shows the missing-permission toast.
		case 100:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission Granted
				photo();
			} else {
				// Permission Denied
				ActivityUtil.DisplayToast(MapSignFeedBackActivity.this, EMobileApplication.mApplication
						.getString(R.string.no_cammer_permission));
			}
			break;

		default:
			break;
		}
	}

}

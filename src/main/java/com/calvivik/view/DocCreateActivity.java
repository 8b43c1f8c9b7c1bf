/*
 * Builds a new document from a title and up to nine photos, then sends it to the server. Selected
 * photos live in the shared Bimp.selectedMap, which maps a file path to its bitmap. The album
 * picker or the camera result in onActivityResult fills this map, and each onResume rebuilds the
 * grid from it. Confirm runs uploadPhoto, whose background task uploads each photo, links each
 * upload to get an image file id, and then issues one create request carrying the subject, the
 * category and the ids. photoPath is kept in saved state, and onDestroy clears the shared map.
 */
package com.calvivik.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.PhotoActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;
import com.calvivik.view.blog.adapter.GridAdapter;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocCreateActivity extends BaseActivity implements View.OnClickListener {
	private InputMethodManager imm;
	private EditText titleEditText;
	private GridAdapter gridAdapter;
	private GridView mGridView;
	private View bottomBtnLayout;
	/**
	 * Holds the file the camera writes into. photo() sets it before launching the camera, and
	 * onActivityResult reads it back. It is saved in the bundle because the activity can be
	 * recreated while the camera app is in front.
	 */
	private String photoPath = "";
	/**
	 * Holds the single upload in flight. uploadPhoto cancels any earlier task before starting a
	 * new one.
	 */
	private AsyncTask<Void, Void, String> uploadTask;
	/**
	 * Comes from the "id" extra and is sent unchanged as the seccategory query parameter.
	 */
	private String seccategory;//文档类型id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath", "");
		}
		setContentView(R.layout.doc_create_layout);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.comfirm).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setVisibility(View.GONE);
		titleEditText = (EditText) findViewById(R.id.doc_title);
		mGridView = (GridView)findViewById(R.id.doc_create_gridview);
		bottomBtnLayout = (View) findViewById(R.id.root_id);
		seccategory = getIntent().getStringExtra("id");
		initGridView();
	}
	
	private void initGridView(){
		gridAdapter = new GridAdapter(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// While delete icons are shown, a tap only hides them. The exception is an empty
				// map with a tap on position 0, the add cell, which also opens the picker.
				// Otherwise the cell at index size() is the trailing add cell. For example, with 3
				// photos, positions 0–2 open PhotoActivity with the index as "ID", and position 3
				// opens the picker.
				if(((GridAdapter)parent.getAdapter()).isShowDeleteIcon()){
					gridAdapter.setShowDeleteIcon(false);
					gridAdapter.notifyDataSetChanged();
					if(Bimp.selectedMap.size() == 0 && position== 0){
						createPhotoSelectPop();
					}
				} else {
					if(position == Bimp.selectedMap.size()){
						createPhotoSelectPop();
					} else {
						Intent intent = new Intent(DocCreateActivity.this,PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on the add cell does nothing, while one on a photo toggles delete
				// mode. Returning true stops a normal click from also firing.
				if (position != Bimp.selectedMap.size()) {
					boolean isShowDelete = ((GridAdapter)parent.getAdapter()).isShowDeleteIcon() == true?false:true;
					gridAdapter.setShowDeleteIcon(isShowDelete);
					gridAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
	}
	
	/**
	 * Copies the map into two parallel lists in the same iteration order, so index i of bitmaps
	 * and index i of keyList refer to one photo. The click handlers rely on these indices.
	 */
	private void showImageGridView(){
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();//展示的图片
		List<String> keyList = new ArrayList<String>();//源图片地址集合
		for(Map.Entry<String, Bitmap> entry : Bimp.selectedMap.entrySet()){
			bitmaps.add(entry.getValue());
			keyList.add(entry.getKey());
		}
		if(gridAdapter != null){
			gridAdapter.setDatas(bitmaps);
			gridAdapter.setShowDeleteIcon(false);
			gridAdapter.setKeyList(keyList);
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showImageGridView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}
	
	private void createPhotoSelectPop(){
		IosDialog dialog = new IosDialog(this);
		List<SheetItem> items = new ArrayList<SheetItem>();
		items.add(new SheetItem(
				getString(R.string.select_from_album), null, 1));
		items.add(new SheetItem(getString(R.string.taking_pictures),
				null, 2));
		// Item id 1 opens the album picker and id 2 starts the camera.
		dialog.setSheetItems(items, new OnSheetMyItemClickListner() {
			@Override
			public void onClickItem(int which) {
				switch (which) {
				case 1:
					Intent intent = new Intent(DocCreateActivity.this,
							SelectPictureBucketActivity.class);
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
	
	/**
	 * Writes the bitmap as a quality-90 JPEG named fileName + ".JPEG" into getFilePath(),
	 * replacing any existing file. Returns null if opening or writing the file fails.
	 */
	public File saveBitmap(Bitmap bitmap, String fileName) {		
		File file = null;
		try {		
			file = new File(getFilePath(), fileName + ".JPEG");

			if (file.exists()) {
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(file);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 matches the one used by photo(). When the map already holds 9 photos,
		// the new shot is rejected with a toast. Otherwise the file is resized in place and stored
		// keyed by its path. The grid is not refreshed here but by the onResume that follows.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			if(Bimp.selectedMap.size()<9){
				ActivityUtil.resizePic(photoPath,95);
				Bimp.selectedMap.put(photoPath,createBitmap(photoPath));
			}else{
				Toast.makeText(getApplicationContext(), R.string.upload_image_limited, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Returns null when decoding throws IOException, so the map can hold a null bitmap for that
	 * path.
	 */
	private Bitmap createBitmap(String path){
		Bitmap photoBitmap = null;
		try {
			photoBitmap = Bimp.revitionImageSize(path);
		} catch (IOException e) {	
			e.printStackTrace();
		}
		return photoBitmap;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard when a touch starts on the activity itself, outside any view that
		// consumes it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null){
				hideSoftInput();
			}
		}
		return super.onTouchEvent(event);
	}
	
	private void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(getFilePath(),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		photoPath = file.getPath();
		if (Build.VERSION.SDK_INT >= 24) {    
			Uri imageUri = FileProvider.getUriForFile(DocCreateActivity.this, "com.calvivik.view.fileProvider", file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		}else {
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
		}
	
		startActivityForResult(openCameraIntent, 1000);
	}
	
	private void uploadPhoto(final String subject){
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(DocCreateActivity.this, null,getResources()
				.getString(R.string.doc_net_request),false,false);
		}
		if (uploadTask != null) {
			uploadTask.cancel(true);
			uploadTask = null;
		}
		final List<String> docidList = new ArrayList<String>();
		uploadTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// This default makes a null JSON reply from the create request report as "3#".
				String val = "3#";
				Set<Map.Entry<String, Bitmap>> sets = Bimp.selectedMap.entrySet();
				Iterator<Map.Entry<String, Bitmap>> iterator = sets.iterator();
				EMobileHttpClient client = EMobileApplication.mClient;
				while(iterator.hasNext()){
					Map.Entry<String, Bitmap> entry = iterator.next();
					String key = entry.getKey();
					// Keeps only the text after the last '/', so "/a/b/c.jpg" becomes "c.jpg".
					String name = key.substring(key.lastIndexOf("/")+1);//获取文件名
					String uploadKey = StringUtil.getUid();
					String url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
					Map<String, String> param = new HashMap<String, String>();
					param.put("uploadFileName",name);
					param.put("uploadContentType","image/jpg");
					param.put("uploadKey",uploadKey);
					param.put("method", "upload");
					File file = new File(key);
					// Files larger than 1 MiB (1,048,576 bytes) also get their decoded bitmap
					// written out through saveBitmap under this name.
					if(file.length() > 1024 * 1024){
						saveBitmap(entry.getValue(), name);
					}
					JSONObject resultObject;
					//----------上传图片----------
					try {
						// The server's first "upload" entry replaces uploadKey and name, and those
						// values feed the link request. Any exception here, including missing JSON
						// fields, ends the whole task with "1#".
						resultObject = client.uploadMediaFile(url, param, file);//上传图片到服务器 
						JSONArray result = resultObject.getJSONArray("upload");
						JSONObject o = result.getJSONObject(0);
						uploadKey = o.getString("uploadKey");
						name = o.getString("fileName");
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
						return "1#";
					}
					
					// ----------发送评论与图片id关联的请求----------
					try {
						// Links the upload to Constants.contactItem.id. Only a "success" result
						// contributes an imagefileid, and any other result is skipped while the
						// loop continues. An exception ends the task with "2#".
						JSONObject json = EMobileHttpClientData.sendCommentPhotoRequest(Constants.contactItem.id, name, uploadKey);
						if ("success".equals(JSonUtil.getString(json, "result"))) {
							docidList.add(JSonUtil.getString(json,"imagefileid"));

						}
					}
					 catch (Exception e) {

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
								}
							});
							e.printStackTrace();
							return "2#";
					}
				}
				//----------发送新建文档请求----------
				StringBuffer address = new StringBuffer();
				// The create endpoint is derived from serverAdd by removing "/client.do". The
				// subject is URL-encoded so that spaces or '&' cannot break the query.
				address.append(Constants.serverAdd.replace("/client.do", ""));
				address.append("/mobile/plugin/2/operDocJSON.jsp?operation=createdoc");
				address.append("&docsubject="+java.net.URLEncoder.encode(subject));
				address.append("&seccategory="+seccategory);
				// Joins the ids with commas and no trailing comma, so ids 11, 12 and 13 give
				// "&imagefileids=11,12,13". The parameter is omitted when no photo was linked.
				if(docidList.size()>0){//上传了图片,拼接imagefileids参数
					address.append("&imagefileids=");
					for(int i=0 ; i< docidList.size() ;i++){
						if(i != docidList.size()-1){
							address.append(docidList.get(i)+",");
						}else{
							address.append(docidList.get(i));
						}

					}
				}
				 try {
					// The server's "result" string is returned as is. A thrown exception returns
					// "3#".
					JSONObject json = client.getAndGetJson(address.toString());
					if(json != null){
						val = JSonUtil.getString(json, "result");
					}
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
					return "3#";
				}
				return val;
			}

			@Override
			protected void onPostExecute(String result) {
				// "1#" means a photo upload failed, "2#" means linking failed, and "3#" means the
				// create request failed or gave no reply. A result starting with "success" closes
				// the screen. Any other result only dismisses the dialog.
				progressDialog.dismiss();
				if (result.startsWith("1#")) {
					Toast.makeText(getApplicationContext(), "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
				} else if (result.startsWith("2#")) {
					Toast.makeText(getApplicationContext(), "\u4e2d\u8f6c\u5931\u8d25", Toast.LENGTH_SHORT).show();
				} else if (result.startsWith("3#")) {
					Toast.makeText(getApplicationContext(), "json\u89e3\u6790\u5931\u8d25", Toast.LENGTH_SHORT).show();
				} else if(result.startsWith("success")) {
					Toast.makeText(getApplicationContext(), "\u6210\u529f", Toast.LENGTH_SHORT).show();
					finish();
				}
				super.onPostExecute(result);
			}
		};
		uploadTask.execute();
	}
	
	/**
	 * Uses external storage when it is mounted, otherwise a folder under the app's internal files
	 * directory. Every call runs mkdirs so the folder exists before a file is created in it.
	 */
	public String getFilePath() {
		String sdcardPath = null;
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			sdcardPath = Environment.getExternalStorageDirectory().toString();
		}
		
		if(sdcardPath == null) {
			new File(getFilesDir().getPath()+ "data/blog/photo").mkdirs();
			return getFilesDir().getPath()+ "data/blog/photo";
		}else{
			String path = sdcardPath+ "/Android/data/com.calvivik.view/blog/photo" ;
			new File(path).mkdirs();
			return path;
		}
	}
	
	private void hideSoftInput() {
		View focusView = getCurrentFocus();
		// Skips hiding when the input method is inactive or nothing has focus, since there is no
		// window token to pass.
		if (imm.isActive() && focusView != null) {
			imm.hideSoftInputFromWindow(focusView
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comfirm:
			hideSoftInput();
			String subject = titleEditText.getText().toString().trim();
			// A title that is empty after trimming blocks the upload and shows a toast instead.
			if(subject.length() > 0){
				uploadPhoto(subject);
			} else {
				Toast.makeText(
						getApplicationContext(),
						R.string.title_null,
						0).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Bimp's map is shared static state that outlives this activity, so it is cleared here to
		// stop the selection carrying over to the next screen.
		Bimp.clearDatas();
		super.onDestroy();
	}
	
}

/*
 * Shows the signed-in user's profile and lets the user replace their avatar. onCreate binds the
 * views and shows the stored avatar. getUserinfo fetches contact details on a worker thread and
 * hands them to the main thread through handler message SETDATA. Tapping the avatar opens a
 * gallery/camera sheet, and every picked image goes through a crop request (code 3). setPicToView
 * then puts the result into Bimp.selectedMap, and uploadPhoto sends it and registers it as the new
 * avatar. The background upload updates preferences, the local database and the image memory
 * cache, and onPostExecute reports the outcome and refreshes the RongIM user info.
 */
package com.calvivik.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.AsynImage.cache.MemoryCache;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.RoundImageView;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileDetailsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult. The crop step uses the literal 3, so all three
	 * must stay distinct for onActivityResult to route results.
	 */
	private final int SELECT_FROM_CAMERA = 1;
	private final int SELECT_FROM_GALLERY = 2;
	private RelativeLayout my_userhead,myName_layout,myerweima_layout,mobile_layout,cellphone_layout,email_layout;
	private TextView top_back,title,name,mobile,cellphone,email;
	private ProgressBar progress;
	private String firstHeadUrl;
	private RoundImageView user_head;
	public static final int SETDATA = 23;
	private ContactItem userinfo;
	/**
	 * Holds the running upload so that uploadPhoto can cancel it before starting another.
	 */
	private AsyncTask<Void, Void, Object> uploadTask; 
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread and may touch views. The worker in getUserinfo assigns
	 * userinfo before sending SETDATA. A null result leaves the views untouched, and a non-null
	 * one also replaces the global Constants.contactItem.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == SETDATA) {
				if(userinfo!=null) {
					mobile.setText(userinfo.mobile);
					cellphone.setText(userinfo.telephone);
					email.setText(userinfo.email);
					Constants.contactItem = userinfo;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profiledetail);
		initview();
		getUserinfo();
	}

	private void initview() {
		my_userhead = (RelativeLayout) findViewById(R.id.my_userhead);
		my_userhead.setOnClickListener(this);
		myName_layout = (RelativeLayout) findViewById(R.id.myName_layout);
		myName_layout.setOnClickListener(this);
		myerweima_layout = (RelativeLayout) findViewById(R.id.myerweima_layout);
		myerweima_layout.setOnClickListener(this);
		mobile_layout = (RelativeLayout) findViewById(R.id.myerweima_layout);
		mobile_layout.setOnClickListener(this);
		cellphone_layout = (RelativeLayout) findViewById(R.id.cellphone_layout);
		cellphone_layout.setOnClickListener(this);
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		email_layout.setOnClickListener(this);
		user_head = (RoundImageView) findViewById(R.id.user_head);
		// A stored avatar path that is not already an http URL is joined to the server address
		// with "/client.do" removed. If serverAdd ends in "/client.do" and the preference holds
		// "/img/a.jpg", the image comes from the server base followed by "/img/a.jpg".
		String headfile = EMobileApplication.mPref.getString("userHeadpic", "");
		if(!ActivityUtil.isNull(headfile)){
			if(!headfile.startsWith("http")) {
				headfile = Constants.serverAdd.replace("/client.do", "")+headfile;
			}
			ImageLoader.getInstance(this).DisplayImage(headfile,user_head,false);
		}
		top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.myProfile));
		name = (TextView) findViewById(R.id.name);
		mobile = (TextView) findViewById(R.id.mobile);
		cellphone = (TextView) findViewById(R.id.cellphone);
		email = (TextView) findViewById(R.id.email);
		// The name comes from the global contact, so it stays blank until that object has been set
		// elsewhere.
		if(Constants.contactItem!=null) {
			name.setText(Constants.contactItem.lastname);
		}
	}

	@Override
	public void onClick(View v) {
		// Only these three ids have branches, so clicks on the other bound layouts do nothing.
		switch(v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.my_userhead:
			// Comparing from the literal keeps a null editavatar from throwing. Any value other
			// than "1" disables avatar editing.
			if ("1".equals(Constants.config.editavatar)) {
				createPhotoSelectPop();
			}
			break;
		case R.id.myerweima_layout:
			Intent qrIntent = new Intent(ProfileDetailsActivity.this,MyQrCodeActivity.class);
			startActivity(qrIntent);
			break;
		}
	}
	/**
	 * 点击头像弹框
	 */
	private void createPhotoSelectPop(){
		IosDialog dialog = new IosDialog(ProfileDetailsActivity.this);
		List<SheetItem> sheetItems = new ArrayList<SheetItem>();
		// The third SheetItem argument is the code passed to onClickItem: 1 opens the gallery, 2
		// opens the camera.
		final SheetItem item0 = new SheetItem(getString(R.string.select_from_album),null, 1);
	    final SheetItem item1 = new SheetItem(getString(R.string.taking_pictures),null, 2);
	    sheetItems.add(item0);
	    sheetItems.add(item1);
	    OnSheetMyItemClickListner itemClickListener = new OnSheetMyItemClickListner() {
			
			@Override
			public void onClickItem(int which) {
				switch (which) {
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
	                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	                startActivityForResult(intent, SELECT_FROM_GALLERY);
		            break;
				case 2:
					boolean hasCammerPmission = ActivityUtil.hasPermission(ProfileDetailsActivity.this, 
							Manifest.permission.CAMERA, 
							EMobileApplication.mApplication.getString(R.string.no_cammer_permission));
					// When the camera permission check fails, the sheet returns without launching
					// anything.
					if (!hasCammerPmission) return;
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	                StrictMode.setVmPolicy(builder.build());
	                builder.detectFileUriExposure();
	                // The camera writes to one fixed file in the external storage root, and
	                // onActivityResult reads the same path back. Each capture therefore overwrites
	                // the previous one.
	                File file=new File(Environment.getExternalStorageDirectory(),  "zau.jpg");
	                Uri imageUri;
	                if  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
					{
	                	imageUri = FileProvider.getUriForFile(ProfileDetailsActivity.this,"com.calvivik.view.fileProvider", file);
					}
					else
					{
						imageUri = Uri.fromFile(file);
					}
	                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	                startActivityForResult(cameraIntent, SELECT_FROM_CAMERA);
					break;
				}
			}
		};
		dialog.setSheetItems(sheetItems, itemClickListener);
		dialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both camera and gallery results lead into the crop step, and only the crop result (code
		// 3) reaches setPicToView. Results other than RESULT_OK are ignored. The gallery branch
		// reads the picked URI from data.
		if (resultCode == RESULT_OK && requestCode == SELECT_FROM_CAMERA) {// 调用相机拍摄
			File temp = new File(Environment.getExternalStorageDirectory() + "/zau.jpg");
			if (!temp.exists())
				temp.mkdirs();
			startPhotoZoom(Uri.fromFile(temp));
		}
		if (resultCode == RESULT_OK && requestCode == SELECT_FROM_GALLERY) {// 直接从相册获取
			// 获得用户选择的图片的URI
			Uri photoUri = data.getData();
			startPhotoZoom(photoUri);
		}
		if (resultCode == RESULT_OK && requestCode == 3) {// 裁剪完成
			if (data != null) {
				setPicToView(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square 1:1 crop scaled to 150 by 150 pixels. return-data asks the crop app to
		// put the bitmap into the "data" extra, and EXTRA_OUTPUT also names a timestamped file in
		// the photo directory. The chooser lets the user pick which crop app handles it, and its
		// result comes back with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		File Updir_CameraPic = new File(getFilePath());
		if(!Updir_CameraPic.exists()){
			Updir_CameraPic.mkdirs();
		}
		File file = new File(getFilePath(), System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(Intent.createChooser(intent, "裁剪图片"), 3);
	}

	/**
	 * 获取图片存放目录，不存在时创建
	 */
	private String getFilePath() {
		String sdStatus = Environment.getExternalStorageState();
	    // 检测sd是否可用
	    String filePath;
	    if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
	    	filePath = Environment.getExternalStorageDirectory().toString();
	    } else {
	        filePath = null;
	    }
	    if (filePath == null) {
	    	File infoPath = new File(getFilesDir().getPath() + "data/blog/photo");
	    	infoPath.mkdirs();
	    	return getFilesDir().getPath() + "data/blog/photo";
	    } else {
	    	File Updir_CameraPic = new File(filePath + "/Android/data/com.calvivik.view/blog/photo");
	    	Updir_CameraPic.mkdirs();
	    	return filePath + "/Android/data/com.calvivik.view/blog/photo";
	    }
	}
	
	private void setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		String uri = data.getDataString();
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			File Updir_CameraPic = new File(getFilePath());
			if(!Updir_CameraPic.exists()){
				Updir_CameraPic.mkdirs();
			}
			File file = new File(getFilePath(), System.currentTimeMillis() + ".jpg");
			String imgpath = ActivityUtil.resizePic(photo,file.getAbsolutePath());// 压缩保存到本地
            Bimp.selectedMap.put(imgpath, photo);
			LogUtil.i("", "");
			uploadPhoto();
		} else if (StringUtil.isNotEmpty(uri)) {
			BitmapFactory.Options options = new BitmapFactory.Options();  
			// With inSampleSize 2, a 600x400 image decodes as 300x200, a quarter of the pixels.
			options.inSampleSize = 2;   //图片宽高都为原来的二分之一，即图片为原来的四分之一  
			String imgloadpath = uri.replace("file://", "");
			Bitmap PhotoBitmap = BitmapFactory.decodeFile(imgloadpath,options);  
			Bimp.selectedMap.put(imgloadpath, PhotoBitmap);
			uploadPhoto();
		}
	}
	
	/**
	 * Only one upload runs at a time, because a still-running earlier task is cancelled first.
	 * The newest entry of Bimp.selectedMap (the picture just picked) is sent, and the map is
	 * emptied whatever the outcome, so a picture that failed is not sent again with the next one.
	 */
	private void uploadPhoto() {
        String loadMsg = getResources().getString(R.string.doc_net_request);
        showProgrssDialog(null,loadMsg);
        if (uploadTask!= null) {
        	// cancel(true) interrupts the worker thread, and AsyncTask skips onPostExecute for a
        	// cancelled task. So only the newest upload reports back to the user.
        	uploadTask.cancel(true);
        	uploadTask = null;
        }
        uploadTask=new AsyncTask<Void, Void, Object>() {
        	String filePath;
			@Override
			protected Object doInBackground(Void... params) {
				Iterator<Map.Entry<String, Bitmap>> it = Bimp.selectedMap.entrySet().iterator();
		        EMobileHttpClient mClient = EMobileApplication.mClient;
				String src = null;
				String imageurl = null;
		        Map.Entry<String, Bitmap> entry = null;
		        // When the map is empty, entry stays null. No file is sent in that case, and the
		        // registration request below still runs with null imageurl and src.
		        while (it.hasNext()) {
		        	entry = it.next();
		        }
		        Bimp.selectedMap.clear();
		        if (entry != null) {
		        	filePath = entry.getKey();
		        	// Keeps the text after the last slash, so "/x/photo/123.jpg" gives "123.jpg".
		        	String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
    		        String uploadKey = StringUtil.getUid();
    		        String sessionKey = Constants.sessionKey;
    		        String path = Constants.serverAdd + "?sessionkey=" + sessionKey;
    		        Map<String, String> paramsMap = new HashMap<String, String>();
    		        // The local path goes as the upload name, together with a fresh unique
    		        // uploadKey. The session key travels as a query parameter on the URL.
    		        paramsMap.put("uploadFileName", filePath);
    		        paramsMap.put("uploadContentType", "image/jpg");
    		        paramsMap.put("uploadKey", uploadKey);
    		        paramsMap.put("method", "upload");
    		        File uploadfile = new File(filePath);
    				// A file larger than 1 MiB (1,048,576 bytes) is replaced by re-encoding the
    				// in-memory bitmap as JPEG at quality 90. With "123.jpg" this writes
    				// "123.jpg.JPEG" in the photo directory.
    				if (uploadfile.length() > 1024 * 1024) {
    					Bitmap objBitmap = entry.getValue();
    					uploadfile = saveBitmap(objBitmap, fileName);
    				}
					try {
						// Expects an "upload" array whose first object holds "uploadKey" and
						// "fileName". Any exception, including a missing key, toasts on the UI
						// thread and returns "1#".
						JSONObject obj = mClient.uploadMediaFile(path, paramsMap,uploadfile);
						JSONArray json = obj.getJSONArray("upload");
						JSONObject aryobj = json.getJSONObject(0);
    		        	src = aryobj.getString("uploadKey");
    		        	imageurl = aryobj.getString("fileName");
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
		                            Toast.makeText(ProfileDetailsActivity.this, getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
	                        }
						});
		        		e.printStackTrace();
			            return "1#";
					}
		        }
    		    try {
                    // Links the uploaded file to the current contact. A null response or an
                    // exception makes the task return "3#", and otherwise the server's "message"
                    // is passed to onPostExecute.
                    JSONObject jsonData = EMobileHttpClientData.sendPhotoRequest(Constants.contactItem.id, imageurl, src);
                    if (jsonData != null) {
                    	String newHeadpic = JSonUtil.getString(jsonData, "imgurl");
    					// firstHeadUrl is built once per activity from the avatar stored before
    					// this upload, because the preference is only overwritten a few lines
    					// below. Later uploads in the same activity reuse that original key.
    					if(firstHeadUrl==null) {
    						String headUrl = EMobileApplication.mPref.getString("userHeadpic", "");
    						firstHeadUrl = Constants.serverAdd.replace("client","downloadpic")+"?url="+headUrl+"&thumbnail=1&userid="+Constants.contactItem.id;
    					}
    					String newurl =  Constants.serverAdd.replace("client","downloadpic")+"?url="+newHeadpic+"&thumbnail=1";
    					EMobileApplication.mPref.edit().putString("userHeadpic", newHeadpic).commit();
    					Constants.headpic = newHeadpic;
    					SQLTransaction.getInstance().updataFaceImgByID(Constants.contactItem.id, newHeadpic);
    					String result = JSonUtil.getString(jsonData, "message");		
    					ImageLoader imageloder = ImageLoader.getInstance(ProfileDetailsActivity.this); 
	                	imageloder.getFileCache();
	            		MemoryCache memoryCache = imageloder.getMemoryCache();
	            		if (memoryCache != null) {
	            			// Stores the bitmap fetched from the new thumbnail URL under the old
	            			// avatar's URL key. Views that still ask for the old URL get the new
	            			// picture from memory.
	            			memoryCache.put(firstHeadUrl,imageloder.getBitmap(newurl,false));
	            			EMobileApplication.mPref.edit().putBoolean("ischanghead", true).commit();
		            		}
                        return result;
                    }
                } catch (Exception e) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ProfileDetailsActivity.this, getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
                return "3#";
			}

			@Override
			protected void onPostExecute(Object result) {
				dismissProgrssDialog();
				if (result instanceof String) {
	            	String str = (String) result;
	            	// The "#"-prefixed codes all show the same failure toast. Only an exact "1"
	            	// from the server counts as success, and any other message shows nothing.
	            	if (str.startsWith("1#")) {
	            		Toast.makeText(ProfileDetailsActivity.this, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
	            	} else if (str.startsWith("2#")) {
	            		Toast.makeText(ProfileDetailsActivity.this, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
	            	} else if (str.startsWith("3#")) {
	            		Toast.makeText(ProfileDetailsActivity.this, getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
	            	} else if (str.equals("1")){//1：成功
	            		Toast.makeText(ProfileDetailsActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
	            		// On success the avatar view is set from the local file that was chosen
	            		// for upload. Preferences record that file and flag a refresh of recent
	            		// items.
	            		user_head.setImageBitmap(BitmapFactory.decodeFile(filePath));
	            		EMobileApplication.mPref.edit().putBoolean("shouldUpdeRecent", true).commit();
	            		EMobileApplication.mPref.edit().putString("headfileurl", filePath).commit();
	                	//更新头像
						if (Constants.config.messagecenter) {
							String id = Constants.contactItem.id ;
							Uri useruri = Uri.parse("file://" + filePath);
							// The RongIM user id is the contact id and the stored "ryudid" joined
							// by "|". The avatar is given as a file URI, so the IM cache shows the
							// local copy.
							UserInfo userinfo = new UserInfo(id+"|"+EMobileApplication.mPref.getString("ryudid", ""), Constants.contactItem.lastname, useruri);
							RongIM.getInstance().refreshUserInfoCache(userinfo);//更新
						}
	            	}
	            } else if (result instanceof Map) {
	            	@SuppressWarnings("unchecked")
					Map<String,String> description = (Map<String, String>) result;
	            	Toast.makeText(ProfileDetailsActivity.this, R.string.feedback_success_tip, Toast.LENGTH_SHORT).show();
	            	finish();
	            }
				super.onPostExecute(result);
			}
        };
        uploadTask.execute();
    }
	
	/**
	 * Overwrites any file with the same name, writes JPEG at quality 90, and returns the file. It
	 * returns null if opening or writing fails, and that null is then passed on to the upload
	 * call.
	 */
	public File saveBitmap(Bitmap bitmap,String fileName) {
		try {
			File file = new File(getFilePath(),fileName + ".JPEG");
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
	
	/**
	 * The URL is built from Constants.contactItem.id before the try block. When the fetch throws,
	 * no SETDATA message is sent and the contact fields stay as they were.
	 */
	private void getUserinfo() {
		new Thread() {
			public void run() {
				String url = Constants.serverAdd + "?method=getuser&userid=" + Constants.contactItem.id;
				try {
					userinfo = EMobileHttpClientData.getUserinfo(url);
					handler.sendEmptyMessage(SETDATA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();	
	}
}

/*
 * Shows one chat image message full-screen. A thumbnail appears first, then the full image once
 * loaded into a zoomable SketchImageView, and a long press opens an action sheet to forward, save,
 * or open a decoded QR code. onActivityCreated picks url (the local file if it exists and is
 * non-empty, else the remote URI) and fills the thumbnail from the thumb URI, the base64 data, or
 * a background database lookup by messageId. It then calls loadImage, which displays local files
 * through Universal Image Loader and hands other values to loadFromServer. loadFromServer
 * downloads through the app's own cached loader, then displays the cached file. The url field is
 * shared state written by these steps and read later by both save methods.
 */
package com.calvivik.view.photobrowse;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.bingoogolapple.qrcode.zxingdemo.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxingdemo.QRCodeDecoderForPure;

import com.calvivik.view.AnnotationWithZoneActivity;
import com.calvivik.view.R;
import com.calvivik.view.ResendListActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.sqlite.RongIM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongContext;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.xiaopan.sketch.SketchImageView;

import org.json.JSONObject;

public class ImageDetailFragment extends Fragment implements OnLongClickListener{
    /**
     * Current image location; onActivityCreated, the database callback and loadImage each reassign
     * it, and an empty value makes loadImage do nothing.
     */
    String url = "";
    private ImageMessage imageMessage;

	private ImageView mImageView;
	private ImageView scale_image;
	/**
	 * Receives the final image for zooming, and its long press opens the action sheet.
	 */
	SketchImageView sketchImageView;
	private ProgressBar progressBar;
	private PopupWindow pop;
    private View view;
    
    private boolean isUrl;
    /**
     * Set only by the three-argument factory; a non-empty value enables the database fallback for
     * the thumbnail.
     */
    private String messageId;


	/**
	 * Puts the message into the arguments Bundle, where onCreate reads it back.
	 */
	public static ImageDetailFragment newInstance(ImageMessage imageMessage,
			boolean isUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
        f.isUrl = isUrl;

		final Bundle args = new Bundle();
		args.putParcelable("imageMessage", imageMessage);
		f.setArguments(args);

		return f;
	}
	public static ImageDetailFragment newInstance(ImageMessage imageMessage,
			boolean isUrl, String messageId) {
		final ImageDetailFragment f = new ImageDetailFragment();
        f.isUrl = isUrl;
        f.messageId = messageId;

		final Bundle args = new Bundle();
		args.putParcelable("imageMessage", imageMessage);
		f.setArguments(args);

		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments imageMessage stays null, and onActivityCreated dereferences it, so the
		// fragment must be built through newInstance.
		imageMessage = getArguments() != null ? (ImageMessage) getArguments()
				.getParcelable("imageMessage") : null;
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and locate the main ImageView

		view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) view.findViewById(R.id.image);
		scale_image = (ImageView) view.findViewById(R.id.scale_image);
		progressBar = (ProgressBar) view.findViewById(R.id.loading);
		sketchImageView=(SketchImageView) view.findViewById(R.id.sketchImageView);
		sketchImageView.setOnLongClickListener(this);
		return view;
	}

	/**
	 * Demonstrates a "progressive load" using the Universal Image Loader to
	 * first load a low resolution version of an image (already in the memory &
	 * disk cache), then loads a high resolution image and displays it when
	 * download is completed.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The main view stays hidden; the successful load paths set it to GONE once the zoomable
		// view has the image.
		mImageView.setVisibility(View.INVISIBLE);
		final ImageLoader loader = ImageLoader.getInstance();	
		if (imageMessage.getLocalUri()!=null){
			url=imageMessage.getLocalUri().getPath();
			File file=new File(url);
			// Example: a local path that exists but has 0 bytes switches url to the remote URI
			// string; if there is no remote URI, url keeps the local path.
			if (!file.exists()||file.length()==0){
				if (imageMessage.getRemoteUri()!=null){
					url=imageMessage.getRemoteUri().toString();
				}
			}
			
		}else if (imageMessage.getRemoteUri()!=null){
			url=imageMessage.getRemoteUri().toString();
		}
		
		if (imageMessage.getThumUri()!=null){
			String url = imageMessage.getThumUri().getPath();
			scale_image.setImageBitmap(BitmapFactory.decodeFile(url.replace("file:///", "")));
		}else {
			String base64 = imageMessage.getBase64();
			// Writes the base64 thumbnail to a file named after the current time; the resulting
			// URI is stored on the message as its thumb URI.
			String imagePath = ActivityUtil.getPathFromBase64(RongContext.getInstance(), base64, System.currentTimeMillis() +".jpg");
			if(StringUtil.isNotEmpty(imagePath)){
				if(!imagePath.startsWith("file:///"))
					imagePath = "file:///"+imagePath;
				Uri localUri = Uri.parse(imagePath);
				imageMessage.setThumUri(localUri);
				loader.displayImage(imagePath, scale_image);
			}else{
				if(StringUtil.isNotEmpty(messageId)){
					// The query runs off the main thread. Its callback re-sets the remote URI and
					// calls loadImage again, so loadImage can run twice: once at the end of this
					// method and once after the lookup.
					EMobileTask.doAsync(getActivity(), null, null, new Callable<String>() {
						@Override
						public String call() throws Exception {
							Cursor cursor=null;
							StringBuffer sql=null;
							try {
								sql =new StringBuffer();
								sql.append("select content from ");
								sql.append("RCT_MESSAGE");
								sql.append(" where ");
								sql.append(MessageDatabaseManager.getInstance().getMessagePrimaryKey());
								sql.append("=");
								sql.append(messageId);
								// getCoverInstall decides which database helper is queried for the
								// RCT_MESSAGE row.
								if(ActivityUtil.getCoverInstall()){
									 cursor=RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().rawQuery(sql.toString(), null);
								}else{
									 cursor=EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(sql.toString(), null);
								}
								// Only the first row is used, because the method returns from
								// inside the loop.
								while(cursor.moveToNext()){
									String content=cursor.getString(0);
						            JSONObject jsonObject2 = new JSONObject(content);
						            // url is written here on the background thread, before the
						            // callback reads it.
						            url=ActivityUtil.getDataFromJson(jsonObject2, "imageUri");
						            String imageContent=ActivityUtil.getDataFromJson(jsonObject2, "content");
									return ActivityUtil.getPathFromBase64(RongContext.getInstance(), imageContent, System.currentTimeMillis() +".jpg");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								// Runs on every path, including the early return inside the loop.
								if(cursor!=null&&(!cursor.isClosed())){
									cursor.close();
								}
							}
							// Reached when no row matched or any step threw.
							return null;
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String result) {
							// An empty result only skips the thumbnail; the remote URI update and
							// the second loadImage still run.
							if(StringUtil.isNotEmpty(result)){
								if(!result.startsWith("file:///"))
									result = "file:///"+result;
								Uri thumUri = Uri.parse(result);
								imageMessage.setThumUri(thumUri);
								loader.displayImage(result, scale_image);
							}
							// The remote URI becomes whatever url holds now: the stored "imageUri"
							// if the query set it, else the earlier value.
							imageMessage.setRemoteUri(Uri.parse(url));
							loadImage(loader);
						}
					}, new Callback<Exception>() {
						// Lookup failures are ignored here.
						@Override
						public void onCallback(Exception e) {
						}
					});
				}
			}
		}
		
		// Runs at once, whether or not the background lookup is still pending.
		loadImage(loader);

	}

	private void loadImage(final ImageLoader loader) {
		if (StringUtil.isEmpty(url)) {
			return;
		}
		if (url.startsWith("/data/")||url.startsWith("//data/")||url.startsWith("//storage")||url.startsWith("//mnt/sdcard")||url.startsWith("file:///")){
			try {
				File file=new File(url.startsWith("file:///")?url.substring("file://".length()):url);
				if (!file.exists()||file.length()==0){
					// Any exception in this block, such as a null remote URI, is printed, and the
					// local display below runs instead.
					url=imageMessage.getRemoteUri().toString();
					if (!url.startsWith("http")){
						// Non-http values are treated as file ids: serverAdd with "/client.do"
						// replaced by "/download.do", plus "?fileid=".
						url = Constants.serverAdd.replace("/client.do", "/download.do")+"?fileid="+url;
					}
					loadFromServer(url,loader);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!url.startsWith("file:///")){
				url="file:///"+url;
			}
			// On completion the image moves to the zoomable view with huge-image mode, and the
			// thumbnail, main view and progress bar are hidden; on failure the progress bar stays
			// visible.
			loader.displayImage(url, mImageView,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String  imageUri, View view,
						Bitmap loadedImage) {
					sketchImageView.displayImage(imageUri);
					sketchImageView.setZoomEnabled(true);
					sketchImageView.setHugeImageEnabled(true);
					scale_image.setVisibility(View.GONE);
					mImageView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}else if (!url.startsWith("http")){
			url=Constants.serverAdd.replace("/client.do", "/download.do")+"?fileid="+url;
			loadFromServer(url,loader);
			return;
		}else {
			loadFromServer(url,loader);
			return;
		}
	}
	private void loadFromServer(final String url,final ImageLoader loader) {
		final com.calvivik.view.AsynImage.cache.ImageLoader myLoader=com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(getActivity());
		myLoader.LoadImage(url, new com.calvivik.view.AsynImage.cache.ImageLoader.OnLoadedSuccessListener() {
			
			@Override
			public void onLoaded() {
				final File file =myLoader.getFileCache().getFile(url);
				loader.displayImage("file:///"+ file.getPath(), mImageView,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// If the cached file cannot be shown, the thumbnail is decoded
								// into the main view and the cached download is deleted; any error
								// here is printed.
								try {
									String realUrl = imageMessage.getThumUri().getPath();
									realUrl = realUrl.replace("file:///", "");
									mImageView.setImageBitmap(BitmapFactory.decodeFile(realUrl));
									file.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}

                                // Hidden whether or not the thumbnail fallback worked.
                                progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String  imageUri,
									View view, Bitmap loadedImage) {
								sketchImageView.displayImage(imageUri);
								sketchImageView.setZoomEnabled(true);
								sketchImageView.setHugeImageEnabled(true);
								scale_image.setVisibility(View.GONE);
								mImageView.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				
			}
		}, true);
	}
	
	/**
	 * Uses an "EmobileDownLoad" directory under external storage when it is mounted, otherwise
	 * under the app's files directory; mkdirs is called each time and its result is not checked.
	 */
	protected String getFilePath() { 
	    String state = Environment.getExternalStorageState(); 
	      
	    File rootDir = null; 
	    if (state.equals(Environment.MEDIA_MOUNTED)) { 
	    	rootDir = Environment.getExternalStorageDirectory(); 
	    } 
	    String path=null;
	    if(rootDir==null){
	    	path=getActivity().getFilesDir().getPath() + "EmobileDownLoad";
	    	new File(path).mkdirs();
	    }else{
	    	path=rootDir+ "/" + "EmobileDownLoad";
	    	new File(path).mkdirs();
	    }
	    return path; 
	}   
	
	/**
	 * Copies the cached bytes of url into a new timestamped .jpg. It looks in Universal Image
	 * Loader's disk cache first, then in the app loader's file cache. It returns false with a
	 * failure toast if the name already exists or anything throws.
	 */
	public boolean SaveImage(){
		try {
			long currentTimeMillis=System.currentTimeMillis();
			String savePath=getFilePath();
			File f = new File(savePath,currentTimeMillis+ ".jpg");
			if (f.exists()) {
				ActivityUtil.DisplayToast(getActivity(), getString(R.string.save_failure));
				return false; 
			} 
			String imageName = url;
			File filepath = ImageLoader.getInstance().getDiskCache().get(imageName);
			if (filepath == null) {
				filepath = com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(getActivity()).getFileCache().getFile(imageName);;
			}
			InputStream inStream = new FileInputStream(filepath);
			FileOutputStream fs = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int flag=0;
			// read returns -1 at the end of the stream, which stops the loop.
			while ((flag = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, flag);
			}
			fs.close();
			inStream.close();
			String msg=getString(R.string.save_to)+ " "+savePath+getString(R.string.outline_title)+getString(R.string.success);
			ActivityUtil.DisplayToast(getActivity(), msg);
			return true;
		} catch (Exception e) {
			ActivityUtil.DisplayToast(getActivity(),getString(R.string.save_failure));
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Only a BitmapDrawable in the main view can be scanned; without a bitmap, no QR decoding
		// is tried.
		BitmapDrawable bmpDraw = mImageView.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) mImageView.getDrawable() : null;
		Bitmap bmp = bmpDraw != null ? bmpDraw.getBitmap() : null;
		String gotourlQRcode = bmp != null ? QRCodeDecoder.syncDecodeQRCode(bmp) : null;
		boolean isQRcode = false;
		if(StringUtil.isNotEmpty(gotourlQRcode)){
			isQRcode = true;
		}else if(bmp != null){
			// The second decoder runs only when the first found nothing.
			gotourlQRcode = QRCodeDecoderForPure.syncDecodeQRCode(bmp);
			if(StringUtil.isNotEmpty(gotourlQRcode)){
				isQRcode = true;
			}
		}
		IosDialog dialog = new IosDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true);
        List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
        SheetItem sitem1 = new SheetItem(getString(R.string.forwarding), null,1);
        SheetItem sitem2 = new SheetItem(getString(R.string.save_image), null,2);
        SheetItem sitem3 = new SheetItem(getString(R.string.identifyQR), null,3);
        Uri imageUri=imageMessage.getRemoteUri();
        if(imageUri!=null){
			// Example: a remote path "12345" offers forward and save. A non-numeric remote path
			// offers only save, unless both local and thumb URIs are set. No remote URI at all
			// also offers only save.
			if (!imageUri.getPath().matches("[0-9]+")&&(imageMessage.getLocalUri()==null||imageMessage.getThumUri()==null)){
	        	sheetItemList.add(sitem2);
	        }else{
	        	sheetItemList.add(sitem1);
	        	sheetItemList.add(sitem2);
	        }
		}else {
			sheetItemList.add(sitem2);
		}
        if(isQRcode){
        	sheetItemList.add(sitem3);
        }else{
        	// Non-QR images get an empty string, so the listener captures no decoded text.
        	gotourlQRcode = "";
        }
        final String gotourlQRcode_=gotourlQRcode;
        dialog.setSheetItems(sheetItemList, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
            	// The cases use the same numbers 1 to 3 that were given to the SheetItems.
            	switch (position) {
				case 1:
					Intent intent = new Intent();
					intent.setClass(getActivity(), ResendListActivity.class);
					intent.putExtra("content_msg", imageMessage);
					startActivity(intent);
					break;
				case 2:
					SaveImage();
					break;
				case 3:
					ActivityUtil.findQRcode(getActivity(), gotourlQRcode_);
					break;
				default:
					break;
				}
            }
        });
        dialog.show();
        // Returning false leaves the long press unconsumed.
        return false;
	}
	
	 /**
	  * Performs the same copy as SaveImage but shows no success toast. On success it stores the
	  * saved file's full path in the static AnnotationWithZoneActivity.PATH field.
	  */
	 public boolean SaveImageForEdit(){
	     try {
	    	 long currentTimeMillis=System.currentTimeMillis();
	    	 String savePath=getFilePath();
	    	 File f = new File(savePath,currentTimeMillis+ ".jpg");
	    	 if (f.exists()) {
	    		 ActivityUtil.DisplayToast(getActivity(), getString(R.string.save_failure));
	    		 return false; 
	    	 } 
	    	 String imageName = url;
	    	 File filepath = ImageLoader.getInstance().getDiskCache().get(imageName);
	    	 if (filepath == null) {
	    		 filepath = com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(getActivity()).getFileCache().getFile(imageName);;
	    	 }
	    	 InputStream inStream = new FileInputStream(filepath);
	    	 FileOutputStream fs = new FileOutputStream(f);
	    	 byte[] buffer = new byte[8192];
	    	 int flag=0;
	    	 while ((flag = inStream.read(buffer)) > 0) {
	    		 fs.write(buffer, 0, flag);
	    	 }
	    	 fs.close();
	    	 inStream.close();
	    	 AnnotationWithZoneActivity.PATH=savePath+"/"+currentTimeMillis+".jpg";
	    	 
	    	 return true;
	     } catch (Exception e) {
	    	 ActivityUtil.DisplayToast(getActivity(),getString(R.string.save_failure));
	    	 e.printStackTrace();
	    	 return false;
	     }
	 }
}

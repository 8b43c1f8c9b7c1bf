/*
 * Loads blog images through three tiers: a memory map of soft references keyed by image URL, then
 * a JPEG file named from the image id in a storage directory, then a download handed to
 * ThreadPoolUtils. Each tier that yields a bitmap fills the memory map and reports through
 * ImageCallBack. The download writes the file first and decodes it back with
 * Bimp.revitionImageSize, so disk hits and downloads use the same decode. One instance is shared
 * through getInstance, and the map is guarded by synchronizing on itself because download tasks
 * also write to it.
 */
package com.calvivik.view.blog.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.calvivik.view.AsynImage.ApacheUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncBitmapLoader {

	/**
	 * Context from the first getInstance call; it is kept for the singleton's lifetime and passed
	 * to every download task.
	 */
	private Context context;
	
	// 图片缓存
	private HashMap<String,SoftReference<Bitmap>> imageCache = null;
	private static AsyncBitmapLoader instance;

	private AsyncBitmapLoader(Context context){
		this.context = context;
		imageCache = new HashMap<String,SoftReference<Bitmap>>();
	}

	/**
	 * 获取单例
	 */
	public static AsyncBitmapLoader getInstance(Context context){
		// Only the first call creates the instance, so a context passed on any later call is
		// ignored.
		if(instance == null){
			instance = new AsyncBitmapLoader(context);
		}
		return instance;
	}
		/**
		 * 加载博客图片
		 * @param imageURL 图片地址
		 * @param id 图片id，用于本地文件名
		 * @param view 图片控件
		 */
		public void loadBitmap(String imageURL,String id,View view,ProgressBar progressBar, ImageCallBack imageCallBack){
			// 如果在缓存中找到了图片则直接返回
			synchronized(imageCache){
			// The collector can clear a soft reference under memory pressure while its key stays
			// in the map, so a cleared entry is removed here and the lookup falls through to disk.
			if(imageCache!=null && imageCache.containsKey(imageURL)){
				Bitmap bitmap = imageCache.get(imageURL).get();
				if(bitmap != null){
					if(imageCallBack!=null){
						imageCallBack.imageLoad(bitmap, view, progressBar);
					}
					return;
				}else{
					imageCache.remove(imageURL);
				}
			}
			}
			// 放置到SD卡的路径
			File fileDir=new File(getFilePath());
			// The file name comes from id rather than the URL, e.g. id "42" gives blog_42.jpg, so
			// two URLs with one id share a file but keep separate memory entries.
			String fileName="blog_"+id+".jpg";
			
			if(fileDir.exists()){
				File file=new File(fileDir, fileName);
				if(file.exists()){
					Bitmap bitmap = null;
					try {
						// A file that decodes to null or throws IOException is deleted, so the
						// next call downloads it again instead of failing on the same file.
						bitmap = Bimp.revitionImageSize(file.getAbsolutePath());
						if(bitmap != null){
							synchronized(imageCache){
								imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
							}
							if(imageCallBack!=null){
								imageCallBack.imageLoad(bitmap, view, progressBar);
							}
							return;
						}else if(file.isFile()){
							file.delete();
						}
					} catch (IOException e) {
						if(file.isFile()){
							file.delete();
						}
					}
				}
			}

			// The progress bar is shown only on the download path; hiding it is left to the
			// callback.
			if(progressBar!=null){
				progressBar.setVisibility(View.VISIBLE);
			}
			// 如果在SD卡中没有找到SD卡没有缓存当前图片则下载当前图片
			// 通过MyRunnable类来下载图片
			MyRunnable r = new MyRunnable(context, imageURL, fileName, view,progressBar,imageCallBack);
			//将runnable放入到线程池中进行处理
			ThreadPoolUtils.execute(r);
		}

	/**
	 * 获取SD卡存储目录
	 * @return
	 */
	@SuppressLint("SdCardPath")
	private String getFilePath() {
		String fileDir = null;
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, a fixed internal path is returned instead;
		// MyRunnable creates whichever directory is returned if it is absent.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			fileDir = Environment.getExternalStorageDirectory() + "";
		}
		if (fileDir == null) {
			return "/data/data/blog/photo";
		} else {
			return fileDir + "/Android/data/com.calvivik.view/blog/photo";
		}
	}
	
	/**
	 * Downloads one image into its cache file, decodes it and reports success or error; the
	 * callback is called from run, so it runs on whichever thread ThreadPoolUtils uses.
	 */
	private class MyRunnable implements Runnable {
		private String url;
		private String fileName;
		private View imageView;
		private Context context;
		private ProgressBar progressBar;
		private ImageCallBack imageCallBack;
		
		public MyRunnable(Context context,String url, String fileName, View imageView,ProgressBar progressBar, ImageCallBack imageCallBack) {
			super();
			this.context = context;
			this.fileName = fileName;
			this.url = url;
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.imageCallBack = imageCallBack;
		}

		public void run() {
			File file=null;
			InputStream is=null;
			try {
				File fileDir=new File(getFilePath());
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				file=new File(fileDir, fileName);//原图的文件路径
				// 从服务器中获取图片
				is = ApacheUtility.GetImageByUrl(url);
				if (is != null) {
					// 将图片下载到本地
					OutputStream os = new FileOutputStream(file);
					byte[] bytes = new byte[1024 * 4];
					int c = 0;
					while ((c = is.read(bytes, 0, bytes.length)) != -1) {
						os.write(bytes, 0, c);
					}
					os.close();
					//读取缩放后的图片
					Bitmap bitmap = Bimp.revitionImageSize(file.getAbsolutePath());
					if(bitmap != null){
						synchronized(imageCache){
							imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						}
						if(imageCallBack!=null){
							imageCallBack.imageLoad(bitmap, imageView, progressBar);
						}
					}else{
						// A null decode or a null stream deletes the file, so a later loadBitmap
						// does not find a bad copy on disk.
						if(file.isFile()){
							file.delete();
						}
						if(imageCallBack!=null){
							imageCallBack.imageLoadError(imageView, progressBar);
						}
					}
				} else {
					if(file.isFile()){
						file.delete();
					}
					if(imageCallBack!=null){
						imageCallBack.imageLoadError(imageView, progressBar);
					}
				}
			} catch (Exception e) {
				// file is still null if the failure comes before the path is built, hence the null
				// check.
				if(file!=null&&file.isFile()){
					file.delete();
				}
				if(imageCallBack!=null){
					imageCallBack.imageLoadError(imageView, progressBar);
				}
				return;
			} finally {
				// 关闭输入流
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					is = null;
				}
			}
		}

	}

		/**
		 * Gets either the bitmap or an error, each with the same view and progress bar that were
		 * passed to loadBitmap.
		 */
		public interface ImageCallBack {
			public void imageLoad(Bitmap bitmap, View imageView,ProgressBar progressBar);

			public void imageLoadError(View imageView,ProgressBar progressBar);
		}
}

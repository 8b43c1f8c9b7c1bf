/*
 * Loads images for ImageViews: a copy already saved under FILE_PATH is returned at once, and
 * otherwise the image is downloaded on a background thread. loadDrawable checks that external
 * storage is mounted, then tries the saved file. When no saved copy decodes, loadImageThread
 * fetches the bitmap, writes it to FILE_PATH through storeImageToFile and posts it to a Handler.
 * That Handler's handleMessage passes the drawable to the caller's ILoadImageCallback on the
 * thread that created the Handler. loadDrawableWithNotCache skips reading the saved copy, but its
 * download path still writes the file.
 */
package com.calvivik.view.AsynImage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.calvivik.view.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AsyncImageLoader 
{
	/**
	 * Cache directory on external storage; each saved image lives at FILE_PATH plus the caller's
	 * fileName, so two images given the same fileName share one file.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory().toString()+"/Android/data/com.calvivik.view/dat0/";
	private static AsyncImageLoader asyncImageLoader = null;
	/**
	 * Lazily creates the single shared instance on the first call; later calls return the same
	 * object.
	 */
	public static AsyncImageLoader getIntance()
	{
		if(asyncImageLoader==null)
			asyncImageLoader = new AsyncImageLoader();
		return asyncImageLoader;
	}

	
	/**将一个文件转byte[]*/
	public static byte[] getFileBytes(File file) 
	{
		if (file == null || !file.exists() || (!file.isFile()))
			return null;
		// The buffer is sized from file.length() and filled by one read call; after an IOException
		// the array is still returned, so the result is non-null once the checks above pass.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = null;
		try 
		{
			in = new FileInputStream(file);
			in.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}
	
	/**
	 * @param imageUrl 后台请求地址
	 * @param fileName 文件名称
	 * @param imageView    需要显示位图的控件
	 * @return 有可能返回NULL
	 */
	public Drawable loadDrawable(final String imageUrl, final String fileName,final ImageView imageView,
			final ILoadImageCallback callback) 
	{
		// Storage is present and writable
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return null;
		// A Handler built without a Looper binds to the calling thread, so this method must be
		// called on a thread with a Looper (normally the UI thread), and the callback runs there.
		final Handler handler = new Handler() 
		{
			public void handleMessage(Message message) 
			{
				callback.onObtainDrawable((Drawable) message.obj, imageView);
			}
		};
		String filePath = FILE_PATH+fileName;
		//先看本地缓存里面是否有这张图片
		File file= new File(filePath);
		if(file.exists())
		{
			// If ImageUtils yields no drawable for the saved bytes, control falls through to a
			// fresh download instead of returning null at once.
			final Drawable drawable = ImageUtils.getDrawable(ImageUtils.getBitmap(getFileBytes(file),1));
			if(drawable!=null)
			{
				return drawable;
			}
		}
		// On a cache miss the caller gets null now and the drawable later through the callback; if
		// the download yields no bitmap, the callback is never invoked.
		loadImageThread(imageUrl, fileName,handler);
		return null;
	}
	
	/**
	 * 不会被缓存到本地
	 * @param imageUrl 后台请求地址
	 * @param fileName 文件名称
	 * @param imageView    需要显示位图的控件
	 * @param callback     回调函数
	 * @return 总是返回NULL
	 */
	public Drawable loadDrawableWithNotCache(final String imageUrl, final String fileName,final ImageView imageView,
			final ILoadImageCallback callback)
	{
		// Same UI-thread Handler as in loadDrawable, but this path has no storage check and never
		// reads the saved file.
		final Handler handler = new Handler() 
		{
			public void handleMessage(Message message) 
			{
				callback.onObtainDrawable((Drawable) message.obj, imageView);
			}
		};

		loadImageThread(imageUrl, fileName,handler);
		return null;
	}
	
	/**
	 * @param imageUrl 后台请求地址
	 * @param fileName 文件名称
	 * @param handler  
	 * @return void
	 */
	private void loadImageThread(final String imageUrl,final String fileName,final Handler handler)
	{
		new Thread() 
		{
			@Override
			public void run() 
			{
			    // Runs off the UI thread; a null bitmap ends the thread without sending any
			    // message.
			    final Bitmap bitmap = ApacheUtility.GetBitmapByUrl(imageUrl,FILE_PATH,fileName);
				if (bitmap != null) {
					// The bitmap is written before it is posted, so a later loadDrawable with the
					// same fileName can serve it from disk.
					storeImageToFile(bitmap, fileName);
					// 将BITMAP转成DRAWABLE
					final Drawable drawable = new BitmapDrawable(bitmap);
					// The message's what is 0 and the drawable travels in obj, where handleMessage
					// reads it back.
					final Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * @param bitmap 位图
	 * @param fileName 文件名称
	 * @return 保存后的文件路径，失败时返回NULL
	 */
	private String storeImageToFile(final Bitmap bitmap, final String fileName) {
		if (bitmap == null)
			return null;
		final String dirFile = FILE_PATH;
		final File dir = new File(dirFile);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final String filePath = dirFile+fileName;
		final File file = new File(filePath);
		// 把图片保存到本地
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The format follows the extension: only names ending in lowercase ".png" are encoded as
		// PNG, and anything else, such as "a.PNG" or "a.jpg", becomes JPEG at quality 100.
		if (fileName.endsWith(".png")) 
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		else 
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		final byte[] imageBase = baos.toByteArray();
		RandomAccessFile accessFile;
		try {
			accessFile = new RandomAccessFile(file, "rw");
			accessFile.write(imageBase);
		} catch (Exception e) {
			// A failure opening or writing the file returns null instead of the path.
			return null;
		}
		try {
			baos.close();
			accessFile.close();
		} catch (IOException e) {
		}
		return filePath;
	}

	public interface ILoadImageCallback {
		void onObtainDrawable(Drawable drawable, ImageView imageView);
	}
}

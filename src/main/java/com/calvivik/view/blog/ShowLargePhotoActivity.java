/*
 * Full-screen photo viewer that pages through server images given as a list of file ids in the
 * launching intent, starting at the "ID" index. For each id it inflates a page view and starts a
 * background thread, which either decodes an already cached file or downloads the image into a
 * cache directory first. The result is put on the page's ImageView on the UI thread, with zoom
 * attached. A page-change listener keeps a "current/total" counter in step with the pager.
 */
package com.calvivik.view.blog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvivik.view.AsynImage.ApacheUtility;
import com.calvivik.view.R;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.photobrowse.PhotoViewAttacher;
import com.calvivik.view.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看
 */
public class ShowLargePhotoActivity extends Activity {
	private int count;
	private TextView tvCount;
	private ViewPager pager;
	
	private MyPageAdapter adapter;
	/**
	 * Zero-based index of the page shown first; it defaults to 0 when the extra is absent.
	 */
	private int id;
	private List<String> list;
	/**
	 * Created on the first initListViews call and filled with one page view per id, in list order.
	 */
	private ArrayList<View> listViews = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.blog_show_large_photo);
		Intent intent = getIntent();
		id = intent.getIntExtra("ID", 0);
		// Server file ids as strings. Each one becomes a page and a cache file name.
		list = (List<String>) intent.getSerializableExtra("list");
		// Must run before initViewPage, which uses pager and tvCount.
		initViews();
		initViewPage();
	}
	
	/**
	 * 初始化图片轮播
	 * @return void
	 */
	private void initViewPage(){
		pager.setOnPageChangeListener(pageChangeListener);
		// Every page is built, and its download started, before the adapter exists, because the
		// adapter fixes its page count when it is constructed.
		for(int i=0; i<list.size(); i++) {
			initListViews(list.get(i));
		}
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setCurrentItem(id);
		// The counter is one-based: with id 0 and five ids it shows "1/5".
		tvCount.setText(id+1 + "/" + listViews.size());
	}
	
	/**
	 * 初始化页面布局
	 * @return void
	 */
	private void initViews() {
		tvCount = (TextView) findViewById(R.id.tv_count);
		pager = (ViewPager) findViewById(R.id.viewpager);
	}
	
	/**
	 * 初始化轮播图片
	 * @param serverNumber
	 * @return void
	 */
	private void initListViews(String serverNumber) {
		if(listViews == null){
			listViews = new ArrayList<View>();
		}
		View slideView = LayoutInflater.from(this).inflate(R.layout.blog_show_large_photo_item, null);
		ImageView slideImage = (ImageView) slideView.findViewById(R.id.imageview);
		ProgressBar progressBar = (ProgressBar) slideView.findViewById(R.id.progressBar);
		// The download URL comes from serverAdd with "client" replaced by "downloadpic", then the
		// id. For id 42 it ends in "fileid=42&thumbnail=1".
		String imgString = Constants.serverAdd.replace("client", "downloadpic") + "?url=/weaver/weaver.file.FileDownload?fileid="+serverNumber+"&thumbnail=1";
		// Naming the file by id, e.g. "blog_42.jpg", lets a later visit reuse the cached file
		// instead of downloading it again.
		String fileName = "blog_" + serverNumber+".jpg";
		this.downLoadPhoto(imgString,fileName,slideImage, progressBar);
		listViews.add(slideView);
	}
	
	/**
	 * 从服务端下载轮播图片文件到本地手机
	 * @param url 下载地址
	 * @param fileName 存储在手机上的图片名字
	 * @return void
	 */
	private void downLoadPhoto(final String url, final String fileName, final ImageView slideImage, final ProgressBar progressBar){
		// One thread per page. Views are only touched through the runOnUiThread helper below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				OutputStream ouputStream = null;
				File fImagePath = null;

				try {
					String storageDirectory = getFilePath();
					fImagePath = new File(storageDirectory);
					if (!fImagePath.exists()) {
						fImagePath.mkdirs();
					}
					fImagePath = new File(fImagePath, fileName);
					
					// A cached file skips the network entirely.
					if(fImagePath.exists()){
						Bitmap cameraBitmap = Bimp.revitionImageSize(fImagePath.getAbsolutePath());
						runOnUiThread(slideImage, progressBar, cameraBitmap);
						return;
					}

					inputStream = ApacheUtility.GetImageByUrl(url);
					
					// A null stream means the fetch failed. The page then gets the failure image
					// and its spinner is hidden.
					if(inputStream == null){
						if(fImagePath.isFile()){
							fImagePath.delete();
						}
						runOnUiThread(slideImage, progressBar, null);
						return;
					}
					ouputStream = new FileOutputStream(fImagePath);
					// Copies in 4 KB chunks until read returns -1 at end of stream.
					byte[] content = new byte[1024 * 4];
					while (true) {
						int readLength = inputStream.read(content, 0, content.length);
						if (readLength == -1) {
							break;
						}
						ouputStream.write(content, 0, readLength);
					}
					ouputStream.close();
					
					
					
					Bitmap cameraBitmap = Bimp.revitionImageSize(fImagePath.getAbsolutePath());
					// A file that cannot be decoded is deleted, so the next visit downloads it
					// again instead of reusing it.
					if(cameraBitmap == null && fImagePath.isFile()){
						fImagePath.delete();
					}
					runOnUiThread(slideImage, progressBar, cameraBitmap);
				} catch (Exception e) {
					// Any exception discards the partly written file, and the page falls back to
					// the failure image.
					if(fImagePath != null && fImagePath.isFile()){
						fImagePath.delete();
					}
					runOnUiThread(slideImage, progressBar, null);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 设置图片
	 * @param slideImage
	 * @param progressBar
	 * @param bm
	 * @return void
	 */
	private void runOnUiThread(final ImageView slideImage, final ProgressBar progressBar, final Bitmap bm){
		// This resolves to Activity.runOnUiThread(Runnable), not to this three-argument overload,
		// so the body runs on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(bm != null){
					slideImage.setImageBitmap(bm);
				}else{
					slideImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blog_photo_failure));
				}
				// Attaches pinch-zoom to the view. update() runs after the bitmap is set, so it
				// acts on the new image.
				PhotoViewAttacher attacher = new PhotoViewAttacher(slideImage); 
				attacher.update();
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 获取图片路径
	 * @return String
	 */
	@SuppressLint("SdCardPath")
	private String getFilePath(){
		File path = null;
		String sdPath = null;
		String sdStatus = Environment.getExternalStorageState();
		// Uses external storage only when it is mounted. Otherwise it returns a fixed internal
		// path.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			path = Environment.getExternalStorageDirectory();
			sdPath = path.toString();
		}
		if (sdPath == null) {
			return "/data/data/blog/photo";
		} else {
			return sdPath + "/Android/data/com.calvivik.view/blog/photo";
		}
	}
	

	/**
	 * Serves the prebuilt page views. The page count is taken once in the constructor.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews;// contentview
		private int size;
		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
			size = listViews == null ? 0 : listViews.size();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {

			// Tells ViewPager that no page keeps its position, so a data change rebuilds every
			// page.
			return POSITION_NONE;

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % size));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Exceptions from addView are swallowed, and the same view is still returned as the
			// page key.
			try {
				((ViewPager) container).addView(listViews.get(position % size), 0);
			} catch (Exception e) {
			}
			return listViews.get(position % size);
		}
	}
	
	
	/**
	 * Registered in initViewPage before the adapter is set.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Records the selected page, then refreshes the one-based counter.
			count = position;
			tvCount.setText(position+1 + "/" + listViews.size());
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	};
	

}

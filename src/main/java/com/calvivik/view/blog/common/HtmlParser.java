/*
 * Renders an HTML string into a TextView, turning each body image into an inline 80 by 80 picture
 * taken from a local blogCache folder or downloaded in the background. parserHtml walks the markup
 * with an XmlPullParser, appends body text to a StringBuilder and, for each img, calls
 * getImageMessageInfo, which appends a three-letter placeholder and records its offset in a map.
 * On a cache hit the picture goes straight into the map; otherwise an icon stands in and
 * MyAsyncTask fetches, scales and caches the picture, then swaps it into the map. Each cache hit
 * and each finished download posts message 256 to mHandler2, which rebuilds the spans from the
 * shared buffer and map and sets them on the view.
 */
package com.calvivik.view.blog.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calvivik.view.AsynImage.ApacheUtility;
import com.calvivik.view.AsynImage.util.FileManager;
import com.calvivik.view.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlParser {

	
	// Handler 对象，接收信息
	private static Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256 :
					Object[] array = (Object[]) msg.obj;
					Map<Integer, Object> map = (Map<Integer, Object>) array[0];
					StringBuilder buf = (StringBuilder) array[1];
					Map<Integer, String> tagMap = (Map<Integer, String>) array[2];
					TextView textView = (TextView) array[3];	
					Context context = (Context) array[4];	
					// Rebuilds the spans from the buffer as it stands now, so every image found so
					// far gets a span, icon placeholders included, while null entries fail the
					// instanceof check and keep their plain "img" text.
					SpannableString sp = new SpannableString(buf);
					for (Map.Entry<Integer, Object> entry : map.entrySet()) {
						if(entry.getValue() instanceof Drawable){
							Drawable drawable = (Drawable) entry.getValue();
								ImageSpan img = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
								final int entryKey = entry.getKey();
								// Each key is the offset where getImageMessageInfo appended "img",
								// so [key, key+3) covers exactly those letters; text "Hi" followed
								// by an image gives key 2 and a span from 2 to 5. The empty
								// ClickableSpan makes LinkMovementMethod treat the image as a link
								// whose tap does nothing.
								sp.setSpan(img, entryKey, entryKey + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								sp.setSpan(new ClickableSpan() {
									public void onClick(View widget) {
									}
								}, entryKey, entryKey + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							}
					}
					textView.setText(sp);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					break;
			}
		}
	};

	/**
	 * The markup must parse as well-formed XML; any exception is swallowed and the method falls
	 * back to Html.fromHtml. Only the first body element is rendered and text outside it is
	 * dropped.
	 */
	public static void parserHtml(String html, TextView textView,
			Context context) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(html));
			int event = parser.next();
			while (true) {
				if (event == XmlPullParser.END_DOCUMENT) {
					// 没有找到body节点，按普通html显示
					textView.setText(Html.fromHtml(html));
					return;
				}
				// The name check is case-sensitive, so an uppercase BODY tag is not matched and
				// the document runs on to END_DOCUMENT.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("body")) {
					// HTML节点
					StringBuilder buf = new StringBuilder();	//记录html中所有的文字
					//这个map记录张图片在spanString中的位置
					Map<Integer, Object> map = new LinkedHashMap<Integer, Object>();
					//这一步感觉可以不需要呀
					Map<Integer, String> tagMap = new LinkedHashMap<Integer, String>();
					String src_ = "";
					int imgIndex = 0;
					int bodyDepth = parser.getDepth();

					// 遍历body内的节点，直到body结束
					for (event = parser.next(); event != XmlPullParser.END_TAG || parser.getDepth() != bodyDepth; event = parser.next()) {
						switch (event) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								
								if (tagName.equalsIgnoreCase("img")) {
									//解析图片信息
									//尝试用Jsoup进行解析
									
									String src = null;
									// The whole html is parsed again with Jsoup for every img tag.
									// Each tag takes the img element at its own position in the
									// body, skipped if its src is empty or equals src_, the last
									// src passed on, and at most one image is requested per tag.
									Document doc = Jsoup.parse(html);
									Elements elements = doc.body().getElementsByTag("img");
									// imgIndex counts img start tags seen so far and picks the
									// Jsoup element in the same position; with two Jsoup images
									// the third tag gets pos 2, and subList(2, 2) is empty, so
									// nothing is added for it.
									int pos = Math.min(imgIndex++, elements.size());
									
									Log.i("xxxx", "size == "+elements.size());
									for(Element elem:elements.subList(pos, Math.min(pos + 1, elements.size()))){
										// getElementsByTag includes elem itself, so attr reads
										// elem's own src, or an empty string when it has none.
										Elements tempElem = elem.getElementsByTag("img");
										 src = tempElem.attr("src");
										if(src != null && !src.equals("")){
											// A skipped repeat appends no placeholder at all, so
											// two identical images in a row appear only once in
											// the text.
											if(!src.equals(src_)){
												src_ = src;
												Log.i("xxxx", "=="+"src == "+src);
												getImageMessageInfo(src, parser, buf, map, tagMap, textView, context);
												break;
											}
											
										}else{
											Log.i("xxxx", "=="+"src == "+src);
										}
									}
								}
								break;
							case XmlPullParser.TEXT:
								// Only text events add to buf, so tags such as p or br leave no
								// line break between the pieces of text.
								buf.append(parser.getText());
								break;
						}
					}
					SpannableString sp = new SpannableString(buf);
					for (Map.Entry<Integer, Object> entry : map.entrySet()) {
						if(entry.getValue() instanceof Drawable){
							Drawable drawable = (Drawable) entry.getValue();
								ImageSpan img = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
								final int entryKey = entry.getKey();
								sp.setSpan(img, entryKey, entryKey + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								sp.setSpan(new ClickableSpan() {
									public void onClick(View widget) {
									}
								}, entryKey, entryKey + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							}
					}
					textView.setText(sp);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					// This break leaves the while loop, not a switch, so parsing ends after the
					// first body.
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {

		} catch (Exception e) {

		}
		// Also reached after the body branch, replacing the span text set above; the span version
		// is shown again only once a message 256 queued for an image is handled, so a body without
		// images ends as plain Html.fromHtml text.
		textView.setText(Html.fromHtml(html));
	}

	/**
	 * 获取图片：先读本地缓存，没有则下载网络图片
	 * 
	 * @param str
	 * @param parser
	 * @param buf
	 * @param map
	 * @param index
	 * @param textView
	 * @param context
	 */

	private static void getImageMessageInfo(final String str,XmlPullParser parser, final StringBuilder buf, final Map<Integer, Object> map,
			final Map<Integer, String> index, final TextView textView, final Context context) {
		
		String src = str; 
		
		// The icon, at its intrinsic size, stands in for an image until its download finishes.
		Drawable d = context.getResources().getDrawable(R.drawable.icon);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// key is taken before "img" is appended, so it is the placeholder's start offset.
		Integer key = buf.length();
		// The cache name keeps the leading slash: "a/b/pic.png" gives "/pic.png". A src with no
		// slash makes substring(-1) throw, and parserHtml's catch absorbs it.
		Drawable drawable = getImageFromFile(src.substring(src.lastIndexOf("/"), src.length()));
		if(drawable!=null){
			map.put(key, drawable);
			buf.append("img");
			index.put(key, src);
			
			// The message shares the live map and buffer rather than copies, so the handler sees
			// whatever has been appended by the time it runs.
			Message msg = Message.obtain();
			msg.what = 256;
			msg.obj = new Object[] { map, buf, index, textView, context } ;
			mHandler2.sendMessage(msg);
		}else{
			map.put(key, d);
			buf.append("img");
			index.put(key, src);
			
			// MyAsyncTask is an inner class and needs an HtmlParser instance, which also gives it
			// access to saveImageToFile.
			MyAsyncTask myTask = new HtmlParser().new MyAsyncTask(buf, map, key,
					d, index, textView, context);
			myTask.execute(src);
			
		}
		
	}

	/**
	 * Works on the same buf and map as the parse, so its result lands at the key reserved by
	 * getImageMessageInfo.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, Drawable> {

		StringBuilder buf = null;
		Map<Integer, Object> map = null;
		Integer key = 0;
		Drawable urlDrawable = null;
		Map<Integer, String> index;
		TextView textView;
		Context context;
		public MyAsyncTask(StringBuilder buf, Map<Integer, Object> map,
				Integer key, Drawable urlDrawable, Map<Integer, String> index, TextView textView, Context context) {
			this.buf = buf;
			this.map = map;
			this.urlDrawable = urlDrawable;
			this.key = key;
			this.index = index;
			this.textView = textView;
			this.context = context;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A failed download returns null, which replaces the icon; the handler then gives that
			// image no span and leaves its "img" text visible.
			map.remove(key);
			map.put(key, result);
			
			//刷新
			Message msg = Message.obtain();
			msg.what = 256;
			msg.obj = new Object[] { map, buf, index, textView, context } ;
			mHandler2.sendMessage(msg);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// Runs off the UI thread; onPostExecute then gets the returned drawable on the UI
			// thread.
			String src = params[0];
			return fetchDrawable(src);
		}

		public Drawable fetchDrawable(String urlString) {
			try {
				InputStream is = fetch(urlString);
				String filePath = urlString.substring(urlString.lastIndexOf("/"),
						urlString.length());
				
				Rect bounds = new Rect(0, 0, 80, 80);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				
				// Every picture is stretched to 80 by 80 regardless of aspect ratio; a null decode
				// makes this call throw and fetchDrawable returns null.
				Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bounds.right, bounds.bottom, true);
				
				BitmapDrawable drawable = new BitmapDrawable(bitmap1);
				drawable.setBounds(bounds);
				
				// The unscaled bitmap is cached under the same slash-prefixed name that
				// getImageMessageInfo looks up, and getImageFromFile scales it to 80 by 80 again
				// on load.
				saveImageToFile(bitmap, filePath);
				return drawable;
				
				
			} catch (Exception e) {
				Log.e("xxxx", "", e);
				return null;
			}
		}

		private InputStream fetch(String urlString)
				throws MalformedURLException, IOException {
			return ApacheUtility.GetImageByUrl(urlString);
		}
	}

	
	/**
	 * 加载本地图片
	 * @param drawableName
	 * @return
	 */
	private static Drawable getImageFromFile(String drawableName) {
		BitmapDrawable drawable = null;
		try {
			Rect bounds = new Rect(0, 0, 80,80);
			// A missing or unreadable file decodes to null, the scaling call then throws and null
			// is returned, which sends getImageMessageInfo to the download path.
			Bitmap bitmap1 = BitmapFactory.decodeFile(FileManager.getSaveFilePath() + "blogCache/" + drawableName);	
			Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, bounds.right, bounds.bottom, true);
			drawable = new BitmapDrawable(bitmap);
			drawable.setBounds(bounds);

		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		}

		return drawable;
	}

	/**
	 * 保存网络图片
	 * @param bitmap
	 * @param imgName
	 */
	private void saveImageToFile(Bitmap bitmap, String imgName) {
		if (bitmap != null) {
			String filePath = FileManager.getSaveFilePath() + "blogCache/";

			File fileDir = new File(filePath);
			if (!fileDir.exists()) {
				   fileDir.mkdirs();
			}
			
			// imgName starts with a slash, and File(dir, name) still resolves it inside blogCache.
			File file = new File(fileDir, imgName);
			// 只能将打包为jpg的图集保存为jpg,png的图集保存为pgn
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The format follows the extension only: a name ending in .png is written as PNG,
			// anything else as JPEG at quality 100.
			if (imgName.endsWith(".png")) {
				
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			}
			byte[] buffer = baos.toByteArray();
			RandomAccessFile raf;
			try {
				raf = new RandomAccessFile(file, "rw");
                raf.write(buffer);
				
			} catch (Exception e) {
				return;
			}
			try {
				baos.close();
				raf.close();
			} catch (IOException e) {
			}
		}
	}

}

/*
 * Binds one approval record per list row: header texts, a collapsible detail area, link rows built
 * from three JSON arrays, a handwritten signature and a voice clip decoded from Base64 into files
 * on external storage, and up to three remote seal images. getView does the work for each row and
 * hands each section to doWork, doSing, handSign and electrSign; doWork then passes each JSON
 * entry to one of three link builders. Decoded file paths, media players, pause and finish flags
 * and progress timers are kept in maps keyed by list position, so they outlive view recycling and
 * are shared with callers through the accessors at the end. Head image URLs are cached per
 * operator id.
 */
package com.calvivik.view.base;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.bean.OptionApproveBean;
import com.calvivik.view.listener.OpenImageClickListener;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.FlowManager;
import com.calvivik.view.util.StringUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionApproveMoreAdapter extends SwipeBaseAdapter {
	private Context context;
	private List<OptionApproveBean> optionApproves;
	/**
	 * The three mode values only tell doWork which link builder to call for each JSON entry, so
	 * they just need to be distinct.
	 */
	private static final int WEN_DANG_MODE = 0;
	private static final int FU_JIAN_MODE = 1;
	private static final int LIU_CHENG_MODE = 2;
	private ImageLoader mImageLoader;
	/**
	 * Maps a list position to the path of its decoded audio file, filled once by doSing so later
	 * binds reuse the file instead of writing a new one.
	 */
	private Map<Integer, String> localMusic = new HashMap<Integer, String>(1);
	/**
	 * Maps a list position to the path of its decoded handwritten-signature PNG; handSign stores
	 * an entry only when a non-empty path came back.
	 */
	private Map<Integer, String> localPath = new HashMap<Integer, String>(1);
	/**
	 * One MediaPlayer per list position, created on the first tap of that row's play button and
	 * kept across rebinds.
	 */
	private Map<Integer, MediaPlayer> localPlay = new HashMap<Integer, MediaPlayer>(
			1);
	/**
	 * Per-position pause flag: set to true on pause and to false on start or completion; it is
	 * read through getLocalPause.
	 */
	private Map<Integer, Boolean> localPause = new HashMap<Integer, Boolean>(1);
	/**
	 * Only the presence of a key matters here: once a position has an entry, its player already
	 * has a data source and is prepared, so the next start skips setDataSource and prepare.
	 */
	private Map<Integer, Boolean> localOver = new HashMap<Integer, Boolean>(1);
	/**
	 * Holds the progress timer now running for each position; a start replaces it and a pause
	 * removes and cancels it.
	 */
	private Map<Integer, Timer> localTimer = new HashMap<Integer, Timer>(1);
	private String moduleid;
	private String scopeid;
	/**
	 * Caches the face URL looked up for each operator id, including empty or null results, so the
	 * database query in getView runs once per id.
	 */
	private Map<String, String> headUrlMap = new HashMap<String, String>(1);

	public OptionApproveMoreAdapter(Context context,
                                    List<OptionApproveBean> optionApproves, String moduleid,
                                    String scopeid) {
		this.context = context;
		this.optionApproves = optionApproves;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		mImageLoader = ImageLoader.getInstance(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(List datas) {
		optionApproves.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return optionApproves.size();
	}

	@Override
	public Object getItem(int position) {
		return optionApproves.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.grid_item_parent, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.depart_person = (TextView) convertView
					.findViewById(R.id.depart_person);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.sign = (TextView) convertView.findViewById(R.id.sign);
			viewHolder.node = (TextView) convertView.findViewById(R.id.jiedian);
			viewHolder.operateType = (TextView) convertView
					.findViewById(R.id.caozuo);
			viewHolder.receivedPersons = (TextView) convertView
					.findViewById(R.id.jieshouren);
			viewHolder.parentWendang = convertView.findViewById(R.id.third);
			viewHolder.wenDang = (LinearLayout) convertView
					.findViewById(R.id.wendang_parent);
			viewHolder.parentLiuCheng = convertView.findViewById(R.id.fourth);
			viewHolder.liuCheng = (LinearLayout) convertView
					.findViewById(R.id.liucheng_parent);
			viewHolder.parentFujian = convertView.findViewById(R.id.five);
			viewHolder.fujian = (LinearLayout) convertView
					.findViewById(R.id.fujian_parent);
			viewHolder.parentSing = convertView.findViewById(R.id.six);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.play);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);

			// 手写签章
			viewHolder.signParent = convertView.findViewById(R.id.eight);
			viewHolder.handSignImage = (ImageView) convertView
					.findViewById(R.id.hand_sign_content_pic);

			// 电子印章 -- 备注，个人自定义
			viewHolder.electParent = convertView.findViewById(R.id.seven);
			viewHolder.remarkSign = (ImageView) convertView
					.findViewById(R.id.remarkSign);
			viewHolder.electImage = (ImageView) convertView
					.findViewById(R.id.electril_sign);
			viewHolder.customSign = (ImageView) convertView
					.findViewById(R.id.customSign);

			viewHolder.childView = convertView.findViewById(R.id.childView);
			viewHolder.flag = (ImageView) convertView.findViewById(R.id.flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ImageView finalflag = viewHolder.flag;
		final OptionApproveBean optionApprove = optionApproves.get(position);

		// 展示或者隐藏详情
		final View finalChildView = viewHolder.childView;
		// The expanded state is kept on the bean, not on the view, so a recycled row shows the
		// state of the item it now displays.
		if (optionApprove.isChildShow) {
			finalChildView.setVisibility(View.VISIBLE);
		} else {
			finalChildView.setVisibility(View.GONE);
		}

		String operatorId = optionApprove.getOperatorId();
		if (operatorId != null && !"".equals(operatorId)) {
			String realUrl = "";
				if(headUrlMap.containsKey(operatorId)){
					realUrl = headUrlMap.get(operatorId);
				}else{
					// Runs only on a cache miss; whatever comes back, even null or empty, is
					// cached for this id.
					realUrl = SQLTransaction.getInstance().queryFaceUrlByID(
							operatorId);
					headUrlMap.put(operatorId, realUrl);
				}
			if (realUrl != null && !"".equals(realUrl)) {
				// Every "client" in the server address becomes "downloadpic", and the stored URL
				// and a thumbnail flag are added as query parameters: a stored value u gives
				// ...downloadpic...?url=u&thumbnail=1.
				realUrl = Constants.serverAdd.replace(
						"client", "downloadpic")
						+ "?url=" + realUrl + "&thumbnail=1";
				this.mImageLoader.DisplayImage(realUrl, viewHolder.head,
						isSliding());
			} else {
				viewHolder.head
						.setImageResource(R.drawable.widget_dface_loading);
			}
		}

		viewHolder.depart_person.setText(optionApprove.getOperatorDept() + "/"
				+ optionApprove.getOperatorName());
		viewHolder.time.setText(optionApprove.getOperateDate() + " "
				+ optionApprove.getOperateTime());
		viewHolder.sign.setText(optionApprove.getRemark());
		// A long press copies the remark text to the clipboard. Returning false leaves the long
		// press unconsumed, so the view's normal touch handling goes on.
		viewHolder.sign.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				try {
					if (v instanceof TextView) {
						ClipboardManager clipboardManager = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(((TextView) v).getText());
						ActivityUtil.DisplayToast(context,
								context.getString(R.string.copied_to_clipboard));

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// The remark view is clickable, so it takes taps away from the row; its own listener
		// toggles the detail area just as the row does.
		viewHolder.sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOrCloseBottom(finalChildView, finalflag, optionApprove);
			}
		});
		viewHolder.node.setText(context.getResources().getString(R.string.node)
				+ ":       " + optionApprove.getNodeName());
		viewHolder.operateType
				.setText(context.getResources().getString(R.string.operation)
						+ ":       " + optionApprove.getOperateType());
		viewHolder.receivedPersons.setText(context.getResources().getString(
				R.string.recipient)
				+ ":     " + optionApprove.getReceivedPersons());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openOrCloseBottom(finalChildView, finalflag, optionApprove);
			}
		});

		// Each of the three link sections is rebuilt from its JSON string, or hidden when that
		// string is null or empty.
		doWork(convertView, viewHolder.parentWendang, viewHolder.wenDang,
				optionApprove.getSignDocHtmls(), WEN_DANG_MODE);
		doWork(convertView, viewHolder.parentLiuCheng, viewHolder.liuCheng,
				optionApprove.getSignWorkFlowHtmls(), LIU_CHENG_MODE);
		doWork(convertView, viewHolder.parentFujian, viewHolder.fujian,
				optionApprove.getAnnexDocHtmls(), FU_JIAN_MODE);
		// The voice, handwritten and seal sections get the position where they keep per-row files
		// and players.
		doSing(convertView, optionApprove.getSpeechAttachment(),
				viewHolder.parentSing, viewHolder.play, viewHolder.progress,
				position);
		handSign(convertView, viewHolder.signParent,
				viewHolder.handSignImage,
				optionApprove.getHandWrittenSign(), position);
		electrSign(convertView, viewHolder.electParent,
				viewHolder.remarkSign, viewHolder.electImage,
				viewHolder.customSign, optionApprove.getRemarkSign(),
				optionApprove.getEletriSignature(),
				optionApprove.getCustomSign());

		return convertView;
	}

	/**
	 * Decides from the child view's current visibility, not from the bean flag, then writes the
	 * bean flag so the state survives recycling; the flag icon shows up when open and down when
	 * closed.
	 */
	private void openOrCloseBottom(View childView, View flagView,
                                   OptionApproveBean optionApprove) {
		if (childView.getVisibility() == View.VISIBLE) {
			childView.setVisibility(View.GONE);
			flagView.setBackgroundResource(R.drawable.flag_down);
			optionApprove.isChildShow = false;
		} else {
			childView.setVisibility(View.VISIBLE);
			flagView.setBackgroundResource(R.drawable.flag_up);
			optionApprove.isChildShow = true;
		}
	}

	/**
	 * jsonData is a JSON array of objects with name and url. Both views are shown and one TextView
	 * is added per entry, chosen by mode, so [{"name":"A","url":"/x"}] in WEN_DANG_MODE gives one
	 * link " A". Old children are removed first because a recycled row still holds the previous
	 * item's links. Null or empty data hides both views. On a JSONException, entries built before
	 * the bad one stay and the section stays visible.
	 */
	private void doWork(View convertView, View titleView,
                        LinearLayout contentView, String jsonData, int mode) {

		if (jsonData != null && !"".equals(jsonData)) {
			try {
				titleView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.VISIBLE);
				if (contentView.getChildCount() > 0) {
					contentView.removeAllViews();
				}

				JSONArray jsonArray = new JSONArray(jsonData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String name = ActivityUtil.getDataFromJson(json, "name");
					String url = ActivityUtil.getDataFromJson(json, "url");
					if (mode == WEN_DANG_MODE) {
						doWenDang(contentView, name, url);
					} else if (LIU_CHENG_MODE == mode) {
						doLiuCheng(contentView, name, url);
					} else if (FU_JIAN_MODE == mode) {
						doFuJian(contentView, name, url);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			titleView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		}
	}

	// 处理附件逻辑
	private void doFuJian(LinearLayout contentView, final String name,
                          final String url) {
		// A tap does nothing when the url is empty. Otherwise it opens the download screen with
		// the server address, minus "/client.do", followed by ActivityUtil.transformUrl(url).
		TextView textView = (TextView) View.inflate(context, R.layout.fujian,
				null);
		textView.setText(" " + name);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ActivityUtil.isNull(url)) {
					return;
				}
				Intent intent = new Intent(context, DownLoadActivity.class);
				String dowloadUrl = Constants.serverAdd.replace(
						"/client.do", "")
						+ ActivityUtil.transformUrl(url);
				// CLEAR_TOP reuses an existing download screen in the task, with the screens above
				// it closed, rather than stacking another.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("url", dowloadUrl);
				context.startActivity(intent);
			}
		});
		contentView.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// 处理流程逻辑
	private void doLiuCheng(LinearLayout contentView, final String name,
                            final String url) {
		// A tap opens the flow screen. Its URL is the server base with every "view.jsp" in url
		// turned into "client.jsp", and it also gets the name as title and the module and scope
		// ids. closeCurrFlow is called right after startActivity.
		TextView textView = (TextView) View.inflate(context,
				R.layout.liucheng, null);
		textView.setText(" " + name);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(context, MainFlowActivity.class);
					intent.putExtra("url",
							Constants.serverAdd.replace("/client.do", "")
									+ url.replace("view.jsp", "client.jsp"));
					intent.putExtra("title", name);
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", scopeid);
					intent.putExtra("notDoLeftButtom", true);
					intent.putExtra("isFromPush", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					FlowManager.getInstance().closeCurrFlow();
			}
		});
		contentView.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	// 处理文档逻辑
	private void doWenDang(LinearLayout contentView, final String name,
                           final String url) {
		// A tap opens the web view with the server base plus url unchanged, and passes the name as
		// title and the module and scope ids.
		TextView textView = (TextView) View.inflate(context,
				R.layout.wendang, null);
		textView.setText(" " + name);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", Constants.serverAdd.replace(
						"/client.do", "")
						+ url);
				intent.putExtra("title", name);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", scopeid);
				intent.putExtra("notDoLeftButtom", true);
				context.startActivity(intent);
			}
		});
		contentView.addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 处理电子印章内容
	 *
	 * @param rowView
	 * @param electParent
	 * @param remarkSignView
	 * @param electImageView
	 * @param customSignView
	 * @param remarkSign
	 * @param eletriSignature
	 * @param customSign
	 */
	private void electrSign(View rowView, View electParent,
							ImageView remarkSignView, ImageView electImageView,
							ImageView customSignView, String remarkSign, String eletriSignature,
							String customSign) {
		// The whole seal area is hidden only when all three values are empty. Otherwise each image
		// view is shown or hidden on its own. Each non-empty value is a relative path loaded from
		// the server base (address without "/client.do"), with a failure drawable in case loading
		// fails.
		if (ActivityUtil.isNull(eletriSignature)
				&& ActivityUtil.isNull(remarkSign)
				&& ActivityUtil.isNull(customSign)) {
			electParent.setVisibility(View.GONE);
			remarkSignView.setVisibility(View.GONE);
			electImageView.setVisibility(View.GONE);
			customSignView.setVisibility(View.GONE);
		} else {
			electParent.setVisibility(View.VISIBLE);

			if (remarkSign != null && !"".equals(remarkSign)) {
				remarkSignView.setVisibility(View.VISIBLE);
				String quyurl = "";
				quyurl = Constants.serverAdd.replace("/client.do", "")
						+ remarkSign;
				if (quyurl != null && !"".equals(quyurl)) {
					mImageLoader.DisplayImage(quyurl, remarkSignView,
							isSliding(), R.drawable.blog_photo_failure);
				}
				// The tap listener gets the file-cache path of the same URL, so a tap opens the
				// file the loader saved for that image.
				OpenImageClickListener imageClickListener = new OpenImageClickListener(
						context, mImageLoader.getFileCache().getSavePath(quyurl));
				remarkSignView.setOnClickListener(imageClickListener);
			} else {
				remarkSignView.setVisibility(View.GONE);
			}

			if (eletriSignature != null && !"".equals(eletriSignature)) {
				electImageView.setVisibility(View.VISIBLE);
				String quyurl = "";
				quyurl = Constants.serverAdd.replace("/client.do", "")
						+ eletriSignature;
				if (quyurl != null && !"".equals(quyurl)) {
					mImageLoader.DisplayImage(quyurl, electImageView,
							isSliding(), R.drawable.blog_photo_failure);
				}
				OpenImageClickListener imageClickListener = new OpenImageClickListener(
						context, mImageLoader.getFileCache().getSavePath(quyurl));
				electImageView.setOnClickListener(imageClickListener);
			} else {
				electImageView.setVisibility(View.GONE);
			}

			if (customSign != null && !"".equals(customSign)) {
				customSignView.setVisibility(View.VISIBLE);
				String quyurl = "";
				quyurl = Constants.serverAdd.replace("/client.do", "")
						+ customSign;
				if (quyurl != null && !"".equals(quyurl)) {
					mImageLoader.DisplayImage(quyurl, customSignView,
							isSliding(), R.drawable.blog_photo_failure);
				}
				OpenImageClickListener imageClickListener = new OpenImageClickListener(
						context, mImageLoader.getFileCache().getSavePath(quyurl));
				customSignView.setOnClickListener(imageClickListener);
			} else {
				customSignView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 处理手写签章显示内容，点击查看大图
	 *
	 * @param rowView
	 * @param signParent
	 * @param handSignImage
	 * @param handSignBase64
	 * @param position
	 */
	private void handSign(View rowView, View signParent,
                          ImageView handSignImage, String handSignBase64, final int position) {
		// For a non-empty value, the Base64 data is decoded into a PNG file once per position, and
		// later binds reuse that path. If no path comes back, the method returns before any
		// listener or image is set. The file is then shown through Universal Image Loader, and a
		// tap opens it.
		if (handSignBase64 != null && !"".equals(handSignBase64)) {
			try {
				signParent.setVisibility(View.VISIBLE);
				handSignImage.setVisibility(View.VISIBLE);
				String path = "";
				if (localPath.containsKey(position)) {
					path = localPath.get(position);
				} else {
					// Removes the PNG data-URI prefix before decoding, so
					// "data:image/png;base64,AAAA" becomes "AAAA".
					path = getPathFromBase64(
							handSignBase64.replace(
									"data:image/png;base64,", ""),
							"image", ".png");
					if (path != null && !"".equals(path)) {
						localPath.put(position, path);
					} else {
						return;
					}
				}
				OpenImageClickListener imageClickListener = new OpenImageClickListener(
						context, path);
				handSignImage.setOnClickListener(imageClickListener);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage("file:///" + path, handSignImage, (ImageLoadingListener) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			signParent.setVisibility(View.GONE);
			handSignImage.setVisibility(View.GONE);
		}
	}

	/*
	 * 处理语音播放逻辑
	 */
	private void doSing(View rowView, String musicBase64, final View parentSing,
                        final ImageView play, final ProgressBar progress, final int index) {

		// The clip is decoded into the record folder once per position; unlike handSign, no
		// data-URI prefix is removed. Each tap on the play button toggles that position's player
		// between pause and play.
		if (musicBase64 != null && !"".equals(musicBase64)) {
			parentSing.setVisibility(View.VISIBLE);
			try {
				String path = "";
				if (localMusic.containsKey(index)) {
					path = localMusic.get(index);
				} else {
					path = getPathFromBase64(musicBase64, "record", ".mp3");
					if (path != null && !"".equals(path)) {
						localMusic.put(index, path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The player is created on the first tap for this position and reused on later
					// taps.
					if (!localPlay.containsKey(index)) {
						MediaPlayer mplayer = new MediaPlayer();
						localPlay.put(index, mplayer);
					}

					// The TimerTask runs on the Timer's own thread, so it posts percentages to
					// this handler; the handler is created in onClick on the UI thread, and only
					// it touches the views.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 100) {
								progress.setProgress(msg.arg1);
								// Once the bar reaches 98 or more, it is reset to 0 and the icon
								// goes back to play.
								if (msg.arg1 >= 98) {
									progress.setProgress(0);
									play.setBackgroundResource(R.drawable.bofang2);
								}
							}
						}
					};
					// A new timer is made on each play. It is cancelled on pause, on completion
					// or when the next play replaces it.
					final TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								if (localPlay.get(index) != null) {
									if (localPlay.get(index).isPlaying()) {
										Message msg = new Message();
										msg.what = 100;
										// Integer percentage of the clip played: 4500 ms of 9000
										// gives 50, and 8900 of 9000 gives 98 after truncation,
										// which the next check raises to 100. A zero duration
										// throws, and the catch below handles it.
										msg.arg1 = localPlay.get(index)
												.getCurrentPosition()
												* 100
												/ localPlay.get(index)
														.getDuration();
										if (msg.arg1 >= 98) {
											msg.arg1 = 100;
										}
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					try {
						// While playing, a tap pauses, records the pause and stops the progress
						// updates by removing and cancelling the timer.
						if (localPlay.get(index).isPlaying()) {
							play.setBackgroundResource(R.drawable.bofang2);
							localPlay.get(index).pause();
							localPause.put(index, true);
							Timer pausedTimer = localTimer.remove(index);
							if (pausedTimer != null) {
								pausedTimer.cancel();
							}
						} else {
							play.setBackgroundResource(R.drawable.zanting2);
							// Only the first start sets the data source and prepares. Resuming
							// after a pause, or replaying after completion, calls start on the
							// already prepared player.
							if (!localOver.containsKey(index)) {
								localPlay.get(index).setDataSource(
										localMusic.get(index));
								localPlay.get(index).prepare();
							}
							localPlay.get(index).start();
							localPause.put(index, false);
							localOver.put(index, false);
							play.setBackgroundResource(R.drawable.zanting2);
							final Timer timer = new Timer();
							// Map.put returns the timer it replaces, which is cancelled so no
							// second timer keeps posting progress for this position.
							Timer oldTimer = localTimer.put(index, timer);
							if (oldTimer != null) {
								oldTimer.cancel();
							}
							timer.schedule(timerTask, 0, 100);
							// On completion, a final 100 makes the handler reset the bar and icon,
							// the timer and task are cancelled, and the position is marked over.
							localPlay.get(index).setOnCompletionListener(
									new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											Message msg = new Message();
											msg.what = 100;
											msg.arg1 = 100;
											handler.sendMessage(msg);
											if (timer != null) {
												timer.cancel();
											}
											if (timerTask != null) {
												timerTask.cancel();
											}
											localPause.put(index, false);
											localOver.put(index, true);
										}
									});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			parentSing.setVisibility(View.GONE);
		}
	}

	/*
	 * 构建base64字符串为文件
	 */
	private String getPathFromBase64(String base64String, String pathParent,
			String end) throws Exception {
		// Returns null after a toast when external storage is not mounted. Otherwise it writes the
		// decoded bytes to a new file named by StringUtil.getUid() and returns its absolute path:
		// ("...", "record", ".mp3") gives
		// <storage>/Android/data/com.calvivik.view/record/<uid>.mp3. Decode and write exceptions
		// go to the caller.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "找不到存储设备", 2000).show();
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/com.calvivik.view/" + pathParent + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		String filename = StringUtil.getUid();
		file = new File(file, filename + end);
		byte[] buff = null;
		buff = Base64.decode(base64String, Base64.DEFAULT);
		if (base64String != null) {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buff);
			fos.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Holds the child views looked up once at inflation, so rebinding a recycled row needs no
	 * findViewById.
	 */
	class ViewHolder {
		ImageView head;
		TextView depart_person;
		TextView time;
		TextView sign;
		TextView node;
		TextView operateType;
		TextView receivedPersons;
		View parentWendang;
		LinearLayout wenDang;
		View parentLiuCheng;
		LinearLayout liuCheng;
		View parentFujian;
		LinearLayout fujian;
		ProgressBar progress;
		ImageView play;
		View parentSing;
		ImageView flag;
		View childView;
		View signParent;
		ImageView handSignImage;
		View electParent;
		ImageView remarkSign;
		ImageView electImage;
		ImageView customSign;
	}

	/**
	 * Returns the live per-position audio-path map itself, the same one doSing fills.
	 */
	public Map<Integer, String> getLoacaPath() {
		return localMusic;
	}

	/**
	 * Returns the live map of per-position players that doSing creates and drives.
	 */
	public Map<Integer, MediaPlayer> getLocalPlay() {
		return localPlay;
	}

	public Map<Integer, Boolean> getLocalPause() {
		return localPause;
	}

	/**
	 * Replaces the finish-flag map. doSing reads the new map on the next tap, and a position
	 * missing from it makes the next start set the data source and prepare again.
	 */
	public void setLocalOver(Map<Integer, Boolean> localOver) {
		this.localOver = localOver;
	}
}

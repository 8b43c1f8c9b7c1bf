/*
 * Binds each row of a list of approval opinions: the operator's avatar or name initials, the
 * action line and remark, and a collapsible detail area. The detail area holds document and
 * workflow links, attachments (images in a three-per-row grid, other files as links), a voice
 * recording, a handwritten signature, three kinds of signature image and a location. getView binds
 * one OptionApproveBean per row and passes each section to a helper that either hides it or clears
 * and rebuilds its child views, because row views are recycled. Base64 payloads are written to
 * files by getPathFromBase64, and their paths are cached in maps keyed by row position or
 * attachment url so that later binds reuse the files. Playback state per row lives in localPlay,
 * localPause and localOver; the bind code and the click handlers share it, and getters expose it.
 */
package com.calvivik.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.FlowActivity;
import com.calvivik.view.ImagePagerActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.PickOrShowMapActvity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.bean.OptionApproveBean;
import com.calvivik.view.listener.OpenImageClickListener;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.FlowManager;
import com.calvivik.view.util.StringUtil;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class OptionApproveMoreAdapter extends SwipeBaseAdapter {

	/**
	 * The hosting activity serves as the Context for inflating views and starting activities. Its
	 * own url, moduleid and scopeid fields are also read when a workflow link is tapped.
	 */
	private FlowActivity context;
	/**
	 * Loads avatar and signature images from the server. Its file cache also supplies the local
	 * path that a tapped signature image opens.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Word placed between the operation type and the operate time in the time line, read once from
	 * resources in the constructor.
	 */
	private String atText;
	/**
	 * Passed unchanged into the intents opened by document and workflow links.
	 */
	private String moduleid;
	private String scopeid;
	/**
	 * Appended as a query parameter to workflow urls and also put into the workflow intent.
	 */
	private String belongtouserid;
	private String f_weaver_belongto_usertype;
	// 本地音频文件
	private Map<Integer, String> localMusic = new HashMap<Integer, String>(1);
	/**
	 * Handwritten signature file path per row position, so each position's base64 is decoded and
	 * written only once.
	 */
	private Map<Integer, String> localPath = new HashMap<Integer, String>(1);
	/**
	 * MediaPlayer per row position, created on the first tap of that row's voice area and reused
	 * by later taps.
	 */
	private Map<Integer, MediaPlayer> localPlay = new HashMap<Integer, MediaPlayer>(1);
	/**
	 * Paused flag per row: true after a tap pauses playback, false after start or completion. This
	 * class only writes it; getLocalPause hands it out.
	 */
	private Map<Integer, Boolean> localPause = new HashMap<Integer, Boolean>(1);
	/**
	 * Once a position has a key here, its player has been prepared, so later taps skip
	 * setDataSource and prepare and just call start. The value is false while playing and true
	 * after completion.
	 */
	private Map<Integer, Boolean> localOver = new HashMap<Integer, Boolean>(1);

	// 文档、附件、流程的展示模式
	private static final int WEN_DANG_MODE = 0;
	/**
	 * doWork chooses the link builder from these values: 0 for documents, 1 for attachments, 2 for
	 * workflows.
	 */
	private static final int FU_JIAN_MODE = 1;
	private static final int LIU_CHENG_MODE = 2;

	// 用来存储人员头像url
	private Map<String, String> headUrlMap = new HashMap<String, String>(1);
	/**
	 * Attachment url mapped to the local png written from its base64 data, so re-binding a row
	 * does not decode the image again.
	 */
	private Map<String, String> fujianImageMap = new LinkedHashMap<String, String>();

	/**
	 * Keeps the row data in the inherited datas list and takes the shared ImageLoader instance for
	 * this activity.
	 */
	public OptionApproveMoreAdapter(FlowActivity context, List<OptionApproveBean> datas, String moduleid, String scopeid, String belongtouserid,
			String f_weaver_belongto_usertype) {
		this.context = context;
		this.datas = datas;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.belongtouserid = belongtouserid;
		this.f_weaver_belongto_usertype = f_weaver_belongto_usertype;
		this.mImageLoader = ImageLoader.getInstance(context);
		atText = context.getString(R.string.yu);
	}

	/**
	 * Reuses the ViewHolder stored in a recycled row's tag, otherwise inflates grid_item_parent
	 * and looks up each child once. The sections below are then set for the current bean, each
	 * shown and filled or hidden, because a recycled row still carries the previous bean's
	 * content.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {

			holder = new ViewHolder();
			view = View.inflate(context, R.layout.grid_item_parent, null);
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.depart_person = (TextView) view.findViewById(R.id.depart_person);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.sign = (TextView) view.findViewById(R.id.sign);
			holder.node = (TextView) view.findViewById(R.id.jiedian);
			holder.operateType = (TextView) view.findViewById(R.id.caozuo);
			holder.receivedPersons = (TextView) view.findViewById(R.id.jieshouren);
			holder.parentWendang = view.findViewById(R.id.third);
			holder.wenDang = (LinearLayout) view.findViewById(R.id.wendang_parent);
			holder.parentLiuCheng = view.findViewById(R.id.fourth);
			holder.liuCheng = (LinearLayout) view.findViewById(R.id.liucheng_parent);
			holder.parentFujian = view.findViewById(R.id.five);
			holder.fujian_parent_image = (LinearLayout) view.findViewById(R.id.fujian_parent_image);
			holder.fujian = (LinearLayout) view.findViewById(R.id.fujian_parent);
			holder.parentSing = view.findViewById(R.id.six);
			holder.signParent = view.findViewById(R.id.eight);
			holder.locationview = view.findViewById(R.id.location_layout);
			holder.play = (ImageView) view.findViewById(R.id.play);
			holder.voice_time = (TextView) view.findViewById(R.id.voice_time);
			holder.voice_anim = (ImageView) view.findViewById(R.id.voice_anim);
			holder.handSignImage = (ImageView) view.findViewById(R.id.hand_sign_content_pic);
			holder.electParent = view.findViewById(R.id.seven);
			holder.remarkSign = (ImageView) view.findViewById(R.id.remarkSign);
			holder.electImage = (ImageView) view.findViewById(R.id.electril_sign);
			holder.customSign = (ImageView) view.findViewById(R.id.customSign);
			holder.childView = view.findViewById(R.id.childView);
			holder.flag = (ImageView) view.findViewById(R.id.flag);
			holder.bottom_line = view.findViewById(R.id.bottom_line);
			holder.round_text = (TextView) view.findViewById(R.id.round_text);
			// The tag keeps the holder so the else branch can reuse the lookups.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		final View flagView = holder.flag;
		final OptionApproveBean optionApprove = (OptionApproveBean) datas.get(postion);
		final View childView = holder.childView;

		// Only the last row shows its bottom divider; with 5 rows, only position 4 shows it.
		if (postion == getCount() - 1) {
			holder.bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.bottom_line.setVisibility(View.INVISIBLE);
		}

		/** 此处控制展开收起 */
		if (optionApprove.isChildShow) {
			// The expanded state is kept on the bean, not on the view, so a recycled row follows
			// the bean it now shows.
			childView.setVisibility(View.VISIBLE);
		} else
			childView.setVisibility(View.GONE);

		// 处理头像显示
		String belongUserId = optionApprove.getOperatorId();
		// The avatar url is looked up in the in-memory map first, then in the local database. The
		// database answer is cached even when empty, so a user without a face url is queried only
		// once.
		if (belongUserId != null && !"".equals(belongUserId)) {
			String url = "";
			// 尝试从内存拿
			if (headUrlMap.containsKey(belongUserId))
				url = headUrlMap.get(belongUserId);
			else {
				url = SQLTransaction.getInstance().queryFaceUrlByID(belongUserId);
				headUrlMap.put(belongUserId, url);
			}
			if (url != null && !"".equals(url)) {
				// The download address replaces "client" with "downloadpic" in the server address
				// and passes the stored url as a query together with thumbnail=1.
				String realUrl = Constants.serverAdd.replace("client", "downloadpic");
				realUrl += "?url=" + url + "&thumbnail=1";
				mImageLoader.DisplayImage(realUrl, holder.head, isSliding());
				holder.round_text.setText("");
				holder.head.setVisibility(View.VISIBLE);
				holder.round_text.setVisibility(View.GONE);
			} else {
				// With no url, the avatar is hidden and a round text shows the last two characters
				// of the operator name; a four-character name shows only its final two.
				holder.head.setImageResource(R.drawable.widget_dface_loading);
				holder.head.setVisibility(View.GONE);
				String name = optionApprove.getOperatorName();
				if (name.length() > 2)
					name = name.substring(name.length() - 2, name.length());
				holder.round_text.setText(name);
				holder.round_text.setVisibility(View.VISIBLE);
			}
		}

		// 点击头像查看信息
		android.view.View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the user info screen only when the bean has an operator id. The same
				// listener serves the avatar and the round text.
				if (optionApprove != null && !ActivityUtil.isNull(optionApprove.getOperatorId())) {
					Intent intent = new Intent(context, WorkCenterMainUserInfo.class);
					intent.putExtra("userId", optionApprove.getOperatorId());
					context.startActivity(intent);
				}
			}
		};
		holder.head.setOnClickListener(l);
		holder.round_text.setOnClickListener(l);

		holder.depart_person.setText(optionApprove.getOperatorName());
		holder.time.setText(optionApprove.getOperateType() + " " + atText + " " + optionApprove.getOperateTime());
		if (ActivityUtil.isNull(optionApprove.getRemark())) {
			holder.sign.setVisibility(View.GONE);
		} else {
			holder.sign.setVisibility(View.VISIBLE);
		}
		holder.sign.setText(optionApprove.getRemark());
		// 加入长按监听
		holder.sign.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					if (v instanceof TextView) {
						ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(((TextView) v).getText());
						ActivityUtil.DisplayToast(context, context.getString(R.string.copied_to_clipboard));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		// A tap on the remark toggles the detail area, just like a tap on the row itself.
		holder.sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				openOrCloseBottom(childView, flagView, optionApprove);
			}
		});

		// Each line is built as "label:value" so that setTextOperationText can grey the label.
		setTextOperationText(context.getResources().getString(R.string.node) + ":" + optionApprove.getNodeName(), holder.node);
		setTextOperationText(context.getResources().getString(R.string.operation) + ":" + optionApprove.getOperateType(), holder.operateType);
		setTextOperationText(context.getResources().getString(R.string.recipient) + ":" + optionApprove.getReceivedPersons(), holder.receivedPersons);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openOrCloseBottom(childView, flagView, optionApprove);
			}
		});

		// 处理文档、附件、流程数据
		doWork(view, holder.parentWendang, holder.wenDang, optionApprove.getSignDocHtmls(), WEN_DANG_MODE);
		// Documents and workflows both go through doWork. Attachments use doWorkForFujian, because
		// entries that carry base64 data become images instead of links.
		doWork(view, holder.parentLiuCheng, holder.liuCheng, optionApprove.getSignWorkFlowHtmls(), LIU_CHENG_MODE);
		doWorkForFujian(view, holder.parentFujian, holder.fujian_parent_image, holder.fujian, optionApprove.getAnnexDocHtmls(), FU_JIAN_MODE);
		// 处理语音
		doSing(view, optionApprove.getSpeechAttachment(), holder.parentSing, holder.play, holder.voice_anim, holder.voice_time, postion);

		// 处理手写签名
		handSign(view, holder.signParent, holder.handSignImage, optionApprove.getHandWrittenSign(), postion);

		// 处理电子及拍照签字
		electrSign(view, holder.electParent, holder.remarkSign, holder.electImage, holder.customSign, optionApprove.getRemarkSign(),
				optionApprove.getEletriSignature(), optionApprove.getCustomSign());

		// 处理地理位置
		showLocation(optionApprove.getRemarkLocation(), holder.locationview);

		return view;
	}

	/** 设置提交者信息的"提交者" 、"节点"等字体的颜色 */
	private void setTextOperationText(String totalStr, TextView textView) {
		// Greys the characters from index 0 up to and including the first colon, so "Node:Start"
		// greys "Node:". Each caller puts a colon after the label.
		SpannableStringBuilder style = new SpannableStringBuilder(totalStr);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#858585")), 0, totalStr.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(style);
	}

	/**
	 * Toggles based on the detail area's current visibility, swaps the arrow drawable, and records
	 * the new state on the bean so getView can restore it.
	 */
	private void openOrCloseBottom(final View childView, final View flagView, final OptionApproveBean optionApprove) {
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
	 * 封装附件的操作
	 */

	private void doWorkForFujian(View contentView, View parentView, LinearLayout imageLayout, LinearLayout fileLayout, String data, final int mode) {
		// Entries without a "data" field become download links in fileLayout. Entries with base64
		// data are written once to cache/fimage as png, named from the url through
		// getEnglishOrNomberForString, and collected for the image grid. Both layouts are emptied
		// first because the row may be recycled.
		if (data != null && !"".equals(data)) {
			try {
				parentView.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.VISIBLE);
				fileLayout.setVisibility(View.VISIBLE);

				imageLayout.removeAllViews();
				fileLayout.removeAllViews();

				// On malformed JSON the catch below prints the error. File links added before it
				// stay, and the image grid is not built.
				JSONArray jsonArray = new JSONArray(data);
				List<ImageItem> images = new ArrayList<ImageItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = ActivityUtil.getDataFromJson(jo, "name");
					String url = ActivityUtil.getDataFromJson(jo, "url");
					String imageBase64 = ActivityUtil.getDataFromJson(jo, "data");
					if (ActivityUtil.isNull(imageBase64)) {
						doFuJian(fileLayout, name, url);
					} else {
						ImageItem item = new ImageItem();
						item.url = url;
						String imagePath = fujianImageMap.get(url);
						if (ActivityUtil.isNull(imagePath)) {
							try {
								// Line breaks are removed from the base64 text before it is
								// decoded.
								imagePath = getPathFromBase64(imageBase64.replace("\n", ""), "cache/fimage", ActivityUtil.getEnglishOrNomberForString(url),
										".png");
								fujianImageMap.put(url, imagePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						item.path = imagePath;
						images.add(item);
					}
				}
				addImageView(imageLayout, images);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			parentView.setVisibility(View.GONE);
			fileLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pairs the local file shown as a thumbnail with the server url used for the full-size image.
	 */
	class ImageItem {
		String path;
		String url;
	}

	/** 添加图片视图 */
	private void addImageView(LinearLayout layout, final List<ImageItem> datas) {
		// Rows needed at three images per row, rounded up: 7 images give 2 full rows plus 1
		// partial row, so 3.
		int lineCount = datas.size() / 3;
		if (datas.size() % 3 != 0)
			lineCount++;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, context.getResources()
				.getDimensionPixelSize(R.dimen.map_grid_image_height));
		params.setMargins(0, 0, 0, 0);
		for (int i = 0; i < lineCount; i++) {
			// 加载行布局
			LinearLayout line = (LinearLayout) View.inflate(context, R.layout.map_grid_item, null);
			// Each child of a map_grid_item row is cast to ImageView. Slot j of row i shows item
			// i*3+j, so row 1, slot 2 shows item 5.
			for (int j = 0; j < line.getChildCount(); j++) {
				// 获取行内的图片视图
				final ImageView childAt = (ImageView) line.getChildAt(j);
				// 图片的数据下标
				final int indexInUrls = i * 3 + j;
				// 判断是否还有数据
				if (indexInUrls < datas.size()) {
					childAt.setVisibility(View.VISIBLE);
					childAt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (datas == null || datas.isEmpty())
								return;
							// Builds one ImageMessage per grid image off the UI thread, then opens
							// the pager at the tapped index. An exception goes to the empty error
							// callback, so the pager simply does not open.
							EMobileTask.doAsync(context, null, context.getString(R.string.loading), new Callable<ArrayList<ImageMessage>>() {
								@Override
								public ArrayList<ImageMessage> call() throws Exception {
									ArrayList<ImageMessage> messages = new ArrayList<ImageMessage>();
									for (ImageItem item : datas) {
										ImageMessage message = new ImageMessage();
										message.setThumUri(Uri.parse("file:///" + item.path));
										// The remote uri is the server address with "/client.do"
										// removed, the transformed attachment url, then
										// "&sessionkey=" and the current session key.
										message.setRemoteUri(Uri.parse(Constants.serverAdd.replace("/client.do", "") + ActivityUtil.transformUrl(item.url)
												+ "&sessionkey=" + Constants.sessionKey));
										messages.add(message);
									}
									return messages;
								}
							}, new Callback<ArrayList<ImageMessage>>() {
								@Override
								public void onCallback(ArrayList<ImageMessage> result) {
									Intent intent = new Intent(context, ImagePagerActivity.class);
									intent.putParcelableArrayListExtra("image_messages", result);
									intent.putExtra("image_index", indexInUrls);
									context.startActivity(intent);
								}
							}, new Callback<Exception>() {
								@Override
								public void onCallback(Exception exception) {

								}
							}, false, true);
						}
					});
					// The thumbnail is read from the local file through the universal image
					// loader, not through mImageLoader.
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + datas.get(indexInUrls).path, childAt);
				} else {
					// Slots past the last item are INVISIBLE rather than GONE, so they keep their
					// space in the last row.
					childAt.setVisibility(View.INVISIBLE);
				}
			}
			// Each row is appended with the image-height dimension as its height.
			layout.addView(line, params);
		}
	}

	/**
	 * 封装文档、流程的操作
	 */

	private void doWork(View contentView, View parentView, LinearLayout layout, String data, final int mode) {
		// Parses data as a JSON array of objects with name and url, and appends one link view per
		// entry chosen by mode. A null or empty string hides the section.
		if (data != null && !"".equals(data)) {
			try {
				parentView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				// Old links are removed first because the row view may be recycled from another
				// bean.
				if (layout.getChildCount() > 0)
					layout.removeAllViews();
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String name = ActivityUtil.getDataFromJson(jo, "name");
					String url = ActivityUtil.getDataFromJson(jo, "url");
					if (mode == WEN_DANG_MODE) // 文档
						doWenDang(layout, name, url);
					else if (LIU_CHENG_MODE == mode) // 流程
						doLiuCheng(layout, name, url);
					else if (FU_JIAN_MODE == mode) // 附件
						doFuJian(layout, name, url);
				}
			} catch (JSONException e) {
				// Links added before a JSON error stay in the layout.
				e.printStackTrace();
			}
		} else {
			parentView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description: 显示位置选择信息
	 * @param location
	 * @param locationview
	 */
	private void showLocation(String location, View locationview) {
		// The location must split into exactly four comma-separated fields: index 1 is longitude,
		// index 2 latitude and index 3 the address text. An address containing a comma gives more
		// than four fields, so the view is hidden.
		if (location == null || location.length() == 0 || location.split(",").length != 4) {
			locationview.setVisibility(View.GONE);
			return;
		}
		locationview.setVisibility(View.VISIBLE);
		final String[] locations = location.split(",");
		TextView textView = (TextView) locationview.findViewById(R.id.location_text);
		textView.setText(ActivityUtil.getStringFromArray(locations, 3));
		// 地理位置的 显示
		locationview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The coordinates are parsed only when the view is tapped, not while binding.
				Intent intent = new Intent(context, PickOrShowMapActvity.class);

				Double.parseDouble("1.0");

				/**
				 * 目前选中位置的纬度
				 */
				double Locationy = Double.parseDouble(locations[2]);
				intent.putExtra("lat", Locationy);

				/**
				 * 目前选中位置的经度
				 */
				double Locationx = Double.parseDouble(locations[1]);
				intent.putExtra("lon", Locationx);

				/**
				 * 目前选中位置的地址
				 */

				String address = "";
				address += locations[3];
				intent.putExtra("addr", address);

				intent.putExtra("title", context.getResources().getString(R.string.location));

				context.startActivity(intent);
			}
		});
	}

	/**
	 * Adds a text link. A tap with a non-empty url opens DownLoadActivity with the server address
	 * minus "/client.do" plus the transformed url; with an empty url the tap does nothing.
	 */
	private void doFuJian(LinearLayout layout, String name, final String url) {

		TextView textView = (TextView) View.inflate(context, R.layout.fujian, null);
		textView.setText(" " + name);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ActivityUtil.isNull(url)) {
					Intent intent = new Intent(context, DownLoadActivity.class);
					String fullurl = Constants.serverAdd.replace("/client.do", "") + ActivityUtil.transformUrl(url);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("url", fullurl);
					context.startActivity(intent);
				}
			}
		});
		// 添加视图 并设置宽高
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param url
	 * @param name
	 * @Description: 以流程生成view
	 * @param layout
	 */
	private void doLiuCheng(LinearLayout layout, final String name, final String url) {
		TextView textView = (TextView) View.inflate(context, R.layout.liucheng, null);
		textView.setText(" " + name);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// The workflow url is the server address minus "/client.do", then the link url
				// with view.jsp replaced by client.jsp, then the two belongto parameters. A
				// view.jsp link is therefore requested as client.jsp with the same query.
				Intent intent = new Intent(context, MainFlowActivity.class);
				String localflow_Url = Constants.serverAdd.replace("/client.do", "") + url.replace("view.jsp", "client.jsp") + "&f_weaver_belongto_userid="
						+ belongtouserid + "&f_weaver_belongto_usertype=" + f_weaver_belongto_usertype;

				intent.putExtra("url", localflow_Url);
				intent.putExtra("title", name);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", scopeid);
				intent.putExtra("belongtouserid", belongtouserid);
				intent.putExtra("f_weaver_belongto_usertype", f_weaver_belongto_usertype);
				intent.putExtra("notDoLeftButtom", true);
				intent.putExtra("isFromPush", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The flow registered here uses the hosting activity's url, moduleid and scopeid,
				// not the tapped link's, and is added before the new activity starts.
				FlowManager.getInstance().addFlow(context, context.url, "", context.moduleid, context.scopeid, true, false, belongtouserid,
						f_weaver_belongto_usertype);
				context.startActivity(intent);
			}
		});
		// 添加视图 并设置宽高
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param url
	 * @param name
	 * @Description: 以文档生成view
	 * @param layout
	 */
	private void doWenDang(LinearLayout layout, final String name, final String url) {

		// Document links open WebViewActivity with the server address minus "/client.do" plus the
		// raw url; unlike attachment links, the url is not passed through transformUrl.
		TextView textView = (TextView) View.inflate(context, R.layout.wendang, null);
		textView.setText(" " + name);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + url);
				intent.putExtra("title", name);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", scopeid);
				intent.putExtra("notDoLeftButtom", true);
				context.startActivity(intent);
			}
		});
		// 添加视图 并设置宽高
		layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** 封装电子和拍照签字 */
	private void electrSign(View contentView, View parentView, ImageView remarkSign, ImageView electrImage, ImageView customSign, String remarkSignUrl,
			String electUrl, String customSignUrl) {
		// The group is shown when at least one of the three urls is non-empty, and each image is
		// then shown or hidden on its own. A shown image loads from the server address minus
		// "/client.do" plus its url, falls back to blog_photo_failure, and on tap opens the file
		// the loader caches for that url.
		if (!ActivityUtil.isNull(electUrl) || !ActivityUtil.isNull(remarkSignUrl) || !ActivityUtil.isNull(customSignUrl)) {
			parentView.setVisibility(View.VISIBLE);
			// 添加标记签字
			if (remarkSignUrl == null || "".equals(remarkSignUrl)) {
				remarkSign.setVisibility(View.GONE);
			} else {
				remarkSign.setVisibility(View.VISIBLE);
				String url = Constants.serverAdd.replace("/client.do", "") + remarkSignUrl;
				if (url != null && !"".equals(url)) {
					mImageLoader.DisplayImage(url, remarkSign, isSliding(), R.drawable.blog_photo_failure);
				}
				remarkSign.setOnClickListener(new OpenImageClickListener(context, mImageLoader.getFileCache().getSavePath(url)));
			}
			if (electUrl == null || "".equals(electUrl)) {
				electrImage.setVisibility(View.GONE);
			} else {
				electrImage.setVisibility(View.VISIBLE);
				String url = Constants.serverAdd.replace("/client.do", "") + electUrl;
				if (url != null && !"".equals(url)) {
					mImageLoader.DisplayImage(url, electrImage, isSliding(), R.drawable.blog_photo_failure);
				}
				// 电子签字点击看图
				electrImage.setOnClickListener(new OpenImageClickListener(context, mImageLoader.getFileCache().getSavePath(url)));
			}
			if (customSignUrl == null || "".equals(customSignUrl)) {
				customSign.setVisibility(View.GONE);
			} else {
				customSign.setVisibility(View.VISIBLE);
				String url = Constants.serverAdd.replace("/client.do", "") + customSignUrl;
				if (url != null && !"".equals(url)) {
					mImageLoader.DisplayImage(url, customSign, isSliding(), R.drawable.blog_photo_failure);
				}
				// 手绘印章点击看图
				customSign.setOnClickListener(new OpenImageClickListener(context, mImageLoader.getFileCache().getSavePath(url)));
			}
		} else {
			parentView.setVisibility(View.GONE);
			electrImage.setVisibility(View.GONE);
			remarkSign.setVisibility(View.GONE);
			customSign.setVisibility(View.GONE);
		}

	}

	/** 封装手写签名，图片缓存到本地文件 */
	private void handSign(View contentView, View parentView, ImageView imageView, String imageBase64, int position) {
		// The decoded signature is stored once per row position under "image" as png and reused.
		// If no path comes back, the method returns with the section visible but no image or click
		// handler bound.
		if (imageBase64 != null && !"".equals(imageBase64)) {
			try {
				parentView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				String path = null;
				if (localPath.containsKey(position))
					path = localPath.get(position);
				else {
					// A null name makes getPathFromBase64 pick a new unique id, so each new
					// position writes a new file.
					path = getPathFromBase64(imageBase64, "image", null, ".png");
					if (path == null || "".equals(path))
						return;
					localPath.put(position, path);
				}
				imageView.setOnClickListener(new OpenImageClickListener(context, path));
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + path, imageView, (ImageLoadingListener) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			parentView.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 封装录音的操作
	 */

	private void doSing(View contentView, String data, View parentView, final ImageView play, final ImageView voiceAnimImage, TextView tv, final int index) {
		// On bind, the recording is written once per position to "record" as mp3, and the duration
		// label is set. If the row has no player yet, a temporary player is prepared only to read
		// the duration.
		if (data != null && !"".equals(data)) {
			parentView.setVisibility(View.VISIBLE);
			// probe refers only to that temporary player, so the finally block releases it but
			// never a player stored in localPlay.
			MediaPlayer probe = null;
			try {
				String loacaPath = null;
				MediaPlayer mp = null;
				if (localMusic.containsKey(index))
					loacaPath = localMusic.get(index);
				else {
					loacaPath = getPathFromBase64(data, "record", null, ".mp3");
					if (loacaPath != null && !"".equals(loacaPath))
						localMusic.put(index, loacaPath);
				}
				if (localPlay.containsKey(index)) {
					mp = localPlay.get(index);
				} else {
					mp = probe = new MediaPlayer();
					mp.reset();
					mp.setDataSource(loacaPath);
					mp.prepare();
				}
				// The duration is in milliseconds and divided as an integer: 12500 shows 12".
				int musicTime = mp.getDuration();
				tv.setText(musicTime / 1000 + "\"");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (probe != null)
					probe.release();
			}

			// A tap pauses if the player is playing. Otherwise it starts the animation, prepares
			// the player on its first play only, starts it, and on completion marks the row
			// finished and restores the play icon. A finished player is started again without a
			// new prepare.
			parentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// voice_anim's background must be an AnimationDrawable, or this cast throws
					// before any playback.
					final AnimationDrawable anim = (AnimationDrawable) voiceAnimImage.getBackground();
					MediaPlayer mp = null;
					// The player is created on the first tap and kept in localPlay for later taps
					// and for callers of getLocalPlay.
					if (!localPlay.containsKey(index)) {
						mp = new MediaPlayer();
						localPlay.put(index, mp);
					}
					try {
						boolean isPlay = localPlay.get(index).isPlaying();
						if (isPlay) {
							localPlay.get(index).pause();
							localPause.put(index, true);
							anim.stop();
							play.setImageResource(R.drawable.play_new);
						} else {
							anim.start();
							play.setImageResource(R.drawable.pause_new);
							if (!localOver.containsKey(index)) {
								localPlay.get(index).setDataSource(localMusic.get(index));
								localPlay.get(index).prepare();
							}
							localPlay.get(index).start();
							localPause.put(index, false);
							localOver.put(index, false);
							localPlay.get(index).setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									localPause.put(index, false);
									localOver.put(index, true);
									anim.stop();
									play.setImageResource(R.drawable.play_new);
								}

							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			parentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Child views of one row, looked up once at inflation and kept in the row view's tag.
	 */
	class ViewHolder {
		View bottom_line;
		View signParent;
		View locationview;
		ImageView play;
		ImageView voice_anim;
		TextView voice_time;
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
		LinearLayout fujian_parent_image;
		LinearLayout fujian;
		View parentSing;
		View electParent;
		ImageView remarkSign;
		ImageView electImage;
		ImageView customSign;
		ImageView handSignImage;
		View childView;
		ImageView flag;
		TextView round_text;
	}

	/**
	 * Returns the recording path map itself, keyed by row position.
	 */
	public Map<Integer, String> getLoacaPath() {
		return localMusic;
	}

	/**
	 * Returns the live player map. A caller can pause or release players through it, and this
	 * adapter keeps using the same instances.
	 */
	public Map<Integer, MediaPlayer> getLocalPlay() {
		return localPlay;
	}

	public Map<Integer, Boolean> getLocalPause() {
		return localPause;
	}

	/**
	 * Writes base64 data to a file under Android/data/com.calvivik.view/<filePath>/ on external
	 * storage and returns its absolute path. If external storage is not mounted it shows a toast
	 * and returns null, and callers treat null or empty as nothing to show. Decoding and write
	 * errors go to the caller.
	 */
	private String getPathFromBase64(String data, String filePath, String name, String format) throws Exception {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "找不到存储设备", Toast.LENGTH_LONG).show();
			return null;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.calvivik.view/" + filePath + "/");
		if (!file.exists()) {
			file.mkdirs();
		}
		// Named data, such as attachment images, always maps to the same file. Unnamed data gets a
		// new unique id and so always a new file.
		String fileName = ActivityUtil.isNull(name) ? StringUtil.getUid() : name;
		File mp3 = new File(file, fileName + format);
		// An existing file longer than 100 bytes is returned without decoding; shorter ones are
		// overwritten.
		if (mp3.exists() && mp3.length() > 100) {
			return mp3.getAbsolutePath();
		}
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		if (data != null) {
			FileOutputStream fos = new FileOutputStream(mp3);
			fos.write(bytes);
			fos.close();
		}
		return mp3.getAbsolutePath();
	}
}

/*
 * Fills each row of a blog feed list with one post: a WebView of its body, the author's avatar,
 * name and duty, an image grid, a location list, a mood icon, a rating bar and a nested list of
 * discussions. getView binds a recycled ViewHolder and attaches listeners that open image, map,
 * profile, comment and download activities with extras built from the item's BlogInfo and the
 * shared moduleid and scopeid. Unread posts are marked read on first touch by a background request
 * whose progress is kept as a string tag on the unread ImageView. Results return to the UI thread
 * and are reported through UpdataUnReadNumListener.
 */
package com.calvivik.view.blog.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.DownLoadActivity;
import com.calvivik.view.ImagePagerActivity;
import com.calvivik.view.PickOrShowMapActvity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.blog.OthersBlogActivity;
import com.calvivik.view.blog.WriteCommentActivity;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.blog.listener.BlogTabsSelectListener;
import com.calvivik.view.blog.listener.UpdataUnReadNumListener;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ContentTypeToExtension;

import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class BlogDiscussMineAdapter extends SwipeBaseAdapter {
	private Context mContext;
	private List<BlogInfo> mDatas;
	/**
	 * Returning true after loadUrl keeps every link the user follows inside the same WebView
	 * instead of handing it to another app.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
	private MyWebViewDownLoadListener listenrer;
	private ImageLoader mImageLoader;
	private UpdataUnReadNumListener updataUnReadNumListener;
	private String moduleid, scopeid;
	private BlogTabsSelectListener blogTabsSelectListener;

	/**
	 * The list passed in is stored as is, so later calls to addAll append to that same list
	 * object.
	 */
	public BlogDiscussMineAdapter(Context mContext, String moduleid, String scopeid, List<BlogInfo> mDatas,
	        UpdataUnReadNumListener updata) {
		super();
		this.listenrer = new MyWebViewDownLoadListener();
		this.mContext = mContext;
		this.moduleid = moduleid;
		this.scopeid = scopeid;
		this.mDatas = mDatas;
		mImageLoader = ImageLoader.getInstance(mContext);
		this.updataUnReadNumListener = updata;
	}

	public void setBlogTabsSelectListener(BlogTabsSelectListener blogTabsSelectListener) {
		this.blogTabsSelectListener = blogTabsSelectListener;
	}

	@Override
	public void addAll(List datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<BlogInfo>();
		}
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mDatas == null) {
			return 0;
		} else {
			return mDatas.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mDatas == null) {
			return position;
		} else {
			return mDatas.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	private void setWebView(LinearLayout webView_layout, BlogInfo blogInfo, View no_net) {
		webView_layout.setVisibility(View.VISIBLE);
		no_net.setVisibility(View.GONE);
		final String serverAdd = Constants.serverAdd.replace("/client.do", "");
		String url = serverAdd + "/mobile/plugin/11/BlogViewContent.jsp?discussid=" + blogInfo.getId();
		if (webView_layout.getTag() == null || (webView_layout.getTag() != null && !url.equals(webView_layout.getTag().toString()))) {
			webView_layout.removeAllViews();
			WebView webView = new WebView(mContext);
			webView_layout.setTag(url);
			// These zero-height params are replaced by the MATCH_PARENT and WRAP_CONTENT params
			// given to addView below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			webView.setLayoutParams(params);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// Images that need the network are blocked in this WebView.
			webView.getSettings().setBlockNetworkImage(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.getSettings().setBuiltInZoomControls(false); // 不显示缩放按钮
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			webView.setWebViewClient(webViewClient);
			webView.setDownloadListener(listenrer);
			String htmlcodecontent = blogInfo.getHtmlContent();
			// The HTML body is preferred; the plain content is used only when the HTML is null or
			// empty.
			String content = TextUtils.isEmpty(htmlcodecontent) ? blogInfo.getContent() : htmlcodecontent;
			// The view URL is the base URL, so relative links in the post body resolve against the
			// server.
			webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
			webView_layout.addView(webView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// The view is inflated and its children are looked up once; recycled rows read them back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.blog_main_page_view_item, null);
			holder.webView_layout = (LinearLayout) view.findViewById(R.id.webview_layout);
			holder.no_net = (TextView) view.findViewById(R.id.no_net);
			holder.rlDivision = (RelativeLayout) view.findViewById(R.id.blog_main_page_view_item_rl_division);
			holder.tvDivision = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_division);
			holder.llHeadInfos = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_headInfos);
			holder.ivIcon = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_icon);
			holder.ivIsRead = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_unread);
			holder.ivMood = (ImageView) view.findViewById(R.id.blog_main_page_view_item_iv_mood);
			holder.tvName = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_name);
			holder.tvDuty = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_duty);
			holder.tvCreateDate = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_time);
			holder.tvContext = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_content);
			holder.rbExponent = (RatingBar) view.findViewById(R.id.blog_main_page_view_item_ratingBar);
			holder.tvDiscuss = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_discuss);
			holder.tvPrivateRating = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_private_rating);
			holder.lvDiscussListView = (ListView) view.findViewById(R.id.blog_main_page_view_item_lv_discussList);
			holder.llGridLayout = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_gridlayout);
			holder.llLocationLayout = (LinearLayout) view.findViewById(R.id.blog_main_page_view_item_ll_locationLayout);
			holder.tvMoreLocation = (TextView) view.findViewById(R.id.blog_main_page_view_item_tv_MoreLocation);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		final ViewHolder tempHolder = holder;
		final BlogInfo blogInfo = mDatas.get(position);
		setWebView(tempHolder.webView_layout, blogInfo, tempHolder.no_net);
		// 头像
		if (blogInfo.getImageUrl() != null) {
			// The avatar URL swaps "client" for "downloadpic" in the server address and asks for a
			// thumbnail; isSliding() is passed to the loader with it.
			String serverAdd = Constants.serverAdd.replace("client", "downloadpic");
			String headurl = serverAdd + "?url=" + blogInfo.getImageUrl() + "&thumbnail=1";
			mImageLoader.DisplayImage(headurl, tempHolder.ivIcon, isSliding());
		} else {
			tempHolder.ivIcon.setImageResource(R.drawable.widget_dface_loading);
		}
		// 名字、职务、时间
		String name = blogInfo.getName();
		name = (name == null ? "" : name);
		tempHolder.tvName.setText(name);
		String duty = blogInfo.getDuty();
		duty = (duty == null ? "" : duty);
		tempHolder.tvDuty.setText(duty);
		// 内容
		String content = blogInfo.getContent();
		// The date line is shown only when the post has text content; the date and time are joined
		// by two tabs.
		if (content == null || content.equals("")) {
			tempHolder.tvCreateDate.setVisibility(View.GONE);
			tempHolder.tvCreateDate.setText("");
		} else {
			tempHolder.tvCreateDate.setVisibility(View.VISIBLE);
			try {
				tempHolder.tvCreateDate.setText(blogInfo.getCreateDate() + "\t\t" + blogInfo.getCreateTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 图片列表
		String imageIds = blogInfo.getImageIds();
		if (imageIds != null && imageIds.length() > 0) {
			tempHolder.llGridLayout.setVisibility(View.VISIBLE);
			tempHolder.llGridLayout.removeAllViews();

			// Image ids arrive as one comma-separated string and each piece becomes one grid cell.
			String[] idlist = imageIds.split(",");
			final List<String> imageList = new ArrayList<String>();
			imageList.clear();
			for (String id : idlist) {
				imageList.add(id);
			}
			GridView gridView = null;
			// The grid has five columns and 70dp of height per row, so seven ids give two rows at
			// 140dp, while five or fewer get one row at 70dp.
			if (imageList.size() > 5) {
				gridView = createGridView(mContext, 2);
			} else {
				gridView = createGridView(mContext, 1);
			}
			tempHolder.llGridLayout.addView(gridView);
			BlogContentGridAdapter adapter = new BlogContentGridAdapter(mContext, imageList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// 转成ImageMessage
					ArrayList<ImageMessage> imageMessages = new ArrayList<ImageMessage>();
					// Every image of the post is passed, not just the tapped one, with the tapped
					// position as the start index so the pager can swipe through all of them.
					for (String imageId : imageList) {
						final String serverAdd = Constants.serverAdd.replace("/client.do", "/download.do");
						String imageUrl = serverAdd + "?fileid=" + imageId;

						ImageMessage message = new ImageMessage();
						message.setRemoteUri(Uri.parse(imageUrl));
						imageMessages.add(message);
					}
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putParcelableArrayListExtra("image_messages", imageMessages);
					intent.putExtra("image_index", pos);
					mContext.startActivity(intent);
				}

			});
		} else {
			tempHolder.llGridLayout.setVisibility(View.GONE);
		}
		// 地理位置
		ArrayList<BlogLocation> locations = blogInfo.getLocationList();
		if (locations == null || locations.size() == 0) {
			tempHolder.llLocationLayout.setVisibility(View.GONE);
			tempHolder.tvMoreLocation.setVisibility(View.GONE);
		} else {
			tempHolder.llLocationLayout.setVisibility(View.VISIBLE);
			tempHolder.llLocationLayout.removeAllViews();
			// Locations are added in reverse list order, so the last entry appears first; each
			// starts hidden until the count check below.
			for (int i = (locations.size() - 1); i >= 0; i--) {
				TextView txLocation = createLocationTextView(mContext);

				final String addr = locations.get(i).getLocationAddress();
				final String longitude = locations.get(i).getLongitude();
				final String latitude = locations.get(i).getLatitude();

				// Only the first five characters of the creation time are shown, so each
				// location's time must be at least five characters long.
				String time = locations.get(i).getCreateTime().substring(0, 5);
				// When no address text exists the label shows the coordinates as
				// [latitude,longitude] instead.
				if (addr == null || addr.equals("")) {
					txLocation.setText(time + "\t" + "[" + latitude + "," + longitude + "]");
				} else {
					txLocation.setText(time + "\t" + addr);
				}
				txLocation.setVisibility(View.GONE);
				txLocation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 在地图上显示位置
						Intent intent = new Intent(mContext, PickOrShowMapActvity.class);
						intent.putExtra("lat", NumberUtils.toDouble(latitude));
						intent.putExtra("lon", NumberUtils.toDouble(longitude));
						intent.putExtra("addr", addr + "");
						mContext.startActivity(intent);
					}
				});
				tempHolder.llLocationLayout.addView(txLocation);
			}

			final int childNumber = tempHolder.llLocationLayout.getChildCount();
			// Up to three locations are shown at once; with five, three are visible and the "more"
			// label is formatted with 2.
			if (childNumber < 4) {
				tempHolder.tvMoreLocation.setVisibility(View.GONE);
				for (int i = 0; i < childNumber; i++) {
					tempHolder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
				}
			} else {
				for (int i = 0; i < 3; i++) {
					tempHolder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
				}

				tempHolder.tvMoreLocation.setVisibility(View.VISIBLE);
				String str = mContext.getResources().getString(R.string.blog_more_location);
				str = String.format(str, (childNumber - 3));
				tempHolder.tvMoreLocation.setText(str);
				tempHolder.tvMoreLocation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the "more" label reveals all rows and hides the label itself.
						for (int i = 0; i < childNumber; i++) {
							tempHolder.llLocationLayout.getChildAt(i).setVisibility(View.VISIBLE);
							tempHolder.tvMoreLocation.setVisibility(View.GONE);
						}
					}
				});
			}

		}
		// 未读
		final ImageView imageView = tempHolder.ivIsRead;
		// Resetting the tag to "1" on every bind lets markUnreadRequest send a request for
		// whatever post this row now shows.
		imageView.setTag("1");
		// The flag is true when getIsNew() is "0"; in that case the unread marker is visible and a
		// touch listener is attached below.
		boolean isRead = blogInfo.getIsNew().equals("0");
		if (isRead) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}

		// 情绪因子
		String mood = blogInfo.getMood();
		// No mood and an empty mood both hide the icon; "2" picks one drawable and any other value
		// the other.
		if (mood == null) {
			tempHolder.ivMood.setVisibility(View.GONE);
		} else {
			tempHolder.ivMood.setVisibility(View.VISIBLE);
			if (mood.equals("")) {
				tempHolder.ivMood.setVisibility(View.GONE);
			} else if (mood.equals("2")) {
				tempHolder.ivMood.setImageResource(R.drawable.blog_bukaixin_hot1);
			} else {
				tempHolder.ivMood.setImageResource(R.drawable.blog_kaixin_hot);
			}
		}
		// 绩效指数
		try {
			// If the exponent text is not a number the exception is logged and the bar keeps
			// whatever rating it already had.
			float rating = Float.valueOf(blogInfo.getExponent());
			tempHolder.rbExponent.setRating(rating);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// 评论与私有评分
		List<DiscussInfo> discussInfos = blogInfo.getDiscussInfos();
		// 评论个数和私有评分个数
		int discussNum = 0;
		int ratingNum = 0;
		// A comment type of "0" counts as a comment and any other value as a private rating; types
		// 0, 0, 1 give two comments and one rating. A null list is walked as empty.
		for (DiscussInfo discussInfo : discussInfos != null ? discussInfos : new ArrayList<DiscussInfo>()) {
			String commentType = discussInfo.getCommentType();
			if (commentType.equals("0")) {
				discussNum++;
			} else {
				ratingNum++;
			}
		}
		// Labels show a count only when it is above zero; otherwise the plain label text is used.
		if (discussNum != 0) {
			String str = mContext.getResources().getString(R.string.blog_comments_has_num);
			str = String.format(str, discussNum);
			tempHolder.tvDiscuss.setText(str);
		} else {
			tempHolder.tvDiscuss.setText(mContext.getResources().getString(R.string.blog_comments));
		}

		if (ratingNum != 0) {
			String str = mContext.getResources().getString(R.string.blog_private_rating_has_num);
			str = String.format(str, ratingNum);
			tempHolder.tvPrivateRating.setText(str);
		} else {
			tempHolder.tvPrivateRating.setText(mContext.getResources().getString(R.string.blog_private_rating));
		}

		if (discussInfos != null && discussInfos.size() > 0) {
			tempHolder.lvDiscussListView.setVisibility(View.VISIBLE);
			// 900 is the same request code that startToWriteCommentActivity puts into its intent.
			BlogDiscussListAdapter adpter_new = new BlogDiscussListAdapter(mContext, moduleid, scopeid,
					discussInfos, blogInfo, 900);
			tempHolder.lvDiscussListView.setAdapter(adpter_new);
			// The nested ListView is sized to show every discussion row, since it sits inside
			// another list row.
			setListViewHeightBasedOnChildren(tempHolder.lvDiscussListView);

		} else {
			tempHolder.lvDiscussListView.setVisibility(View.GONE);
		}

		// 事件监听
		MyClickListener myClickListener = new MyClickListener(blogInfo);
		// 评论
		tempHolder.tvDiscuss.setOnClickListener(myClickListener);
		// 私有评分
		tempHolder.tvPrivateRating.setOnClickListener(myClickListener);

		// 标记已读
		if (isRead) {
			// 触摸 itemView 标记已读
			view.setOnTouchListener(new View.OnTouchListener() {
				// Returning false lets the touch continue to the row's normal click and scroll
				// handling.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					markUnreadRequest(position, blogInfo, imageView);
					return false;
				}
			});

		} else {
			// Clearing the listener keeps a recycled row from marking a post that is already read.
			view.setOnTouchListener(null);
		}
		// 头像和姓名
		tempHolder.llHeadInfos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				markUnreadRequest(position, blogInfo, imageView);
				// The signed-in user's own post switches to tab 1 through the listener, if one is
				// set; anyone else's opens their blog page.
				if (blogInfo.getUserId().equals(Constants.contactItem.id)) {
					// 自己的微博：切换标签页
					if (blogTabsSelectListener != null)
						blogTabsSelectListener.selectTabs(1);
				} else {
					Intent intent = new Intent(mContext, OthersBlogActivity.class);
					intent.putExtra("userName", blogInfo.getName());
					intent.putExtra("userId", blogInfo.getUserId());
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", scopeid);
					mContext.startActivity(intent);
				}
			}
		});
		return view;
	}

	/** 标记已读 */
	private void markUnreadRequest(final int position, final BlogInfo blogInfo, final ImageView imageView) {
		final String itemid = blogInfo.getId();
		final String userId = blogInfo.getUserId();
		String tag = (String) imageView.getTag();
		if (tag != null && tag.equals("1")) {
			imageView.setTag("2");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String status = EMobileHttpClientData.sendBlogItemHasReadRequest(
								Constants.contactItem.id, moduleid, scopeid, userId, itemid).getString("status");
						// The listener receives the status and position in both cases, so it can
						// update the unread count.
						if (status.equals("1")) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (updataUnReadNumListener != null) {
										updataUnReadNumListener.updata(status, position);
									}
									imageView.setTag("3");
								}
							});
						} else {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (updataUnReadNumListener != null) {
										updataUnReadNumListener.updata(status, position);
									}
									imageView.setTag("1");
								}
							});
						}

					} catch (Exception e) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setTag("3");
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Holds the row's child views, found once at inflation and read back from the row's tag on
	 * reuse.
	 */
	class ViewHolder {
		public RelativeLayout rlDivision;
		public TextView tvDivision;
		public LinearLayout llHeadInfos, llGridLayout, llLocationLayout;
		public ImageView ivIcon, ivIsRead, ivMood;
		public TextView tvName, tvDuty, tvCreateDate;
		public TextView tvContext, tvMoreLocation;
		public RatingBar rbExponent;
		public TextView tvDiscuss, tvPrivateRating;
		public ListView lvDiscussListView;
		public TextView no_net;
		public LinearLayout webView_layout;
	}

	/**
	 * 创建位置的TextView
	 */
	@SuppressLint("UseCompatLoadingForDrawables")
	private TextView createLocationTextView(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = DensityUtil.dip2px(context, 5);
		TextView textView = new TextView(context);
		textView.setLayoutParams(params);
		textView.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 3),
				DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 3));
		textView.setBackgroundResource(R.drawable.blog_location_bg);
		textView.setSingleLine();
		Drawable drawable = context.getResources().getDrawable(R.drawable.blog_loaction_ok);
		// The drawable needs bounds before setCompoundDrawables, which, unlike the
		// intrinsic-bounds variant, does not set them itself.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
		textView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(13);
		textView.setTextColor(context.getResources().getColor(R.color.blue));
		return textView;
	}

	/**
	 * 创建显示图片的GridView（每行5列）
	 */
	private GridView createGridView(Context context, int number) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, number * 70));
		GridView gridView = new GridView(context);
		gridView.setLayoutParams(params);
		gridView.setNumColumns(5);
		gridView.setHorizontalSpacing(DensityUtil.dip2px(context, 5));
		gridView.setVerticalSpacing(DensityUtil.dip2px(context, 10));
		gridView.setBackgroundColor(Color.WHITE);
		// A transparent selector hides the default press highlight on image cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return gridView;
	}

	/*
	 * 设定ListView的高度为所有子项高度与分隔符高度之和
	 */
	private void setListViewHeight(ListView listView) {
		// Sums the measured height of each row and adds a divider between each pair; three rows of
		// 60px with 2px dividers give 184px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports the height it wants.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 设置ListView的高度，与最后一个Item平齐
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Builds every row through the adapter to measure it, with the same sum as
		// setListViewHeight.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// getView calls this only when at least one discussion exists, so the divider count
		// getCount() - 1 is never negative there.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Each bound row gets its own instance holding that row's BlogInfo, and the clicked view's id
	 * picks the action.
	 */
	private class MyClickListener implements View.OnClickListener {
		private BlogInfo blogInfo;

		public MyClickListener(BlogInfo blogInfo) {
			this.blogInfo = blogInfo;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blog_main_page_view_item_iv_icon:
			case R.id.blog_main_page_view_item_ll_headInfos: // 头像和姓名
				if (blogInfo.getUserId().equals(Constants.contactItem.id)) { // 自己的微博：切换标签页
					if (blogTabsSelectListener != null)
						blogTabsSelectListener.selectTabs(1);
				} else {
					Intent intent = new Intent(mContext, OthersBlogActivity.class);
					intent.putExtra("userName", blogInfo.getName());
					intent.putExtra("userId", blogInfo.getUserId());
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", scopeid);
					mContext.startActivity(intent);
				}
				break;
			// Comments are written with comment type "0" and private ratings with "1", matching
			// how getView counts them.
			case R.id.blog_main_page_view_item_tv_discuss:
				String discussTitle = mContext.getResources().getString(R.string.blog_write_comments);
				startToWriteCommentActivity(discussTitle, "0");
				break;
			case R.id.blog_main_page_view_item_tv_private_rating:
				discussTitle = mContext.getResources().getString(R.string.blog_write_private_rating);
				startToWriteCommentActivity(discussTitle, "1");
				break;
			default:
				break;
			}
		}

		/**
		 * FLAG_ACTIVITY_CLEAR_TOP is set, and the whole BlogInfo goes along so the comment screen
		 * knows which post it belongs to.
		 */
		private void startToWriteCommentActivity(String title, String commentType) {
			Intent intent = new Intent(mContext, WriteCommentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("RequestCode", 900);
			intent.putExtra("TITLE", title);
			intent.putExtra("CommentType", commentType);
			intent.putExtra("BlogInfo", blogInfo);
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scopeid);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Downloads started inside a post's WebView are handed to DownLoadActivity with the URL, the
	 * MIME type and a file extension derived from that type.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Intent intent = new Intent(mContext, DownLoadActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", url);
			intent.putExtra("mimetype", mimetype);
			intent.putExtra("extension", ContentTypeToExtension.TranContentType(mimetype));
			mContext.startActivity(intent);
		}

	}

}

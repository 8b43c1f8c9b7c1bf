/*
 * Shows the feedback replies for one document in a paged pull-to-refresh list, and lets the user
 * praise the document or a reply, view attached images and open the reply screen. loadData fetches
 * one page of JSON on a background task, and its callback merges the page into the adapter's list.
 * In that list each top-level reply (replytype "0") is followed by its child replies. The fields
 * lastReplyid and hasNext carry the paging state between loads, and onRefresh resets the cursor to
 * "0". Reply screens return through onActivityResult, which splices rows into the same list, and
 * finish hands the document's praise state and reply count back to the caller.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Comment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.CommentFactory;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**公文反馈
 */
public class DocCommentNewActivity extends BaseActivity implements View.OnClickListener,RefreshableListView.OnRefreshListener {

	/**
	 * This list is handed to the adapter's constructor, so a row prepended here in
	 * onActivityResult appears in the adapter.
	 */
	private ArrayList<Comment> listDatas = new ArrayList<Comment>();
    private ListAdapter adapter;
	private PullRefreshAndBottomLoadListView list_view;
	/**
	 * Document id read from the launching intent. It goes into every server URL and every
	 * reply-screen intent.
	 */
	private String documentid;
	private PopupWindow pWindow;
	private AsyncTask<Void, Void, String> favorTask;
	/**
	 * Praise state of the document itself. It is toggled by a successful praiseClick with a null
	 * comment and returned to the caller in finish.
	 */
	private boolean isPraiseed;
	private ImageView praise;
	private boolean canreply;
	/**
	 * Reply count reported back by the feedback screen. It stays null until a result sets it, and
	 * finish returns it as it stands.
	 */
	private String replaydoccount;
	private boolean isToShare;
	/**
	 * Adapter index of the last tapped row. onActivityResult uses it to find the group of replies
	 * to replace.
	 */
	private int currentClicKPosition;
	/**
	 * Written on the worker thread of loadData from the isHave flag of the last top-level row in
	 * the page. It is read in the callback to enable or disable loading at the bottom.
	 */
	private boolean hasNext = false;

	/**
	 * Paging cursor holding the id of the last top-level reply loaded. "0" asks the server for the
	 * first page.
	 */
	private String lastReplyid = "0";
	private int pageSize = 5;
	private ImageLoader mImageLoader;
	/**
	 * Handle of the most recent load, kept so that finish can cancel it.
	 */
	private AsyncTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The image loader is fetched before any row is bound, because getView and showPicture
		// both use it.
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance(DocCommentNewActivity.this);
		setContentView(R.layout.work_center_list_content);
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.search_layout).setVisibility(View.GONE);
		list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
		list_view.setonRefreshListener(this);
		list_view.setOnLoadMoreListener(new PullRefreshAndBottomLoadListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				// Bottom paging continues from the current cursor without clearing the list and
				// without loading child replies.
				loadData(false,lastReplyid,false,0,null);
			}

		});

		documentid = getIntent().getStringExtra("documentid");
		isPraiseed = getIntent().getBooleanExtra("isPraiseed", false);
		canreply = getIntent().getBooleanExtra("canreply", false);

		View menu_layout = findViewById(R.id.menu_layout);
		menu_layout.setVisibility(View.VISIBLE);
		menu_layout.setOnClickListener(this);
		praise = (ImageView) findViewById(R.id.menu);

		// Only a document that allows replies gets the comment bar. Otherwise the praise icon is
		// hidden as well.
		if (canreply) {
			View bottom_layout = findViewById(R.id.bottom_layout);
			bottom_layout.setVisibility(View.VISIBLE);
			bottom_layout.setOnClickListener(this);
		} else {
			praise.setVisibility(View.GONE);
		}

        if (isPraiseed) {
        	praise.setImageResource(R.drawable.praised_white);
        } else {
        	praise.setImageResource(R.drawable.praise_white);
        }
		adapter = new ListAdapter(listDatas);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					// The list position is shifted down by one to index the adapter data. For
					// position 0 the index becomes -1, and the get throws into the catch below, so
					// nothing opens.
					currentClicKPosition = position - 1;
					Comment comment = (Comment) adapter.getDatas().get(currentClicKPosition);
					createPop(comment);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Bottom loading stays off until the first page reports hasNext. The two calls that follow
		// show the refresh header and fire onRefresh, which runs the first load.
		list_view.setHasNext(false);
		list_view.onRefreshStart();
		list_view.onRefresh();
	}
	
	private final int COMMENT_FEED_BACK_ID = 1000;// 评论反馈
	private final int DOCUMENT_FEED_BACK_ID = 1001;// 公文反馈
	/**
	 * Added to the reply-screen intents so the receiving activity gets read permission on any
	 * content URI they carry.
	 */
	private final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;

	@Override
	public void onRefresh() {
		// Resetting the cursor makes the refresh fetch the first page again.
		lastReplyid = "0";
		loadData(true,lastReplyid,false,0,null);
	}

	/**
	 * Serves three cases. A refresh has isRefresh true and cursor "0". A page append has both
	 * flags false. A child expansion has isChildLoadMore true, with childPositon as the adapter
	 * index of the row whose button was tapped and replymainid as that row's parent id. The
	 * lastReplyid parameter hides the field of the same name.
	 */
	private void loadData(boolean isRefresh, String lastReplyid, final boolean isChildLoadMore
			,final int childPositon, final String replymainid) {
		task = EMobileTask.doAsyncReturnAsyTask(DocCommentNewActivity.this, null,
				getString(R.string.being_processed_please_wait), new Callable<ArrayList<Comment>>() {

					@Override
					public ArrayList<Comment> call() throws Exception {
						EMobileHttpClient mClient = EMobileApplication.mClient;
						// "moreReply" asks for further replies under one parent. "reply" asks for
						// a page of the main list.
						String operation = isChildLoadMore?"moreReply":"reply";
						String request = Constants.serverAdd.replace("/client.do", "") +
								"/mobile/plugin/2/reply/getDocReplyJSONForData.jsp?operation=" + operation
								+ "&documentid=" + documentid + "&lastReplyid=" + lastReplyid
								+ "&pageSize=" + pageSize;
						if (isChildLoadMore) {
							request += "&replymainid=" + replymainid;
						}
						JSONArray array = mClient.getAndGetJsonArray(request);
						ArrayList<Comment> list = new ArrayList<Comment>();
						for(int i = 0;i<array.length();i++) {
							JSONObject json = array.getJSONObject(i);
							Comment comment = new Comment();
							comment.setReplyuserid(ActivityUtil.getDataFromJson(json,"ownerid"));
							comment.setId(ActivityUtil.getDataFromJson(json,"documentid"));
							comment.setHeaderUrl(ActivityUtil.getDataFromJson(json,"ownerurl"));
							comment.setName(ActivityUtil.getDataFromJson(json,"ownername"));
							String date1 = ActivityUtil.getDataFromJson(json,"doccreatedate");
							String date2 = ActivityUtil.getDataFromJson(json,"doccreatetime");
							comment.setDate(date1 + " " + date2);
							// The date and time fields are joined with a space, then reformatted
							// by CalUtil.transTimeStr.
							comment.setDate(CalUtil.transTimeStr(comment.getDate()));
							comment.setContent(ActivityUtil.getDataFromJson(json,"docsubject"));
							comment.setFavorite("true".equals(ActivityUtil.getDataFromJson(json,"isfavourite")));
							comment.setCanread("true".equals(ActivityUtil.getDataFromJson(json,"canread")));
							comment.setIsHave("true".equals(ActivityUtil.getDataFromJson(json,"isHave")));
							comment.setReplytype(ActivityUtil.getDataFromJson(json, "replytype"));
							comment.setRownername(ActivityUtil.getDataFromJson(json, "rownername"));
							comment.setReplymainid(ActivityUtil.getDataFromJson(json, "replymainid"));
							comment.setIsPraised("1".equals(ActivityUtil.getDataFromJson(json, "isPraise")));
							// When praiseInfo exists it overrides the isPraise flag read just
							// above, and the praise count becomes the number of entries in its
							// users array. If praiseInfo is missing, the exception is logged and
							// the count stays unset.
							try {
								JSONObject praiseInfo = json.getJSONObject("praiseInfo");
								comment.setIsPraised("1".equals(ActivityUtil.getDataFromJson(praiseInfo, "isPraise")));
								comment.setPraiseCount(praiseInfo.getJSONArray("users").length());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								JSONArray imgsJsonArray = json.getJSONArray("aboutImgs");
								if (imgsJsonArray != null && imgsJsonArray.length() > 0) {
									comment.setFileIds(new String[imgsJsonArray.length()]);
									for (int j = 0; j < imgsJsonArray.length(); j++) {
										try {
											// Each entry in aboutImgs is an object whose first key
											// is taken as the file id. An entry that fails leaves
											// a null slot in the array.
											String fileId = "" + imgsJsonArray.getJSONObject(j).keys().next().toString();
											comment.getFileIds()[j] = fileId;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The field is written on purpose, not the parameter. After the loop,
							// the field cursor and hasNext reflect the last top-level row in the
							// page; for example, a page ending with top-level ids 12 and then 9
							// leaves the cursor at "9".
							if ("0".equals(comment.getReplytype())) {
								DocCommentNewActivity.this.lastReplyid = comment.getId();
								hasNext = comment.getIsHave();
							}

							list.add(comment);
						}
						return list;
					}

				}, new Callback<ArrayList<Comment>>() {
					@Override
					public void onCallback(ArrayList<Comment> result) {
						
						// A child load clears the list's loading flag, turns off the tapped row's
						// isHave so its button hides, and inserts the new replies directly after
						// that row.
						if (isChildLoadMore) {
							list_view.isLoading = false;
							if (adapter != null && adapter.getDatas() != null) {
								((Comment) adapter.getDatas().get(childPositon)).setIsHave(false);
								adapter.getDatas().addAll(childPositon + 1, result);
								adapter.notifyDataSetChanged();
							}
						} else {
							// The page case enables or disables bottom loading from hasNext, which
							// the worker has just set.
							list_view.setHasNext(hasNext);
							if (isRefresh) {
								if (adapter.getDatas() != null) {
									adapter.getDatas().clear();
								}
								// After the first refresh the refresh listener is removed, so
								// later pulls no longer reach onRefresh.
								list_view.setonRefreshListener(null);
							}
							adapter.addAll(result);
							list_view.onRefreshComplete();
						}
					}

				}, new Callback<Exception>() {

					@Override
					public void onCallback(Exception result) {
						// On failure only the refresh header is closed, and the list data is left
						// as it was.
						list_view.onRefreshComplete();
					}
				});
	}
	

	/**
	 * Binds top-level and child replies to one shared row layout. It switches between the layout's
	 * two sections by replytype.
	 */
	class ListAdapter extends SwipeBaseAdapter {

		public ListAdapter(List datas) {
			this.datas = datas;
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			// Standard holder reuse. Views are looked up once per inflated row and kept in the
			// tag.
			Comment comment = (Comment) datas.get(position);
			if (convertView == null) {
				convertView = View.inflate(DocCommentNewActivity.this, R.layout.comment_top_view_new, null);
				holder = new Holder1();
				holder.topView = convertView.findViewById(R.id.topView);
				holder.childView = convertView.findViewById(R.id.childView);
				holder.userinfo_icon = (ImageView) convertView
						.findViewById(R.id.userinfo_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.parse_text = (TextView) convertView.findViewById(R.id.parse_text);
				holder.line = convertView.findViewById(R.id.line);
				holder.image_grid_layout = (LinearLayout) convertView.findViewById(R.id.image_grid_layout);

				holder.name2 =  (TextView) convertView.findViewById(R.id.name2);
				holder.time2 =  (TextView) convertView.findViewById(R.id.time2);
				holder.content2 =  (TextView) convertView.findViewById(R.id.comment_content);
				holder.parse_text2 =  (TextView) convertView.findViewById(R.id.parse_text2);
				holder.feed_layout =  convertView.findViewById(R.id.feed_layout);
				holder.image_grid_layout2 = (LinearLayout) convertView.findViewById(R.id.image_grid_layout2);
				holder.load_more_child = (TextView) convertView.findViewById(R.id.load_more_child);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// The position is stored on the load-more button so that onClick can find the row it
			// belongs to.
			holder.load_more_child.setTag(position);
			if ("0".equals(comment.getReplytype())) {
				holder.topView.setVisibility(View.VISIBLE);
				holder.childView.setVisibility(View.GONE);
				holder.load_more_child.setVisibility(View.GONE);
				holder.load_more_child.setOnClickListener(null);
				// The divider above a top-level reply is hidden only for the very first row.
				if (position== 0) {
					holder.line.setVisibility(View.GONE);
				} else {
					holder.line.setVisibility(View.VISIBLE);
				}
				//点赞
				holder.parse_text.setVisibility(View.VISIBLE);
				Drawable drawable1;
				if (comment.getIsPraised()) {
					drawable1 = getResources().getDrawable(
							R.drawable.parse_qing_ed);
				} else {
					drawable1 = getResources().getDrawable(
							R.drawable.parse_qing);
				}
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
				// to its minimum size first or the icon would not show.
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				holder.parse_text.setCompoundDrawables(drawable1, null ,
						null,  null);
				holder.parse_text.setText(comment.getPraiseCount() + "");
				// The Comment itself is put on the praise view so that onClick can update that
				// row's count and state.
				holder.parse_text.setTag(comment);
				holder.parse_text.setOnClickListener(DocCommentNewActivity.this);
				// name
				holder.name.setText(comment.getName());

				// date
				holder.time.setText(comment.getDate());

				// content
				holder.content.setText(comment.getContent());

				// The avatar URL is built from the server address by replacing "client" with
				// "downloadpic", and it asks for a thumbnail.
				String url = Constants.serverAdd.replace("client", "downloadpic")+"?url="+comment.getHeaderUrl()+"&thumbnail=1";
				mImageLoader.DisplayImage(url,  holder.userinfo_icon, false);
				
				showPicture(comment,holder.image_grid_layout);
			} else {// 子回复
				// The load-more button appears on a child row only when the server flagged more
				// replies for it. While a fetch is running, the button shows the refreshing label.
				if (comment.getIsHave()) {
					holder.load_more_child.setVisibility(View.VISIBLE);
					holder.load_more_child.setOnClickListener(DocCommentNewActivity.this);
					if (comment.getLoading()) {
						holder.load_more_child.setText(R.string.pull_to_refresh_refreshing_label);
					} else {
						holder.load_more_child.setText(R.string.click_to_load_all);
					}
				} else {
					holder.load_more_child.setVisibility(View.GONE);
					holder.load_more_child.setOnClickListener(null);
				}
				holder.topView.setVisibility(View.GONE);
				holder.childView.setVisibility(View.VISIBLE);
				//点赞
				holder.parse_text2.setVisibility(View.VISIBLE);
				Drawable drawable1;
				if (comment.getIsPraised()) {
					drawable1 = getResources().getDrawable(
							R.drawable.parse_qing_ed);
				} else {
					drawable1 = getResources().getDrawable(
							R.drawable.parse_qing);
				}
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				holder.parse_text2.setCompoundDrawables(drawable1, null ,
						null,  null);
				holder.parse_text2.setText(comment.getPraiseCount() + "");
				holder.parse_text2.setTag(comment);
				holder.parse_text2.setOnClickListener(DocCommentNewActivity.this);
				// 子回复
				boolean top = true;
				// A child row gets the background with a top edge unless the row above is also a
				// "1" reply. For types 0,1,1, row 1 gets the top edge and row 2 does not.
				if (position - 1 >= 0 && position - 1 < datas.size()) {
					top = "1".equals(((Comment) datas.get(position - 1)).getReplytype()) ? false : true;
				}
				if (top) {
					holder.feed_layout.setBackgroundResource(R.drawable.comment_layout_bg);
				} else {
					holder.feed_layout.setBackgroundResource(R.drawable.comment_layout_bg_notop);
				}
				// The text has the form name, space, label, space, name of the person replied to.
				// The spans below split it at the first and last spaces.
				String text = comment.getName() + " " + getString(R.string.doc_feedback_text)
						+ " " + comment.getRownername();

				// 设置高亮字体内容
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.qing3));
				ForegroundColorSpan grey9Span = new ForegroundColorSpan(getResources().getColor(R.color.grey9));
				ForegroundColorSpan blue1Span = new ForegroundColorSpan(getResources().getColor(R.color.qing3));
				SpannableStringBuilder ss = new SpannableStringBuilder(text);
				// With name "Li", a two-character label and reply target "Wang", the text is 10
				// characters long with spaces at 2 and 5. That gives blue 0–2, grey 2–5 and blue
				// 5–10. A name containing a space would move these split points.
				ss.setSpan(blueSpan, 0, text.indexOf(" "),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(grey9Span, text.indexOf(" "),
						text.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(blue1Span, text.lastIndexOf(" "),
						text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.name2.setText(ss);

				// date
				holder.time2.setText(comment.getDate());

				// content
				holder.content2.setText(comment.getContent());

				showPicture(comment,holder.image_grid_layout2);
			}
			return convertView;
		}


	}

	/**
	 * Rebuilds a grid of thumbnails, three per row, inside the given layout. The layout is cleared
	 * first, because recycled rows still hold the previous comment's images.
	 */
	private void showPicture(final Comment comment, LinearLayout grid_image_layout) {
		try {
			grid_image_layout.removeAllViews();
			if (comment != null && comment.getFileIds() != null && comment.getFileIds().length > 0) {
				grid_image_layout.setVisibility(View.VISIBLE);
				// The row count is the ceiling of ids divided by three. For example, 4 ids give
				// 4/3 = 1 plus 1 for the remainder, which is 2 rows.
				int row = comment.getFileIds().length / 3;
				if (comment.getFileIds().length % 3 != 0) {
					row += 1;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						getResources().getDimensionPixelSize(R.dimen.map_grid_image_height));
				params.setMargins(0, 0, 0, 0);
				for (int i = 0; i < row; i++) {
					LinearLayout rowLayout = (LinearLayout) View.inflate(DocCommentNewActivity.this, R.layout.map_grid_item, null);
					// The cell index runs row-major. Cells past the last id are set INVISIBLE, not
					// GONE, so a partial row keeps its column widths.
					for (int j = 0; j < rowLayout.getChildCount(); j++){
						ImageView imageView = (ImageView) rowLayout.getChildAt(j);
						final int index = i * 3 + j;
						if (index < comment.getFileIds().length) {
							final String fileId = comment.getFileIds()[index];
							imageView.setVisibility(View.VISIBLE);
							String url = Constants.serverAdd.replace("client", "downloadpic") + "?thumbnail=1&fileid=" + fileId;
							// The adapter's sliding state is passed to the loader, together with a
							// fallback image for failed loads.
							mImageLoader.DisplayImage(url, imageView, adapter.isSliding(), R.drawable.blog_photo_failure);

							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A tap builds the full-size list of all the comment's images
									// with the session key appended, then opens the pager at the
									// tapped cell's index.
									EMobileTask.doAsync(DocCommentNewActivity.this, null, getString(R.string.loading),
											new Callable<ArrayList<ImageMessage>>() {
												@Override
												public ArrayList<ImageMessage> call() throws Exception {
													ArrayList<ImageMessage> imageMessages = new ArrayList<ImageMessage>();
													for (int i = 0; i < comment.getFileIds().length; i++) {
														ImageMessage imageMessage = new ImageMessage();
														imageMessage.setRemoteUri(Uri.parse(Constants.serverAdd.replace("client", "downloadpic")
																+ "?thumbnail=1&fileid=" + comment.getFileIds()[i] + "&sessionkey=" + Constants.sessionKey));
														imageMessages.add(imageMessage);
													}
													return imageMessages;
												}
											}, new Callback<ArrayList<ImageMessage>>() {
												@Override
												public void onCallback(ArrayList<ImageMessage> result) {
													Intent intent = new Intent(DocCommentNewActivity.this, ImagePagerActivity.class);
													intent.putParcelableArrayListExtra("image_messages", result);
													intent.putExtra("image_index", index);
													startActivity(intent);
												}
											}, new Callback<Exception>() {
												@Override
												public void onCallback(Exception result) {
												}
											}, false, true);
								}
							});
						} else {
							imageView.setVisibility(View.INVISIBLE);
						}
					}
					grid_image_layout.addView(rowLayout, params);
				}
			} else {
				grid_image_layout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the row's views. Fields ending in 2 belong to the child-reply section, and the others
	 * belong to the top-level section.
	 */
	class Holder1 {
		View topView;
		View childView;
		ImageView userinfo_icon;
		TextView name;
		TextView time;
		TextView content;
		TextView parse_text;
		View line;
		LinearLayout image_grid_layout;

		TextView name2;
		TextView time2;
		TextView content2;
		TextView parse_text2;
		View feed_layout;
		LinearLayout image_grid_layout2;
		TextView load_more_child;
	}

	

	@Override
	public void finish() {
		// Any load still running is cancelled, so its callback does not touch a closing activity.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		Intent intent = new Intent();
		// The caller receives the latest reply count and the document's praise state, and always
		// gets RESULT_OK.
		intent.putExtra("replaydoccount", replaydoccount);
		intent.putExtra("isPraiseed", isPraiseed);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the reply screen, launched with COMMENT_FEED_BACK_ID, are handled. A
		// replyNode result replaces a group of replies with the list held by CommentFactory. Any
		// other result adds one new comment.
		if (resultCode == RESULT_OK && requestCode == COMMENT_FEED_BACK_ID && data !=null) {
			try {
				if (adapter != null && adapter.getDatas() != null) {
					if (data.getBooleanExtra("replyNode",false)) {
						Comment comment = (Comment) adapter.getDatas().get(currentClicKPosition);
						if (!"0".equals(comment.getReplytype())) {//子回复
							//移除子回复
							int start = 0;
							int end = adapter.getDatas().size() - 1;
							// The scan walks back to the nearest top-level row and starts just
							// after it. If no top-level row is found, start stays 0.
							for (int j = currentClicKPosition - 1; j >= 0; j--) {
								Comment pre = (Comment) adapter.getDatas().get(j);
								if ("0".equals(pre.getReplytype())) {
									start = j + 1;
									break;
								}
							}
							// The scan walks forward to the next top-level row and ends just
							// before it. If there is none, end stays at the last index. For rows
							// [T, c, c, T] with index 2 tapped, start is 1 and end is 2.
							for (int j = currentClicKPosition + 1; j < adapter.getDatas().size(); j++) {
								Comment post = (Comment) adapter.getDatas().get(j);
								if ("0".equals(post.getReplytype())) {
									end = j - 1;
									break;
								}
							}
							ArrayList<Comment> removeList = new ArrayList<Comment>();
							// Removing at start end−start+1 times deletes the whole child run,
							// because each removal shifts the next row into start.
							for (int j = start; j <= end; j++) {
								adapter.getDatas().remove(start);
							}
							adapter.getDatas().addAll(start, CommentFactory.getInstance().getData());
							adapter.notifyDataSetChanged();
							replaydoccount = data.getStringExtra("replaydoccount");
						} else {
							// For a clicked top-level row, its existing children are removed and the
							// returned replies are inserted right after it.
							while (currentClicKPosition + 1 < adapter.getDatas().size()
									&& !"0".equals(((Comment) adapter.getDatas().get(currentClicKPosition + 1)).getReplytype())) {
								adapter.getDatas().remove(currentClicKPosition + 1);
							}
							adapter.getDatas().addAll(currentClicKPosition + 1, CommentFactory.getInstance().getData());
							adapter.notifyDataSetChanged();
						}
					} else {
						Comment comment = (Comment) data.getSerializableExtra("comment");
						if (comment != null) {
							// The new comment is placed at the top of the list.
							listDatas.add(0, comment);
							adapter.notifyDataSetChanged();
						}
						replaydoccount = data.getStringExtra("replaydoccount");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout://点赞
			//点赞
			praiseClick(null, isPraiseed, documentid, "0");
			break;
			case R.id.first_image:
			case R.id.second_image:
			case R.id.third_image:
				try {
					if (v.getTag() != null) {
						// The tag holds a key in the image cache, and the saved file for that key
						// is opened.
						ActivityUtil.openPicture(this, mImageLoader.getFileCache().getSavePath(v.getTag().toString()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.top_back:
				finish();
				break;
			case R.id.bottom_layout://评论
				Intent i = new Intent(DocCommentNewActivity.this,
						DocFeedBackActivity.class);
				i.putExtra("isNewListFeedBack", true);
				i.putExtra("id", documentid);
				i.putExtra("documentid", documentid);
				i.addFlags(flags);
				// The reply screen opens for a new comment on the document, and its result comes
				// back in onActivityResult.
				startActivityForResult(i, COMMENT_FEED_BACK_ID);
				break;
			case R.id.load_more_child://加载子回复
				if (v.getTag() != null && adapter != null) {
					if (adapter != null && adapter.getDatas() != null) {
						// The tag is the adapter position set in getView. A tag that does not
						// parse falls back to 0, and an index out of range is ignored.
						int childPosition = NumberUtils.toInt(v.getTag().toString(), 0);
						if (childPosition < adapter.getDatas().size()) {
							Comment comment = (Comment) adapter.getDatas().get(childPosition);
							comment.setLoading(true);
							list_view.isLoading = true;
							adapter.notifyDataSetChanged();
							// The tapped reply's id is used as the cursor, so the server continues
							// after that reply within its parent thread.
							loadData(false, comment.getId(), true, childPosition, comment.getReplymainid());
						}
					}
				}
				break;
			case R.id.parse_text://点赞
			case R.id.parse_text2://点赞--子回复
				if (v.getTag() != null && v.getTag() instanceof Comment) {
					Comment comment = (Comment) v.getTag();
					// Reply praises send the comment's own id with replytype "1", whichever
					// section was tapped.
					praiseClick(comment, comment.getIsPraised(), comment.getId(), "1");
				}
				break;
			default:
				break;
			}
		}

	/**
	 * 点赞,取消点赞
	 * @param comment 评论，为null时对公文点赞
	 * @param isPraised 当前点赞状态
	 * @param replytype 0 docreply; 1 doreplyreply
	 */
	private void praiseClick(final Comment comment, final boolean isPraised, final String replyid, final String replytype) {
		EMobileTask.doAsync(this,null,getString(R.string.doc_net_request),new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The operation is the reverse of the current state, so a praised item is
				// unpraised. The server must answer with result "success".
				String operation = isPraised?"unpraise":"praise";
				String url = Constants.serverAdd.replace("/client.do","")+"/mobile/plugin/2/reply/operDocReplyJSON.jsp?operation="
						+ operation + "&replyid=" + replyid + "&replytype=" + replytype + "&documentid=" + documentid;
				JSONObject json= EMobileApplication.mClient.getAndGetJson(url);
				if ("success".equals(ActivityUtil.getDataFromJson(json,"result"))) {
					return true;
				}
				return false;
			}
		},new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				if (result) {
					if (comment != null) {
						// Local state changes only after the server succeeds. For example, a
						// praised reply with count 3 becomes unpraised with count 2.
						if (isPraised) {
							comment.setPraiseCount(comment.getPraiseCount() - 1);
						} else {
							comment.setPraiseCount(comment.getPraiseCount() + 1);
						}
						comment.setIsPraised(!isPraised);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						// A null comment means the document was praised, so the activity flag and
						// the header icon are toggled instead.
						isPraiseed = !isPraiseed;
						if (isPraiseed) {
							praise.setImageResource(R.drawable.praised_white);
						} else {
							praise.setImageResource(R.drawable.praise_white);
						}
					}
				} else {
					// A failed answer shows a toast and leaves the state unchanged. An exception
					// is dropped silently by the empty callback.
					ActivityUtil.DisplayToast(DocCommentNewActivity.this, getString(R.string.flow_failed));
				}
			}
		},new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {

			}
		}, false, true);
	}


	/**
	 * 评论
     */
	private void createPop(Comment val) {
		// Opens the reply screen for the tapped comment, passing the current paging cursor. Its
		// result is handled in onActivityResult, where the list is spliced at
		// currentClicKPosition.
		Intent j = new Intent(DocCommentNewActivity.this,
				DocFeedBackActivity.class);
		j.putExtra("isNewListFeedBack", true);
		j.putExtra("lastReplyid", lastReplyid);
		j.putExtra("comment", val);
		j.putExtra("id", val.getId());
		j.putExtra("documentid", documentid);
		// setFlags replaces any flags already on the intent rather than adding to them.
		j.setFlags(flags);
		startActivityForResult(j, COMMENT_FEED_BACK_ID);
	
	}

}

/*
 * Shows the reply tree of one document and lets the user reply, share or favorite any entry.
 * onCreate starts LoadThread, which fetches a JSON array and builds a Comment tree with
 * addChildComment. Its onPostExecute stores the root in rootComent and renders it through
 * initView, createTopView and createChildView; below level six, greaterThan5Level lays entries out
 * flat instead of nesting them. Tapping an entry opens createPop, whose actions start
 * ShareActivity, favorite or DocFeedBackActivity. Replies returned to onActivityResult are placed
 * into the view found by the comment-id tag that the render methods set.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Comment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocCommentActivity extends BaseActivity implements OnClickListener {
	private LinearLayout mainLayout;
	/**
	 * Only one favorite request runs at a time: favorite cancels the previous task before it
	 * starts a new one.
	 */
	private AsyncTask<Void, Void, String> favorTask;
	/**
	 * Null until LoadThread finishes. The bottom bar's click listener, which reads it, is only
	 * attached after this field is set.
	 */
	private Comment rootComent;
	private String documentid;
	private ViewSwitcher mSwitcher;
	private LoadThread loadThread;
	/**
	 * Holds the most recent popup. The popup's button listener dismisses whatever this field
	 * refers to at click time.
	 */
	private PopupWindow pWindow;
	private ImageLoader mImageLoader;
	private boolean isToShare;
	/**
	 * Set from the tapped comment just before ShareActivity is started.
	 */
	private String sharedDocumentid, sharedDocTitle;
	/**
	 * Filled from a document-level reply result and handed back to the caller when the back button
	 * is pressed; it stays 0 and null if no such reply arrived.
	 */
	private int replayNum;
	private AsyncTask<Void, Void, Object> shareTask;
	/**
	 * Added to both DocFeedBackActivity intents.
	 */
	private final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
	/**
	 * The two request codes tell onActivityResult whether a reply went to a comment or to the
	 * document itself.
	 */
	private final int COMMENT_FEED_BACK_ID = 1000;
	private final int DOCUMENT_FEED_BACK_ID = 1001;
	String replaydoccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_feedback_layout);
		// The id is used only inside LoadThread's request URL.
		documentid = getIntent().getStringExtra("documentid");
		findViewById(R.id.back).setOnClickListener(this);
		mainLayout = (LinearLayout) findViewById(R.id.content);
		mSwitcher = (ViewSwitcher) findViewById(R.id.feeback_list_switcher);
		mImageLoader = ImageLoader.getInstance(DocCommentActivity.this);
		// Started last because onPostExecute uses mainLayout and mSwitcher, which must already be
		// found.
		loadThread = new LoadThread();
		loadThread.execute();
	}

	// 用递归的方法处理数据的结构
	private void addChildComment(Comment parentComment, JSONArray array) {
		// Elements that fail to parse as objects are skipped. Flags count as true only for the
		// exact string "true", so a missing or other value gives false.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = null;
			try {
				json = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				continue;
			}
			Comment comment = new Comment();
			comment.setId(com.calvivik.view.util.JSonUtil.getString(json,
					"documentid"));
			comment.setFavorite("true".equals(com.calvivik.view.util.JSonUtil
					.getString(json, "isfavourite")));
			comment.setCanread("true".equals(com.calvivik.view.util.JSonUtil
					.getString(json, "canread")));
			comment.setCanreply("true".equals(com.calvivik.view.util.JSonUtil
					.getString(json, "canreply")));
			comment.setHeaderUrl(com.calvivik.view.util.JSonUtil.getString(json,
					"ownerurl"));
			comment.setName(com.calvivik.view.util.JSonUtil.getString(json,
					"ownername"));
			// The displayed date is the date and time fields joined by one space.
			comment.setDate(com.calvivik.view.util.JSonUtil.getString(json,
					"doccreatedate")
					+ " "
					+ com.calvivik.view.util.JSonUtil.getString(json,
							"doccreatetime"));
			// The parent link is what lets onActivityResult climb the tree and lets deep entries
			// show "@parent name".
			comment.setParent(parentComment);
			comment.setContent(com.calvivik.view.util.JSonUtil.getString(json,
					"docsubject"));
			parentComment.add(comment);
			// 得到所有子节点
			JSONArray childs = com.calvivik.view.util.JSonUtil.getJSONArray(
					json, "children");
			// Recursion depth follows the JSON nesting, one call per level of "children".
			if (childs != null && childs.length() > 0) {
				addChildComment(comment, childs);
			}
		}
	}

	private void initView() {
		// Each first-level reply is appended in order. Only the last one gets isLast true, so its
		// separator runs full width while the others are indented.
		if (rootComent.getChildren() != null) {
			for (int i = 0; i < rootComent.getChildren().size(); i++) {
				Comment comment = rootComent.getChildren().get(i);
				createTopView(comment,
						i == rootComent.getChildren().size() - 1 ? true : false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled replies, or any result other than RESULT_OK, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == COMMENT_FEED_BACK_ID) {
				// The returned comment is the new reply; its parent is the comment that was
				// answered.
				Comment replied = (Comment) data.getSerializableExtra("comment");//被回复
				Comment root = replied.getParent();
				// Climbs until the ancestor is at level six or shallower. Example: a parent at
				// level 8 walks up twice to its level-6 ancestor, whose child container holds
				// every deeper entry flat.
				while(root.getLevel() > 6) {
					root = root.getParent();
				}
				LinearLayout aLayout = (LinearLayout) mainLayout
						.findViewWithTag(root.getId());//父节点
				if(root.getLevel() < 6) {
					if (replied != null && aLayout != null) {
						// Insert is true so a freshly added view is never collapsed behind an
						// expand toggle. Level 0 selects the larger first-level padding.
						createChildView(replied, aLayout, root.getLevel() == 0 ? true : false, true);
						// Opens a branch that was collapsed at load time so the new reply is
						// visible.
						View expandView = mainLayout.findViewWithTag(root.getId() + "expand");
						if(expandView != null) {
							expandView.setVisibility(View.GONE);
						}
						aLayout.setVisibility(View.VISIBLE);
					}
				} else {//大于第五级的数据
					// At level six the reply is appended flat, with its divider, to the end of
					// that ancestor's container.
					greaterThan5Level(replied, aLayout);
				}
				
			} else if (requestCode == DOCUMENT_FEED_BACK_ID) {
				Comment replied = (Comment) data.getSerializableExtra("comment");
				// The new top-level entry is marked last only when the list is still empty.
				// Position 0 still appends it at the end; see the placement rule in createTopView.
				createTopView(replied, mainLayout.getChildCount() > 0 ? false : true,
						0);
				// Defaults to 0 when the extra is absent.
				replayNum = data.getIntExtra("replayNum", 0);
				replaydoccount = data.getStringExtra("replaydoccount");
			}
		}
	}

	/**
	 * 加载文档的评论树，取第一个有效节点作为根
	 * */
	class LoadThread extends AsyncTask<Void, Void, Comment> {
		@Override
		protected Comment doInBackground(Void... params) {
			// The endpoint is the server address with "/client.do" removed, plus the plugin path
			// and the document id.
			String strUrl = Constants.serverAdd.replace("/client.do", "")
					+ "/mobile/plugin/2/getDocReplyJSON.jsp?documentid="
					+ documentid;
			JSONArray array = null;
			try {
				array = EMobileHttpClient.getInstance(
						DocCommentActivity.this).getAndGetJsonArray(strUrl);
			} catch (Exception e) {
				// doInBackground runs off the main thread, so the toast is posted to the UI
				// thread. The array stays null, the task returns null and the activity closes.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();

			}
			if (null != array && array.length() > 0) {

				// Only the first element that parses becomes the root; any later elements are
				// ignored. The root's parent is never set.
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = null;
					try {
						json = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (json != null) {
						Comment root = new Comment();
						root.setId(com.calvivik.view.util.JSonUtil.getString(
								json, "documentid"));
						root.setFavorite("true"
								.equals(com.calvivik.view.util.JSonUtil
										.getString(json, "isfavourite")));
						root.setCanread("true"
								.equals(com.calvivik.view.util.JSonUtil
										.getString(json, "canread")));
						root.setCanreply("true"
								.equals(com.calvivik.view.util.JSonUtil
										.getString(json, "canreply")));
						root.setHeaderUrl(com.calvivik.view.util.JSonUtil
								.getString(json, "ownerurl"));
						root.setName(com.calvivik.view.util.JSonUtil.getString(
								json, "ownername"));
						root.setDate(com.calvivik.view.util.JSonUtil.getString(
								json, "doccreatedate")
								+ " "
								+ com.calvivik.view.util.JSonUtil.getString(
										json, "doccreatetime"));
						root.setContent(com.calvivik.view.util.JSonUtil
								.getString(json, "docsubject"));
						// 得到所有子节点
						JSONArray childs = com.calvivik.view.util.JSonUtil
								.getJSONArray(json, "children");
						if (childs != null && childs.length() > 0) {
							addChildComment(root, childs);
						}
						return root;
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Comment root) {
			super.onPostExecute(root);
			// A failed request, or an empty or unparseable array, closes the screen.
			if (root == null) {
				finish();
			} else {
				rootComent = root;
				// The bottom reply bar is shown and wired to onClick only when the root may be
				// replied to.
				if (!rootComent.isCanreply()) {
					findViewById(R.id.bottom_layout).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.bottom_layout)
							.setOnClickListener(DocCommentActivity.this);
				}
				initView();
				// The switcher advances to its next child only after the whole tree has been
				// added.
				mSwitcher.showNext();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending tasks are cancelled so their onPostExecute, which touches views, does not run
		// after destruction.
		if (favorTask != null) {
			favorTask.cancel(true);
			favorTask = null;
		}
		if (shareTask != null) {
			shareTask.cancel(true);
			shareTask = null;
		}
		if (loadThread != null) {
			loadThread.cancel(true);
			loadThread = null;
		}
		super.onDestroy();
	}

	/**
	 * A position of -1 always appends to the end of mainLayout.
	 */
	private void createTopView(final Comment com, boolean isLast) {
		createTopView(com, isLast, -1);
	}

	/**
	 * 第一级的评论
	 * */
	private void createTopView(final Comment com, boolean isLast,
			int parentPosition) {
		// 最外层是个动态的Linearlayout,在每一个下面都加一个阴影
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(this);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.comment_top_view, null);
		ImageView photo = (ImageView) layout
				.findViewById(R.id.userinfo_icon);
		// A blank or missing avatar URL leaves the layout's default image. Otherwise the URL
		// replaces "client" in the server address with "downloadpic" and asks for a thumbnail.
		if (com.getHeaderUrl() != null && com.getHeaderUrl().trim().length() > 0) {
			String imgUrl = Constants.serverAdd.replace("client", "downloadpic")
					+ "?url=" + com.getHeaderUrl() + "&thumbnail=1";
			mImageLoader = ImageLoader.getInstance(this);
			mImageLoader.DisplayImage(imgUrl, photo, false);
		}
		TextView name = (TextView) layout.findViewById(R.id.name);
		name.setText(com.getName());
		TextView time = (TextView) layout.findViewById(R.id.time);
		time.setVisibility(View.VISIBLE);
		time.setText(com.getDate());
		final TextView contentT = (TextView) layout.findViewById(R.id.content);
		contentT.setText(com.getContent());
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is anchored to the content text, not the whole row.
				createPop(com, contentT);
			}
		});
		// Replies to this comment are added into this inflated layout, so it carries the id that
		// onActivityResult searches for.
		layout.setTag(com.getId());
		linearLayout.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 阴影
		View shadowView = new View(this);
		shadowView.setBackgroundColor(Color.parseColor("#d6d6d6"));
		LinearLayout.LayoutParams shadowLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.line_height));
		// Only non-last entries indent their separator by list_tail_width.
		if(!isLast){
			shadowLp.setMargins(getResources().getDimensionPixelOffset(R.dimen.list_tail_width), 0, 0, 0);//marginLeft
		}
		linearLayout.addView(shadowView, shadowLp);
		// 添加到父节点中
		if (parentPosition >= 0
				&& parentPosition < mainLayout.getChildCount() - 1) {
			// With position 0 the view is added at index getChildCount(), which is the end.
			// Example: 3 children, position 0, so the index is 3. Only positions from 1 to count-2
			// actually insert in the middle.
			if (parentPosition == 0) {
				mainLayout.addView(linearLayout, mainLayout.getChildCount(),
						new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			} else {
				mainLayout.addView(linearLayout, parentPosition,
						new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
			}
		} else {
			mainLayout.addView(linearLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Direct replies are nested inside this entry's layout with first-level padding.
		if (com.getChildren().size() > 0) {
			for (int i = 0; i < com.getChildren().size(); i++) {
				Comment child = com.getChildren().get(i);
				createChildView(child, layout, true, false);
			}
		}
	}

	// parentLayout为管理此level内的LinearLayout
	private void createChildView(final Comment childComment,
			LinearLayout parentLayout, boolean isFirst, boolean insert) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.comment_child_view, null);
		final LinearLayout childLayout = (LinearLayout) layout
				.findViewById(R.id.child_layout);
		// This inner container holds the comment's replies and is tagged with its id for lookups
		// in onActivityResult.
		childLayout.setTag(childComment.getId());
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createPop(childComment, v);
			}

		});
		TextView nameT = (TextView) layout.findViewById(R.id.name);
		nameT.setText(childComment.getName());
		TextView timeT = (TextView) layout.findViewById(R.id.time);
		timeT.setVisibility(View.VISIBLE);
		timeT.setText(childComment.getDate());
		// Deep entries name the comment they answer. This depends on the parent link being set.
		if (childComment.getLevel() > 5) {
			TextView commentedName = (TextView) layout
					.findViewById(R.id.commented_name);
			commentedName.setText("@" + childComment.getParent().getName());
			commentedName.setVisibility(View.VISIBLE);
			commentedName.setTextColor(Color.parseColor("#181818"));
		}
		TextView commentT = (TextView) layout
				.findViewById(R.id.comment_content);
		commentT.setText(childComment.getContent());
		if (childComment.getLevel() == 4) {
			// Level-4 entries that arrived with replies at load time start collapsed behind a
			// toggle tagged id+"expand". Tapping it reveals the replies; onActivityResult can also
			// hide the toggle by that tag. Entries added later, or with no replies, never
			// collapse.
			if (insert || childComment.getChildren().size() <= 0) {
				// 如果是添加进来的，不要设置展开收缩

			} else {
				final View expand = layout.findViewById(R.id.expand);
				expand.setTag(childComment.getId() + "expand");
				expand.setVisibility(View.VISIBLE);
				childLayout.setVisibility(View.GONE);
				expand.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						expand.setVisibility(View.GONE);
						childLayout.setVisibility(View.VISIBLE);
					}
				});

			}
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int padding;
		// First-level children get list_item_first_char_padding and deeper ones radius_default,
		// applied as margins on all four sides.
		if (isFirst) {
			padding = getResources().getDimensionPixelSize(
					R.dimen.list_item_first_char_padding);
		} else {
			padding = getResources().getDimensionPixelSize(
					R.dimen.radius_default);
		}
		lp.setMargins(padding, padding, padding, padding);
		parentLayout.addView(layout, lp);
		// Beyond level five, all descendants go flat into this comment's container. Shallower
		// levels keep nesting with smaller margins.
		if (childComment.getLevel() > 5) {
			if (childComment.getChildren().size() > 0) {
				for (int i = 0; i < childComment.getChildren().size(); i++) {
					Comment child = childComment.getChildren().get(i);
					greaterThan5Level(child, childLayout);
				}
			}
		} else {
			if (childComment.getChildren().size() > 0) {
				for (int i = 0; i < childComment.getChildren().size(); i++) {
					Comment child = childComment.getChildren().get(i);
					createChildView(child, childLayout, false, false);
				}
			}
		}
	}

	// 深层级的评论不再嵌套，依次平铺到同一个父布局中
	private void greaterThan5Level(final Comment com, LinearLayout parentLayout) {
		// Each entry is preceded by a divider line.
		View shadowView = new View(this);//分割线
		shadowView.setBackgroundColor(Color.parseColor("#a6c4d9"));
		parentLayout
				.addView(
						shadowView,
						new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, getResources()
										.getDimensionPixelOffset(
												R.dimen.line_height)));
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.comment_ceil_layout, null);
		// These rows have no id tag, which is why onActivityResult adds replies to the level-6
		// ancestor's container instead.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createPop(com, v);
			}
		});

		TextView nameT = (TextView) layout.findViewById(R.id.name);
		nameT.setTextColor(Color.parseColor("#181818"));
		nameT.setText(com.getName());
		TextView timeT = (TextView) layout.findViewById(R.id.time);
		timeT.setVisibility(View.VISIBLE);
		timeT.setText(com.getDate());
		TextView commentedName = (TextView) layout
				.findViewById(R.id.commented_name);
		commentedName.setTextColor(Color.parseColor("#181818"));
		commentedName.setText("@" + com.getParent().getName());
		TextView childCmontent = (TextView) layout
				.findViewById(R.id.comment_content);
		childCmontent.setText(com.getContent());
		parentLayout.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Descendants are appended depth-first into the same container, so a reply appears right
		// after the entry it answers and before that entry's later siblings.
		if (com.getChildren().size() > 0) {
			for (int i = 0; i < com.getChildren().size(); i++) {
				Comment child = com.getChildren().get(i);
				greaterThan5Level(child, parentLayout);
			}
		}
	}

	private void createPop(final Comment com, View view) {
		// One listener serves the three buttons and the background layout. The popup is dismissed
		// first, and a tap on the background matches no case, so it only closes the popup.
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				pWindow.dismiss();
				switch (v.getId()) {
				case R.id.share:
					// Sharing needs read permission and a passing ActivityUtil connectivity check;
					// otherwise a toast is shown and nothing starts.
					if (!com.isCanread()) {
						DisplayToast(getResources().getString(
								R.string.no_share_permissions));
						return;
					}
					if (!ActivityUtil.isWeiXinConnect()) {
						DisplayToast(getString(R.string.wexin_exception));
						return;
					}
					sharedDocumentid = com.getId();
					sharedDocTitle = com.getContent();
					// 分享前清除联系人
					SQLTransaction.getInstance().resetPeopleUnseletect();
					SharedPreferences mypref = EMobileApplication.mPref;
					// commit writes synchronously, so the flag is saved before ShareActivity
					// starts.
					mypref.edit().putBoolean("isSingleSelecte", false)
							.commit();
					mypref.getInt("hrmbtnshow", 1);
					Intent shareIntent = new Intent(DocCommentActivity.this,
							ShareActivity.class);
					shareIntent.putExtra("title", sharedDocTitle);
					shareIntent.putExtra("documentid", sharedDocumentid);
					shareIntent
							.putExtra("share_msg_type",
									"CUSTOM_SHARE_MSG_TYPE_DOCUMENT");
					startActivity(shareIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case R.id.add_to_favorite:
					if (!com.isCanread()) {
						DisplayToast(getResources().getString(
								R.string.no_collection_authority));
						return;
					}
					favorite(com);
					break;
				case R.id.feedback:
					// Replying needs both reply and read permission.
					if (!com.isCanreply() || !com.isCanread()) {
						DisplayToast(getResources().getString(
								R.string.no_permission_to_reply));
						return;
					}
					Intent intent = new Intent(DocCommentActivity.this,
							DocFeedBackActivity.class);
					intent.putExtra("comment", com);
					intent.putExtra("id", com.getId());
					intent.setFlags(flags);
					// The reply screen gets this comment; its result comes back under
					// COMMENT_FEED_BACK_ID.
					startActivityForResult(intent, COMMENT_FEED_BACK_ID);

					break;
				}

			}
		};
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.doc_feedback_pop, null);
		View layout = popView
				.findViewById(R.id.parent_layout);
		layout.setOnClickListener(mOnClickListener);
		TextView addToFavorite = (TextView) popView
				.findViewById(R.id.add_to_favorite);
		TextView feedback = (TextView) popView.findViewById(R.id.feedback);
		TextView share = (TextView) popView.findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		popView.findViewById(R.id.share_line).setVisibility(View.VISIBLE);
		Drawable drawable;
		Drawable drawable_feedback;
		Drawable drawable_share;
		// Without read permission, all three actions are greyed out. They stay clickable, but
		// their handlers only show a toast.
		if (!com.isCanread()) {
			addToFavorite.setText(R.string.do_favorite);
			addToFavorite
					.setTextColor(getResources().getColor(R.color.doc_detaile_feedback_text_disabled));
			drawable = getResources().getDrawable(
					R.drawable.doc_no_favourte);
			feedback.setTextColor(getResources().getColor(R.color.doc_detaile_feedback_text_disabled));
			drawable_feedback = getResources().getDrawable(
					R.drawable.doc_no_feedback);
			share.setTextColor(getResources().getColor(R.color.doc_detaile_feedback_text_disabled));
			drawable_share = getResources().getDrawable(
					R.drawable.doc_no_share);
		} else {
			// An already favorited comment gets white text and the undo icon.
			if (com.isFavorite()) {
				addToFavorite.setText(R.string.do_favorite);
				addToFavorite.setTextColor(getResources().getColor(
						R.color.white));
				drawable = getResources().getDrawable(
						R.drawable.doc_undo_favourte);
			} else {
				addToFavorite.setText(R.string.do_favorite);
				drawable = getResources().getDrawable(
						R.drawable.comment_do_favorite);
			}
			if (!com.isCanreply()) {
				feedback.setTextColor(getResources().getColor(R.color.doc_detaile_feedback_text_disabled));
				drawable_feedback = getResources().getDrawable(
						R.drawable.doc_no_feedback);
			} else {
				feedback.setTextColor(getResources().getColor(R.color.white));
				drawable_feedback = getResources().getDrawable(
						R.drawable.feedback_white);
			}

			share.setTextColor(getResources().getColor(R.color.white));
			drawable_share = getResources().getDrawable(
					R.drawable.doc_share_white);
		}
		// setCompoundDrawables draws a drawable using its own bounds, so each icon is given its
		// minimum size first; with empty bounds it would not be drawn.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		addToFavorite.setCompoundDrawables(null, drawable, null, null);
		addToFavorite.setOnClickListener(mOnClickListener);
		drawable_feedback.setBounds(0, 0,
				drawable_feedback.getMinimumWidth(),
				drawable_feedback.getMinimumHeight());
		feedback.setCompoundDrawables(null, drawable_feedback, null,
				null);
		feedback.setOnClickListener(mOnClickListener);
		drawable_share.setBounds(0, 0, drawable_share.getMinimumWidth(),
				drawable_share.getMinimumHeight());
		share.setCompoundDrawables(null, drawable_share, null, null);
		share.setOnClickListener(mOnClickListener);
		pWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A non-null background together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		pWindow.setFocusable(true);
		pWindow.setTouchable(true);
		pWindow.setOutsideTouchable(true);
		pWindow.setBackgroundDrawable(new ColorDrawable(0));
		int statusHeight = getStatusHeight();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup sits above the anchor by popup_char_min_length and is clamped to the status
		// bar height. Example: top 100, offset 150, status 50 gives -50, which is raised to 50.
		int y = location[1]
				- getResources().getDimensionPixelOffset(
						R.dimen.popup_char_min_length);
		if (y - statusHeight < 0) {
			y = statusHeight;
		}
		pWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], y);
		pWindow.update();
	}

	/**
	 * 收藏
	 * */
	private void favorite(final Comment com) {
		if (favorTask != null) {
			favorTask.cancel(true);
			favorTask = null;
		}
		favorTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgrssDialog("", getResources().getString(
						R.string.please_waiting));
			}

			@Override
			protected String doInBackground(Void... params) {
				String url;
				// The operation depends on the comment's current state: undocollect if already
				// favorited, docollect otherwise.
				if (com.isFavorite()) {
					url = Constants.serverAdd.replace("/client.do", "")
							+ "/mobile/plugin/2/operDocJSON.jsp?documentid="
							+ com.getId() + "&operation=undocollect";
				} else {
					url = Constants.serverAdd.replace("/client.do", "")
							+ "/mobile/plugin/2/operDocJSON.jsp?documentid="
							+ com.getId() + "&operation=docollect";
				}
				String result = null;
				try {
					// Any exception, including a missing "result" field, gives a toast and a null
					// result.
					JSONObject fav = EMobileHttpClient.getInstance(
							DocCommentActivity.this).getAndGetJson(url);
					result = fav.getString("result");
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_get_data_form_server), Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String favResult) {
				dismissProgrssDialog();
				// A null result also brings a second, request_failed toast.
				if (favResult == null) {
					DisplayToast(getResources().getString(
							R.string.request_failed));
				} else {
					// Only "success" flips the local flag, so the next popup shows the new state
					// and the next call sends the opposite operation. Any other reply text is
					// shown as the toast itself.
					if (favResult.equals("success")) {
						com.setFavorite(!com.isFavorite());
						if (com.isFavorite()) {
							DisplayToast(getResources().getString(
									R.string.doc_favorite_success));
						} else {
							DisplayToast(getResources().getString(
									R.string.undo_favorite_success));
						}
					} else {
						DisplayToast(favResult);
					}
				}
			}
		};
		favorTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The reply count and replaydoccount are always returned as RESULT_OK, even when no
			// document-level reply was made.
			Intent intent = new Intent();
			intent.putExtra("replayNum", replayNum);
			intent.putExtra("replaydoccount", replaydoccount);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bottom_layout:
			Intent intent2 = new Intent(DocCommentActivity.this,
					DocFeedBackActivity.class);
			// Replies from the bottom bar go to the document root; the result arrives under
			// DOCUMENT_FEED_BACK_ID.
			intent2.putExtra("comment", rootComent);
			intent2.putExtra("id", rootComent.getId());
			intent2.addFlags(flags);
			startActivityForResult(intent2, DOCUMENT_FEED_BACK_ID);
			break;

		}
	}
}

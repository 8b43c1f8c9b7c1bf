/*
 * Shows the signed-in contact's saved messages as a paged, pull-to-refresh list, with a
 * multi-select mode to forward, move, re-rate or delete entries, or, when opened from a
 * conversation, to pick entries and send them into that conversation through RongIM. Start-up goes
 * initView, then a handler message, then loadData: initView shows rows cached on disk, the handler
 * picks the mode and builds the adapter, and loadData fetches page 1 in the background.
 * loadDataFromeServer records the page number and whether another page follows, then the refresh
 * callback or loadMoreDatas merges the rows into listData. listData holds the rows on screen,
 * OprationData the selected ones, and isEditMode decides whether a row tap toggles selection or
 * opens the entry. Every voice row shares one MediaPlayer, which onDestroy releases.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MsgCollectionBean;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.NewRichContentMessage;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView.OnLoadMoreDataListener;
import com.calvivik.view.widget.RefreshableListView.OnRefreshListener;
import com.calvivik.view.widget.RoundImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */

@SuppressLint({ "ViewHolder", "InlinedApi" })
public class MsgCollectionActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener, OnLoadMoreDataListener {

	private TextView right_text;
	private ImageView menu;
	private PullRefreshAndBottomLoadListView listView;
	private CollectionAdapter adapter;
	private Activity activity;
	private TextView top_back;
	private TextView title;
	// Bottom action bar (resend, move, importance, delete); it is visible only while the normal
	// screen is in select mode.
	private LinearLayout ll_bottom_button;
	private RelativeLayout menu_layout;
	private ImageView iv_up_bottom_line;
	private RelativeLayout rl_no_data;
	// Holds the task started for the first page load; it is assigned once in the handler.
	private AsyncTask firstLoadAysTask;// 第一次加载task
	// Last page number requested, 1-based; loadDataFromeServer overwrites it on every fetch, and
	// loadMoreDatas asks for currentpage + 1.
	private int currentpage = 1; // 当前页
	// A fetch that returns exactly this many rows is taken to mean another page may follow.
	private int pagesize = 8; // 页面大小
	// Set by loadDataFromeServer and cleared by the load error callback; it drives the list footer
	// and gates loadMoreDatas.
	private boolean hasnext = false; // 是否还有下一页
	private static final int LOAD_DATA_LISTVIEW = 1; // 初始化数据
	// When true, rows show a check mark and a tap on a row toggles its membership in OprationData
	// instead of opening it.
	private boolean isEditMode = false; // 是否多选模式
	// Static so another screen can request a reload; onResume checks it and resets it.
	public static boolean needfresh = false;    //详情返回是否刷新
	private static final int TYPE_ON_REFRESH = 2; // 下拉刷新
	private static final int TYPE_ON_MORE = 3; // 点击加载更多
	// Rows the adapter draws; replaced on refresh and search, appended on load-more, and edited in
	// place after detail, importance and delete results.
	private List<MsgCollectionBean> listData = new ArrayList<MsgCollectionBean>();
	// Rows the user has ticked; entries are added only when absent, and each action reads this
	// list and then usually clears it.
	private List<MsgCollectionBean> OprationData = new ArrayList<MsgCollectionBean>();
	// True when started by a conversation to choose entries to send; the handler then fixes the
	// screen in select mode with a confirm button.
	private boolean isFromConversion = false;
	// Conversation type and target id for sending; they are read from the intent only in
	// conversation mode.
	private Conversation.ConversationType mConversationType;
	String targetId;
	private RelativeLayout rl_resend,rl_remove,rl_delete,rl_important_level;
	private static final int MOVE_COLLECTION_MSG = 4; // 移动收藏
	private static final int OPEN_DETAIL_MAG = 5; // 详情返回
	// One player shared by every voice row; getView creates it on first use and onDestroy releases
	// it.
	private MediaPlayer voicePlayer;
	private MsgCollectionBean voiceBean; // the row whose voice the shared player holds
	// Animation of the row that is playing, kept so it can be stopped when another row starts.
	private AnimationDrawable voiceDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_collection_activity);
		activity = this;

		// The conversation target is read only when isFromConversion is set, so in the normal
		// screen mConversationType and targetId stay null.
		Intent intent = getIntent();
		if (intent != null) {
			isFromConversion = intent.getBooleanExtra("isFromConversion", false);
			if (isFromConversion) {
				targetId = intent.getStringExtra("targetId");
				mConversationType = (Conversation.ConversationType) intent
						.getSerializableExtra("mConversationType");
			}
		}
		// initView ends by posting LOAD_DATA_LISTVIEW, so the mode setup and the first fetch run
		// after onCreate returns.
		initView(); 

	}

	/**
	 * 异步加载数据
	 * 
	 * @param type
	 *            加载类型
	 * @param currentPage
	 *            当前页
	 * @param pageSize
	 *            页面大小
	 * @return
	 */

	private AsyncTask loadData(int type, String currentPage, String pageSize) {
		// Runs the fetch off the main thread through EMobileTask, then hands the result to the
		// type's success callback or the shared error callback; asyncCallbackOnFresh gives null
		// for types other than refresh and more.
		return EMobileTask.doAsyncReturnAsyTask(activity, null, null,
				asyncCallableOnFresh(currentPage, pageSize, type),
				asyncCallbackOnFresh(type),
				asyncCallbackExceptionOnFresh(type));
	}

	/**
	 * 加载数据的主逻辑
	 * 
	 * @param currentPage
	 *            当前页
	 * @param pageSize
	 *            页面大小
	 * @param type
	 *            加载类型
	 * @return
	 */

	private Callable<ArrayList<MsgCollectionBean>> asyncCallableOnFresh(
			final String currentPage, final String pageSize, final int type) {
		// Wraps the blocking fetch in a Callable so EMobileTask can run it on its worker.
		return new Callable<ArrayList<MsgCollectionBean>>() {
			@Override
			public ArrayList<MsgCollectionBean> call() throws Exception {
				return loadDataFromeServer(currentPage, pageSize, type);
			}
		};
	}

	/**
	 * 加载数据
	 * 
	 * @param currentPage
	 *            当前页码
	 * @param pageSize
	 *            页面大小
	 */

	@SuppressWarnings("unchecked")
	private ArrayList<MsgCollectionBean> loadDataFromeServer(
			String currentPage, String pageSize, int type) {

		ArrayList<MsgCollectionBean> listBeans;

		// Blocking request for one page of the current contact's saved messages; it may return
		// null or an empty list.
		listBeans = ActivityUtil
				.requestCollectionMsg(Constants.contactItem.id, currentPage,
						pageSize);

		// Stores the requested page, so after a refresh ("1") the next load-more asks for page 2.
		currentpage = Integer.parseInt(currentPage);

		// hasnext is true only when the page is full: with pagesize 8, a page of 8 rows sets it
		// true and a page of 5, an empty page or null sets it false.
		switch (type) {
		case TYPE_ON_MORE:
			if (listBeans != null && listBeans.size() > 0) {
				if (listBeans.size() == pagesize) {
					hasnext = true;
				} else {
					hasnext = false;
				}
				// Load-more rows are appended to listData here, on the calling thread, and the
				// whole list is rewritten to the cache file that initView reads on the next start.
				listData.addAll(listBeans);
				ObjectToFile.writeObject(listData, "collection_msg_data");
			} else {
				hasnext = false;
			}
			break;
		// A refresh leaves listData and the cache alone; the refresh callback replaces listData on
		// the main thread.
		default:
			if (listBeans != null && listBeans.size() > 0) {
				if (listBeans.size() == pagesize) {
					hasnext = true;
				} else {
					hasnext = false;
				}
			} else {
				hasnext = false;
			}
			break;
		}
		return listBeans;
	}

	/**
	 * 数据成功加载显示逻辑
	 * 
	 * @param type
	 * @return
	 */

	private Callback<ArrayList<MsgCollectionBean>> asyncCallbackOnFresh(
			final int type) {
		// The callback is chosen by load type; the refresh variant replaces the list, and any
		// other type gets null.
		switch (type) {
		case TYPE_ON_REFRESH:
			Callback<ArrayList<MsgCollectionBean>> callback = new Callback<ArrayList<MsgCollectionBean>>() {

				@Override
				public void onCallback(ArrayList<MsgCollectionBean> mData) {

					// Tells the list view whether to offer a load-more footer, from the hasnext
					// value the fetch just set.
					if (!hasnext) { // 判断是否还有下一页
						listView.setHasNext(false);
					} else {
						listView.setHasNext(true);
					}
					// An empty or null first page swaps the list for the no-data view.
					if (mData == null || mData.size() == 0) {

						// 显示无数据图片
						listView.onRefreshComplete();
						rl_no_data.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);

					} else {
						rl_no_data.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Replaces the cached or older rows with page 1, then empties the result
						// list, which this code no longer needs once copied.
						listData.clear();
						listData.addAll(mData);
						mData.clear();
						// A new adapter is set rather than notifying the old one, so the list
						// rebinds from its first row.
						adapter = new CollectionAdapter();
						listView.setAdapter(adapter);

						listView.onRefreshComplete();
						if (listView.getVisibility() != View.VISIBLE) {
							listView.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			return callback;
		// Rows for TYPE_ON_MORE are appended in loadDataFromeServer, so this callback does
		// nothing.
		case TYPE_ON_MORE:

			Callback<ArrayList<MsgCollectionBean>> callback5 = new Callback<ArrayList<MsgCollectionBean>>() {

				@Override
				public void onCallback(ArrayList<MsgCollectionBean> mData) {

				}
			};
			return callback5;
		default:
			return null;
		}
	}

	/**
	 * 数据加载的异常显示逻辑
	 * 
	 * @param type
	 * @return
	 */
	private Callback<Exception> asyncCallbackExceptionOnFresh(int type) {

		// One error path for every load type: paging stops, the refresh spinner ends and the
		// exception is shown as a toast.
		Callback<Exception> callback = new Callback<Exception>() {

			@Override
			public void onCallback(Exception mData) {
				hasnext = false;
				listView.setHasNext(false);
				listView.onRefreshComplete();
				ExceptionWorkAndToast.ExceptionToast(activity, mData);

			}
		};
		return callback;
	}

	/**
	 * 初始化View
	 */
	@SuppressWarnings("unchecked")
	private void initView() {

		top_back = (TextView) findViewById(R.id.top_back);
		title = (TextView) findViewById(R.id.title);

		menu = (ImageView) findViewById(R.id.menu);
		menu_layout = (RelativeLayout) findViewById(R.id.menu_layout);
		rl_no_data = (RelativeLayout) findViewById(R.id.rl_no_data);
		iv_up_bottom_line = (ImageView) findViewById(R.id.iv_up_bottom_line);
		right_text = (TextView) findViewById(R.id.right_text);
		listView = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
		// This activity receives both the pull-to-refresh and the load-more events of the list.
		listView.setonRefreshListener(this);
		listView.setLoadMoreDataListener(this);

		ll_bottom_button = (LinearLayout) findViewById(R.id.ll_bottom_button);
		rl_resend = (RelativeLayout) findViewById(R.id.rl_resend);
		rl_remove = (RelativeLayout) findViewById(R.id.rl_remove);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		rl_important_level = (RelativeLayout) findViewById(R.id.rl_important_level);
		// The search box is only a button: the soft keyboard is hidden, typing is disabled, and a
		// tap opens the search screen through onClick.
		EditText edit_condition = (EditText) findViewById(R.id.condition_text);
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_condition.getWindowToken(),0);
		//禁止输入
		edit_condition.setInputType(InputType.TYPE_NULL);
		
		right_text.setVisibility(View.VISIBLE);
		right_text.setTextSize(14);
		right_text.setText(getString(R.string.select));
		top_back.setTextSize(14);
		top_back.setText(getString(R.string.me));

		title.setText(getString(R.string.my_collections));
		top_back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		rl_resend.setOnClickListener(this);
		rl_remove.setOnClickListener(this);
		rl_important_level.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		edit_condition.setOnClickListener(this);
		
		// Rows saved by the last load-more are put in listData before the adapter exists, so they
		// show at once while page 1 loads.
		ArrayList<MsgCollectionBean> cacheDatas = (ArrayList<MsgCollectionBean>)
				ObjectToFile.readObject("collection_msg_data");
			if(cacheDatas != null && !cacheDatas.isEmpty()) {
				listData.addAll(cacheDatas);
			}
		// Deferred to the handler so the adapter and the first fetch are created after onCreate
		// returns.
		handler.sendEmptyMessage(LOAD_DATA_LISTVIEW);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {

		// Dispatches every button click of this screen by view id.
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// The confirm button is wired only in conversation mode; each selected entry is rebuilt as
		// a RongIM message, sent to targetId, and then the screen closes.
		case R.id.menu: {
			// With nothing ticked the user is told to choose an entry and the screen stays open.
			if(OprationData.size() == 0) {
				DisplayToast(getResources().getString(R.string.please_select_an_entry));
				return;
			}
			Iterator<MsgCollectionBean> iterator =OprationData.iterator();
			String extra = "";
			MessageContent mIMessageContent = null;
			
			while(iterator.hasNext()) {
				
				MsgCollectionBean msgCollectionBean = iterator.next();
				// Both variables are reset for each entry so a type that builds nothing cannot
				// resend the previous entry's content.
				extra = "";
				mIMessageContent = null;
				String msgType = msgCollectionBean.msg_type;
				 // The stored content is parsed as the thumbnail URI and favid as the local URI;
				 // the thumbnail is then written out through getPathFromBase64 under the name
				 // "RCImgMsg" plus the local URI.
				 if (msgType.equals("RC:ImgMsg")) {// 图片
						mIMessageContent = null;
						extra = getString(R.string.picture);
						ImageMessage mImaageMessage = ImageMessage
								.obtain(Uri.parse(msgCollectionBean.collection_content),// 图片message
										Uri.parse(msgCollectionBean.favid));
						Uri thumUri = Uri.parse("file:///" + ActivityUtil
								.getPathFromBase64(activity,
										mImaageMessage.getThumUri()
												.toString(), "RCImgMsg" + mImaageMessage.getLocalUri().toString()));
						
						// A second message carries the file thumbnail; its remote URI falls back
						// to the local URI when the first message has none.
						ImageMessage mmImaageMessage = ImageMessage.obtain();
						mmImaageMessage.setLocalUri(mImaageMessage.getLocalUri());
						mmImaageMessage.setThumUri(thumUri);
						mmImaageMessage.setRemoteUri(mImaageMessage.getRemoteUri() == null ? mImaageMessage
								.getLocalUri() : mImaageMessage.getRemoteUri());
						mIMessageContent = mmImaageMessage;

					}else if (msgType.equals("RC:TxtMsg")) {// 文字
						mIMessageContent = new TextMessage(msgCollectionBean.collection_content);
						
					}else if (msgType.equals("FW:PersonCardMsg")) {// 人事卡片
						mIMessageContent = new ShareUserInfoCardMsg();
						((ShareUserInfoCardMsg) mIMessageContent)
								.setContent(msgCollectionBean.favid);
						String hrmCardid = ((ShareUserInfoCardMsg) mIMessageContent)
								.getContent();
						String hrmName = SQLTransaction.getInstance()
								.queryNameByID(hrmCardid);
						((ShareUserInfoCardMsg) mIMessageContent)
								.setContent(hrmName);
						// The extra carries the card id as JSON; for a favid of 42 it is
						// {"hrmCardid":"42"}.
						String extraJson = "{" + "\"" + "hrmCardid" + "\"" + ":"
								+ "\"" + hrmCardid + "\"" + "}";
						((ShareUserInfoCardMsg) mIMessageContent)
								.setExtra(extraJson);
						extra = "人事卡片消息";

					} else if (msgType.contains("FW:CustomShareMsg")) {// 消息中心分享消息
						mIMessageContent = new CustomShareMessage();
						StringBuffer extraBuffer = new StringBuffer();
						String sharetype = "";
						if (msgType.contains("_workflow")) {
							((CustomShareMessage) mIMessageContent)
									.setContent(msgCollectionBean.collection_content);
							((CustomShareMessage) mIMessageContent)
									.setShareId(msgCollectionBean.favid);
							sharetype = "workflow";
							((CustomShareMessage) mIMessageContent)
									.setShareType(sharetype);
						} else if (msgType.contains("_doc")) {
							((CustomShareMessage) mIMessageContent)
									.setContent(msgCollectionBean.collection_content);
							((CustomShareMessage) mIMessageContent)
									.setShareId(msgCollectionBean.favid);
							sharetype = "doc";
							((CustomShareMessage) mIMessageContent)
									.setShareType(sharetype);
						}

						// For favid 7 and a workflow share the extra reads
						// {"shareid":"7","sharetype":"workflow"}.
						extraBuffer.append("{\"shareid\":\""
								+ msgCollectionBean.favid + "\"," + "\"sharetype\":\""
								+ sharetype + "\"" + "}");
						((CustomShareMessage) mIMessageContent)
								.setExtra(extraBuffer.toString());
					} else if (msgType
							.equals("RC:PublicNoticeMsg")) {// 公告消息
						mIMessageContent = new TextMessage(msgCollectionBean.collection_content);
					} else if (msgType.equals("FW:richTextMsg")) {// 富文本消息
						mIMessageContent = new NewRichContentMessage();
						((NewRichContentMessage) mIMessageContent)
								.setContent(msgCollectionBean.collection_content);
						((NewRichContentMessage) mIMessageContent)
								.setExtra(msgCollectionBean.extra);
					} else if (msgType.equals("RC:VcMsg")) {// 语音消息
						try {
							JSONObject json = new JSONObject(msgCollectionBean.extra);
							int duration = Integer.parseInt(ActivityUtil
									.getDataFromJson(json, "duration"));
							Uri uri = Uri.parse(ActivityUtil.getPathFromBase64(
									this,
									msgCollectionBean.contentHtml,
									System.currentTimeMillis() + ""));
							mIMessageContent = VoiceMessage.obtain(
									uri,
									duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msgType.equals("RC:LBSMsg")) {// 定位消息
						
						try {
							JSONObject json = new JSONObject(
									msgCollectionBean.extra);
							double latitude = Double.parseDouble(ActivityUtil
									.getDataFromJson(json, "latitude"));
							double longitude = Double.parseDouble(ActivityUtil
									.getDataFromJson(json, "longitude"));
							String contentHtml = ActivityUtil
									.getLocationPathFromBase64(
											activity,
											msgCollectionBean.contentHtml,
											System.currentTimeMillis() + "");
							LocationMessage mLocationMessage = LocationMessage
									.obtain(latitude,
											longitude,
											msgCollectionBean.collection_content,
											Uri.parse("file://" + contentHtml));
							mLocationMessage
									.setBase64(msgCollectionBean.contentHtml);
							mIMessageContent = mLocationMessage;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (msgType.equals("FW:attachmentMsg")) {// 附件消息
						try {
							JSONObject json = new JSONObject(msgCollectionBean.extra);
							String filesize = ActivityUtil.getDataFromJson(json,
									"filesize");
							String filetype = ActivityUtil.getDataFromJson(json,
									"filetype");
							String temp = "{" + "\"fileSize" + "\"" + ":" + "\"" + filesize
									+ "\"" + "," + "\"fileType" + "\"" + ":" + "\""
									+ filetype + "\"" + "," + "\"fileid" + "\"" + ":"
									+ "\"" + msgCollectionBean.favid + "\"" + "}";
							mIMessageContent = new AttachmentDownLoadMsg();
							((AttachmentDownLoadMsg) mIMessageContent)
									.setContent(msgCollectionBean.collection_content);
							((AttachmentDownLoadMsg) mIMessageContent)
									.setExtra(temp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				 // Types that no branch handles, and branches whose parsing failed, send nothing
				 // for that entry.
				 if (mIMessageContent == null) {
					 continue;
				 }
				 // Sending is asynchronous; a send error shows its error code as a toast and a
				 // success does nothing.
				 RongIM.getInstance().sendMessage(
						mConversationType,
						targetId,
						mIMessageContent,
						extra,
						null,
						new RongIMClient.SendMessageCallback() {

							@Override
							public void onSuccess(Integer arg0) {
							}

							@Override
							public void onError(Integer arg0,
									RongIMClient.ErrorCode arg1) {
								DisplayToast("" + arg1);
							}
						}, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

							@Override
							public void onSuccess(
									io.rong.imlib.model.Message message) {
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
			}
			// The screen closes right after the sends are queued, without waiting for their
			// callbacks.
			finish();
			break;
		}
		// Toggles select mode; entering it clears any earlier selection, and leaving it hides the
		// action bar.
		case R.id.right_text:	//选择、取消按钮的切换
			if(isEditMode) {
				isEditMode = false;
				ll_bottom_button.setVisibility(View.GONE);
				iv_up_bottom_line.setVisibility(View.GONE);
				right_text.setText(getString(R.string.select));
				right_text.setTextSize(14);
			}else {
				isEditMode = true;
				OprationData.clear();
				ll_bottom_button.setVisibility(View.VISIBLE);
				iv_up_bottom_line.setVisibility(View.VISIBLE);
				right_text.setText(getString(R.string.cancel));
				right_text.setTextSize(14);
			}
			
			// Rebinds the rows so check marks appear or disappear with the mode.
			adapter.notifyDataSetChanged();
			break;
		// Builds message contents for the selected entries without sending them and passes them to
		// the resend screen.
		case R.id.rl_resend:	//重新发送消息转发
			if(OprationData.size() == 0) {
				DisplayToast(getResources().getString(R.string.please_select_an_entry));
				break;
			}
			List<MessageContent> list_msg_data = new ArrayList<MessageContent>();
			 for(MsgCollectionBean msgCollectionBean : OprationData) {
					MessageContent mIMessageContent = null;
					 String msgType = msgCollectionBean.msg_type;
					 // Unlike the confirm path, the image message is passed as obtained, with no
					 // thumbnail file written.
					 if (msgType.equals("RC:ImgMsg")) {// 图片
					
							ImageMessage mImaageMessage = ImageMessage
									.obtain(Uri.parse(msgCollectionBean.collection_content),// 图片message
											Uri.parse(msgCollectionBean.favid));
							
							
							mIMessageContent = mImaageMessage;

						}else if (msgType.equals("RC:TxtMsg")) {// 文字
							mIMessageContent = new TextMessage(msgCollectionBean.collection_content);
							
						}else if (msgType.equals("FW:PersonCardMsg")) {// 人事卡片
							mIMessageContent = new ShareUserInfoCardMsg();
							((ShareUserInfoCardMsg) mIMessageContent)
									.setContent(msgCollectionBean.favid);
						

						} else if (msgType.contains("FW:CustomShareMsg")) {// 消息中心分享消息
							mIMessageContent = new CustomShareMessage();
						
							if (msgType.contains("_workflow")) {
								((CustomShareMessage) mIMessageContent)
										.setContent(msgCollectionBean.collection_content);
								((CustomShareMessage) mIMessageContent)
										.setShareId(msgCollectionBean.favid);
								((CustomShareMessage) mIMessageContent)
										.setShareType("workflow");
							} else if (msgType.contains("_doc")) {
								((CustomShareMessage) mIMessageContent)
										.setContent(msgCollectionBean.collection_content);
								((CustomShareMessage) mIMessageContent)
										.setShareId(msgCollectionBean.favid);
								((CustomShareMessage) mIMessageContent)
										.setShareType("doc");
							}
						} else if (msgType
								.equals("RC:PublicNoticeMsg")) {// 公告消息
							mIMessageContent = new TextMessage(msgCollectionBean.collection_content);
						} else if (msgType.equals("FW:richTextMsg")) {// 富文本消息
							mIMessageContent = new NewRichContentMessage();
							((NewRichContentMessage) mIMessageContent)
									.setContent(msgCollectionBean.collection_content);
							((NewRichContentMessage) mIMessageContent)
									.setExtra(msgCollectionBean.extra);
						} else if (msgType.equals("RC:VcMsg")) {// 语音消息
							
						
								try {
									JSONObject json = new JSONObject(msgCollectionBean.extra);
									int duration = Integer.parseInt(ActivityUtil
											.getDataFromJson(json, "duration"));
									Uri uri = Uri.parse(ActivityUtil.getPathFromBase64(
											this,
											msgCollectionBean.contentHtml,
											System.currentTimeMillis() + ""));
									mIMessageContent = VoiceMessage.obtain(
											uri,
											duration);
								} catch (Exception e) {
									// A voice entry whose JSON or duration cannot be parsed is
									// left out of the resend list.
									mIMessageContent = null;
									e.printStackTrace();
									continue;
								}
							
						} else if (msgType.equals("RC:LBSMsg")) {// 定位消息

							try {
								JSONObject json = new JSONObject(
										msgCollectionBean.extra);
								double latitude = Double.parseDouble(ActivityUtil
										.getDataFromJson(json, "latitude"));
								double longitude = Double.parseDouble(ActivityUtil
										.getDataFromJson(json, "longitude"));
								String contentHtml = ActivityUtil
										.getLocationPathFromBase64(
												activity,
												msgCollectionBean.contentHtml,
												System.currentTimeMillis() + "");
								LocationMessage mLocationMessage = LocationMessage
										.obtain(latitude,
												longitude,
												msgCollectionBean.collection_content,
												Uri.parse("file://" + contentHtml));
								mLocationMessage
										.setBase64(msgCollectionBean.contentHtml);
								mIMessageContent = mLocationMessage;
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						} else if (msgType.equals("FW:attachmentMsg")) {// 附件消息
							try {
								JSONObject json = new JSONObject(msgCollectionBean.extra);
								String filesize = ActivityUtil.getDataFromJson(json,
										"filesize");
								String filetype = ActivityUtil.getDataFromJson(json,
										"filetype");
								String temp = "{" + "\"fileSize" + "\"" + ":" + "\"" + filesize
										+ "\"" + "," + "\"fileType" + "\"" + ":" + "\""
										+ filetype + "\"" + "," + "\"fileid" + "\"" + ":"
										+ "\"" + msgCollectionBean.favid + "\"" + "}";
								mIMessageContent = new AttachmentDownLoadMsg();
								((AttachmentDownLoadMsg) mIMessageContent)
										.setContent(msgCollectionBean.collection_content);
								((AttachmentDownLoadMsg) mIMessageContent)
										.setExtra(temp);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						} else {
							// 未知类型不转发
							continue;
						}
					list_msg_data.add(mIMessageContent);
			            
			 }
			 
			 Intent it_resend = new Intent(activity,ResendListActivity.class);
			 // The contents travel as a parcelable list extra under "list_msg_data".
			 it_resend.putParcelableArrayListExtra("list_msg_data", (ArrayList)list_msg_data);
			 startActivity(it_resend);
			 break;
		// Passes the ids of the selected entries to the directory screen; its result code 2222 is
		// handled in onActivityResult.
		case R.id.rl_remove :   //移动收藏
			if(OprationData.size() <= 0) {
				DisplayToast(getResources().getString(R.string.please_select_an_entry));
			}else {
				
				ArrayList<String> move_data = new ArrayList<String>();
				for (MsgCollectionBean msgCollectionBean : OprationData) {
					move_data.add(msgCollectionBean.id);
				}
				
				Intent it_collection_directory = new Intent(activity,CollectionDirectoryActivity.class);
				it_collection_directory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The current location is passed only for a single selection, since several
				// entries may sit in different places.
				if(OprationData.size() == 1) {
					it_collection_directory.putExtra("item_location",OprationData.get(0).collection_location);
				}
				it_collection_directory.putStringArrayListExtra("move_data", move_data);
				startActivityForResult(it_collection_directory, MOVE_COLLECTION_MSG);
			}
			
			break;
		// Opens the popup that sets the importance level of the selected entries.
		case R.id.rl_important_level: //重要等级编辑
			createImportantDialog();
			break;
		// Deletes the selected entries on the server, one request per id, each returning one
		// Boolean.
		case R.id.rl_delete:  //删除
			if(OprationData.size() == 0) {
				DisplayToast(getResources().getString(R.string.please_select_an_entry));
				break;
			}
			
			 EMobileTask.doAsync(activity, null, getString(R.string.doc_net_request), 
						new Callable<List<Boolean>>() {

							@Override
							public List<Boolean> call() throws Exception {
								List<Boolean> mFlag = new ArrayList<Boolean>();
								// 请求网络删除数据
								for (MsgCollectionBean file : OprationData) {
									// 逐条删除
									mFlag.add(ActivityUtil.deleteCollectMsg(file.id));
								}
								return mFlag;
							}
						}, new Callback<List<Boolean>>() {
					@Override
					public void onCallback(List<Boolean> mFlag) {

						// listData changes only when every request succeeded; with one failure
						// nothing is removed locally.
						if (mFlag.contains(false)) {// 有一条删除失败就失败了
							DisplayToast("一条或多条数据删除失败");
						} else {
							DisplayToast(getString(R.string.doc_delete_success));
							listData.removeAll(OprationData);
							adapter.notifyDataSetChanged();

						}

						// Select mode is left and the selection cleared whether or not every
						// deletion succeeded.
						isEditMode = false;
						OprationData.clear();
						ll_bottom_button.setVisibility(View.GONE);
						iv_up_bottom_line.setVisibility(View.GONE);
						right_text.setText(getString(R.string.select));
						right_text.setTextSize(14);
					}

				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						
						// On an exception only the selection is cleared; select mode stays on.
						DisplayToast(getString(R.string.delete_failed));
						OprationData.clear();
					}

				}, false, true);
			break;
		// Opens the search form; request code 100 brings the chosen filters back to
		// onActivityResult.
		case R.id.condition_text:	//搜索
			
			Intent intent = new Intent(activity,CollectSearchActivity.class);
			startActivityForResult(intent,100);
			break;
		default:
			break;
		}

	}
	
	// Handles the one message that finishes start-up on the main thread after onCreate.
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_LISTVIEW:
				// In conversation mode the screen is fixed in select mode: the action bar and
				// select button are hidden and the menu icon becomes the confirm button.
				if(isFromConversion) {
					isEditMode = true;
					MsgCollectionActivity.this.ll_bottom_button.setVisibility(View.GONE);
					iv_up_bottom_line.setVisibility(View.GONE);
					right_text.setVisibility(View.INVISIBLE);
					title.setText(getResources().getString(R.string.choose_collection));
					top_back.setText(getString(R.string.return_back));
					menu_layout.setVisibility(View.VISIBLE);
					menu.setImageResource(R.drawable.sure_bg);
					menu.setOnClickListener(MsgCollectionActivity.this);
				}else {
					isEditMode = false;
					menu_layout.setVisibility(View.INVISIBLE);
				}
				// The adapter is created here over whatever initView loaded from the cache.
				adapter = new CollectionAdapter();
				listView.setAdapter(adapter);

				// Load-more stays off until the first page reports whether another page follows.
				listView.setHasNext(false);
				listView.onRefreshStart();
				// Page 1 is fetched as a refresh, so its callback replaces the cached rows.
				firstLoadAysTask = loadData(TYPE_ON_REFRESH, "1", pagesize + "");
				break;

			default:
				break;
			}
		};
	};

	// Views of one list row, kept in the row's tag so recycled rows skip the findViewById calls.
	class ViewHolder{
		RelativeLayout front;
		RoundImageView user_icon;
		TextView round_text,tv_username,tv_important,tv_collection_time,txt_content,tv_line1,file_name;
		TextView tv_user_name,tv_department,round_text1;
		AsyncImageView rc_location_img;
		TextView rc_location;
		TextView rich_title,tv_docflow_title,tv_radio_length;
		ImageView image_content,im_check,rich_icon,iv_docflow_icon,iv_att_icon;
		RelativeLayout rl_file_content,un_move_layout,rl_radio_content;
		RelativeLayout rl_msg_content,rl_userInfo_card,rl_location_content,rl_docflow_content;
		TextView tv_att_title,tv_att_size;
		RelativeLayout rl_att_content;
		LinearLayout ll_rich_text;
		RoundImageView ri_headicon;
		
	}
	
	/**
	 * 收藏适配器
	 * 
	 */

	private class CollectionAdapter extends SwipeBaseAdapter {
		/**
		 * The count is listData's size; both branches of the ternary give that value.
		 */
		@Override
		public int getCount() {
			return listData.size() == 0 ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Binds one saved message to a recycled or new row; the type picks which content
			// section is visible, and the click listeners are rebuilt for this row's bean.
			final ViewHolder holder ;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.collection_msg_item, null);
				
				holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
				holder.user_icon = (RoundImageView) convertView.findViewById(R.id.user_icon);
				holder.round_text  = (TextView) convertView.findViewById(R.id.round_text);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				holder.tv_important = (TextView) convertView.findViewById(R.id.tv_important);
				holder.tv_collection_time = (TextView) convertView.findViewById(R.id.tv_collection_time);
				holder.image_content = (ImageView) convertView.findViewById(R.id.image_content);
				holder.txt_content= (TextView) convertView.findViewById(R.id.txt_content);
				holder.tv_line1 = (TextView) convertView.findViewById(R.id.tv_line1);
				holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
				holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
				// The check mark's tag holds the drawable id that the click handlers compare with
				// to decide the toggle direction; binding resets it to unselected and sets it
				// again below.
				holder.im_check.setTag(R.drawable.work_center_push_unselect);
				holder.rl_file_content = (RelativeLayout) convertView.findViewById(R.id.rl_file_content);
				holder.un_move_layout = (RelativeLayout) convertView.findViewById(R.id.un_move_layout);
				holder.rl_msg_content = (RelativeLayout) convertView.findViewById(R.id.rl_msg_content);
				holder.rl_userInfo_card = (RelativeLayout) convertView.findViewById(R.id.rl_userInfo_card);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
				holder.ri_headicon = (RoundImageView) convertView.findViewById(R.id.ri_headicon);
				holder.round_text1 = (TextView) convertView.findViewById(R.id.round_text1);
				holder.ll_rich_text = (LinearLayout) convertView.findViewById(R.id.ll_rich_text);
				holder.rich_icon = (ImageView) convertView.findViewById(R.id.rich_icon);
				holder.rich_title= (TextView) convertView.findViewById(R.id.rich_title);
				holder.rl_location_content = (RelativeLayout) convertView.findViewById(R.id.rl_location_content);
				holder.rc_location_img = (AsyncImageView) convertView.findViewById(R.id.rc_location_img);
				holder.rc_location = (TextView) convertView.findViewById(R.id.rc_location);
				holder.rl_docflow_content = (RelativeLayout) convertView.findViewById(R.id.rl_docflow_content);
				holder.iv_docflow_icon = (ImageView) convertView.findViewById(R.id.iv_docflow_icon);
				holder.tv_docflow_title = (TextView) convertView.findViewById(R.id.tv_docflow_title);
				holder.rl_radio_content = (RelativeLayout) convertView.findViewById(R.id.rl_radio_content);
				holder.tv_radio_length = (TextView) convertView.findViewById(R.id.tv_radio_length);
				holder.rl_att_content = (RelativeLayout) convertView.findViewById(R.id.rl_att_content);
				holder.iv_att_icon = (ImageView) convertView.findViewById(R.id.iv_att_icon);
				holder.tv_att_title = (TextView) convertView.findViewById(R.id.tv_att_title);
				holder.tv_att_size = (TextView) convertView.findViewById(R.id.tv_att_size);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
				holder.im_check.setTag(R.drawable.work_center_push_unselect);
			}
			final MsgCollectionBean collectionBean = listData.get(position);
			// The avatar URL replaces "client" in the server address with "downloadpic"; a server
			// path ending "/client.do" becomes "/downloadpic.do?url=" plus head_url plus
			// "&thumbnail=1".
			String url = Constants.serverAdd.replace("client","downloadpic");
	        String imageUrl =  url + "?url=" +  collectionBean.head_url+"&thumbnail=1";
	        
	        ImageLoader.getInstance(activity).DisplayImage(imageUrl,
					holder.user_icon, false, R.drawable.widget_dface_loading);
			holder.tv_username.setText(SQLTransaction.getInstance().queryNameByID(collectionBean.sender_id));
			
			// Status "1" hides the badge, "2" shows the attention badge and "3" the important
			// badge; any other value leaves the badge as the recycled row had it.
			String important_status = collectionBean.important_status;
				if(important_status.equals("1")) {		//不显示重要状态
					holder.tv_important.setVisibility(View.GONE);
				}else if(important_status.equals("2")){		//收藏提醒状态
					holder.tv_important.setVisibility(View.VISIBLE);
					holder.tv_important.setBackgroundResource(R.drawable.collection_attention_bg);
					holder.tv_important.setText(getString(R.string.collection_attention));
					holder.tv_important.setTextColor(Color.parseColor("#ffb000"));
				}else if(important_status.equals("3")){		//重要状态
					holder.tv_important.setVisibility(View.VISIBLE);
					holder.tv_important.setBackgroundResource(R.drawable.collection_import_bg);
					holder.tv_important.setText(getString(R.string.important));
					holder.tv_important.setTextColor(Color.parseColor("#ff574d"));
				}
			// Each type branch shows its own section and hides all the others, because a recycled
			// row keeps the visibility of the message it showed before.
			if(collectionBean.msg_type.equals("RC:ImgMsg")) { //图片
				holder.rl_msg_content.setBackgroundResource(0);
				holder.image_content.setVisibility(View.VISIBLE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				OnClickListener im_c_listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap opens the viewer with the cached file path for the full image
						// URL, the URL itself and the thumbnail file path.
						if(StringUtil.isNotEmpty(collectionBean.favid)) {
							String url = Constants.serverAdd.replace("client",
									"downloadpic");
							String imgUrl = url + "?url=" + collectionBean.favid+"&thumbnail=1";

							String content = ImageLoader.getInstance(activity)
									.getFileCache().getFile(imgUrl).getPath();
							
							Intent intent = new Intent(activity, ImageShowActivity.class);
							String thumPath = ActivityUtil.getPathFromBase64(activity, collectionBean.collection_content,"RCImgMsg"+collectionBean.favid);
							intent.putExtra("content", content);
							intent.putExtra("imgUrl", imgUrl);
							intent.putExtra("thurmpath", thumPath);
							String create_type = "1";
							intent.putExtra("create_type", create_type);
							startActivity(intent);
								
						}
					}
				};
				holder.image_content.setOnClickListener(im_c_listener);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				// With a favid the thumbnail is written from the base64 content to a file named
				// "RCImgMsg" plus favid and shown through Universal Image Loader; without one, the
				// content is used directly as an image URI.
				if(StringUtil.isNotEmpty(collectionBean.favid)) {
					String thumPath = ActivityUtil.getPathFromBase64(activity, collectionBean.collection_content,"RCImgMsg"+collectionBean.favid);
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///"+thumPath, holder.image_content, (ImageLoadingListener)null);
				}else {
					Uri collection_uri = Uri.parse(collectionBean.collection_content);
					holder.image_content.setImageURI(collection_uri != null ? collection_uri:null);
				}
			}else if(collectionBean.msg_type.equals("RC:TxtMsg")||
					collectionBean.msg_type.equals("RC:PublicNoticeMsg")) { //文本
				holder.rl_msg_content.setBackgroundResource(0);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				holder.image_content.setVisibility(View.GONE);
				holder.txt_content.setVisibility(View.VISIBLE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				
				
				// Text messages are stored URL-encoded and are decoded as UTF-8 before emoji
				// rendering; notices are shown unchanged, and a decode failure leaves the text as
				// it was.
				if(collectionBean.msg_type.equals("RC:TxtMsg")) {
					try {
						holder.txt_content.setText(AndroidEmoji.ensure(URLDecoder.decode(collectionBean.collection_content, "UTF-8")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					holder.txt_content.setText(collectionBean.collection_content);
				}
				
				
			}else if(collectionBean.msg_type.equals("FW:PersonCardMsg")) { //人事卡片
				holder.rl_msg_content.setBackgroundResource(0);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.VISIBLE);
				holder.rl_userInfo_card.setBackgroundResource(R.drawable.userinfo_collection_bg);
				
				// Position title and avatar path come from the local database by favid, while the
				// name shown is the stored content.
				String favid = collectionBean.favid;
				if(StringUtil.isNotEmpty(favid)) {
					ArrayList<Map<String, String>> queryPeoplePositionById = SQLTransaction.getInstance().queryPeoplePositionById(favid);
					String headerUrl = null;
					if(queryPeoplePositionById.size() > 0) {
						headerUrl = queryPeoplePositionById.get(0).get("HeaderURL");
					}
					
					String name = collectionBean.collection_content;
					holder.tv_user_name.setText(name);
					
					holder.tv_department.setText(queryPeoplePositionById.size() > 0 ? queryPeoplePositionById.get(0).get("title") : null);
					
					if(StringUtil.isEmpty(headerUrl)) {
						holder.ri_headicon.setImageResource(R.drawable.widget_dface_loading);
						holder.ri_headicon.setVisibility(View.GONE);

						// Without an avatar the last two characters of the name are shown in a
						// circle: "ABCD" shows "CD", and names of two or fewer characters are
						// shown whole.
						String StringName = name;
						if(name.length() > 2){
							StringName = name.substring(name.length()-2,name.length());
						}

						holder.round_text1.setText(StringName);
						holder.round_text1.setVisibility(View.VISIBLE);
					} else {
						holder.round_text1.setVisibility(View.GONE);
						holder.ri_headicon.setVisibility(View.VISIBLE);
						String picUrl = Constants.serverAdd.replace("client",
								"downloadpic");
						String imgUrl = picUrl + "?url=" + headerUrl+"&thumbnail=1";
						ImageLoader.getInstance(activity).DisplayImage(imgUrl, holder.ri_headicon, false);
					}
				}
			}else if(collectionBean.msg_type.contains("FW:CustomShareMsg")) { //工作流\文档收藏
				holder.rl_msg_content.setBackgroundResource(0);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.VISIBLE);
				holder.txt_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				holder.tv_docflow_title.setTextColor(Color.parseColor("#65B1F5"));
				// The title is the stored content, and the suffix picks the flow or document icon.
				if(collectionBean.msg_type.contains("_workflow")){		//流程
					holder.tv_docflow_title.setText(collectionBean.collection_content);
					holder.iv_docflow_icon.setImageResource(R.drawable.collection_flow_icon);
					
				}else if(collectionBean.msg_type.contains("_doc")){	//文档
					holder.tv_docflow_title.setText(collectionBean.collection_content);
					holder.iv_docflow_icon.setImageResource(R.drawable.collection_doc_icon);
					
				}
			}else if(collectionBean.msg_type.equals("FW:richTextMsg")) { //富文本消息
				holder.rl_msg_content.setBackgroundResource(0);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.VISIBLE);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				
				holder.rich_title.setText(collectionBean.collection_content);
				
				// With no extra the icon is left as it was; a JSON error is logged.
				try {
					if(collectionBean.extra != null) {
						JSONObject json = new JSONObject(collectionBean.extra);
						ActivityUtil.getDataFromJson(json, "url");
						String richImageUrl = ActivityUtil.getDataFromJson(json, "imageurl");
						String imageBase64 = ActivityUtil.getDataFromJson(json, "image");
						
						// Only a URL loads the icon from the network, only base64 decodes it to a
						// bitmap, and both or neither fall back to the default link image.
						if(StringUtil.isEmpty(imageBase64) && StringUtil.isNotEmpty(richImageUrl)) {
							ImageLoader.getInstance(activity).
								DisplayImage(richImageUrl, holder.rich_icon, false);
						}else if(StringUtil.isNotEmpty(imageBase64) && StringUtil.isEmpty(richImageUrl)) {
							byte[] decode = Base64.decode(imageBase64, Base64.DEFAULT);
							Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
							holder.rich_icon.setImageBitmap(bitmap);
						}else {
							holder.rich_icon.setImageResource(R.drawable.share_link_img);
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(collectionBean.msg_type.equals("RC:VcMsg")) { //语音消息
				holder.rl_msg_content.setBackgroundResource(0);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.VISIBLE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(collectionBean.extra);
					// Duration comes from the extra JSON, shown with a seconds suffix.
					holder.tv_radio_length.setText(ActivityUtil.getDataFromJson(json, "duration")+"秒");
					
					// Created on the first voice row that is bound, then shared by all voice rows
					// until onDestroy.
					if (voicePlayer == null) {
						voicePlayer = new MediaPlayer();
					}
					final MediaPlayer media = voicePlayer;
					
					// The audio path is fixed when the row is bound, named by the time of binding,
					// and the listener plays that file.
					final String path = ActivityUtil.getPathFromBase64(activity, 
							collectionBean.contentHtml,System.currentTimeMillis()+"");
					// Each binding gets its own animation instance for the voice icon.
					final AnimationDrawable drawable = (AnimationDrawable)
							getResources().getDrawable(R.drawable.rc_an_voice_receive);
					
					OnClickListener voiceListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(collectionBean.contentHtml != null) {//点击收听收藏的声音
								
								// A tap while this row plays stops playback. Otherwise the shared
								// player is reset and loaded from the file decoded at bind time.
								if(media.isPlaying() && voiceBean == collectionBean) {
									drawable.stop();
									media.stop();
								}else {
									// Stops the animation of the row that played before, so only
									// one icon animates.
									if (voiceDrawable != null) {
										voiceDrawable.stop();
									}
									voiceBean = collectionBean;
									voiceDrawable = drawable;
									// The listener sits on the voice section, so the icon is
									// looked up inside the tapped view.
									ImageView iv_voice = (ImageView) v.findViewById(R.id.iv_radio_icon);
									iv_voice.setImageDrawable(drawable);
									drawable.start();
									try {
										// When playback ends the player is stopped and the
										// animation is stopped and hidden.
										media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												mp.stop();
												drawable.stop();
												drawable.setVisible(false, false);
											}
										});
										// reset returns the shared player to its idle state, which
										// setDataSource needs whatever row played last; prepare
										// then runs synchronously before start.
										media.reset();
										media.setDataSource(path);
										media.prepare();
										media.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
						}
					};
					holder.rl_radio_content.setOnClickListener(voiceListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(collectionBean.msg_type.equals("RC:LBSMsg")) { //位置
				
				holder.rl_msg_content.setBackgroundResource(0);
				holder.rl_location_content.setVisibility(View.VISIBLE);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				holder.rl_att_content.setVisibility(View.GONE);
				
				// The map snapshot path comes from the base64 in contentHtml and is shown as a
				// file URI; the text is the stored address.
				String contentHtml = ActivityUtil.getPathFromBase64(activity, 
						collectionBean.contentHtml,System.currentTimeMillis()+"");
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///"+contentHtml, holder.rc_location_img,(ImageLoadingListener)null);
				holder.rc_location.setText(collectionBean.collection_content);
			}else if (collectionBean.msg_type.equals("FW:attachmentMsg")) {	//附件消息
				holder.rl_msg_content.setBackgroundResource(0);
				holder.rl_att_content.setVisibility(View.VISIBLE);
				holder.rl_location_content.setVisibility(View.GONE);
				holder.image_content.setVisibility(View.GONE);
				holder.rl_radio_content.setVisibility(View.GONE);
				holder.rl_docflow_content.setVisibility(View.GONE);
				holder.ll_rich_text.setVisibility(View.GONE);
				holder.txt_content.setVisibility(View.GONE);
				holder.rl_userInfo_card.setVisibility(View.GONE);
				try {
					String collection_content = collectionBean.collection_content;
					holder.tv_att_title.setText(collection_content);
					
					JSONObject json = new JSONObject(collectionBean.extra);
					String filetype = ActivityUtil.getFileExtension(collection_content);
					holder.iv_att_icon.setImageResource(ActivityUtil.getResoureID(filetype));
					
					// An unparsable size becomes 0; sizes below 1024 show bytes, below 1048576
					// show whole kilobytes cast to double (1536 gives "1.0K"), and larger ones
					// show whole megabytes (3000000 gives "2M").
					int filesize = NumberUtils.toInt(ActivityUtil.getDataFromJson(json, "filesize"));
					if(filesize < 1024){
						holder.tv_att_size.setText(filesize+"B");
					} else {
						if((filesize / 1024) < 1024 && (filesize/1024) >= 1){
							holder.tv_att_size.setText((double) (filesize/1024)+"K");
						} else {
							holder.tv_att_size.setText((filesize/1024/1024)+"M");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When the first three fields of the saved time and of the current time match, the row
			// shows the today label; otherwise it shows the formatted date.
			int[] datetime_arr = CalUtil.getDateTimeArr(collectionBean.collection_time);
			int[] currdate_arr = CalUtil.getDateTimeArr(CalUtil.getCurrDateStr());

			//如果是今天
			if(datetime_arr[0] == currdate_arr[0] && datetime_arr[1] == currdate_arr[1] && datetime_arr[2] == currdate_arr[2]) {
				holder.tv_collection_time.setText(getString(R.string.today));
			}else {
				holder.tv_collection_time.setText(CalUtil.getDataStr(datetime_arr));
			}
			
			
			// The folder line is shown only when the entry has a location.
			if(StringUtil.isEmpty(collectionBean.collection_location)) {
				holder.rl_file_content.setVisibility(View.GONE);
			}else {
				holder.rl_file_content.setVisibility(View.VISIBLE);
				holder.file_name.setText(collectionBean.collection_location);
				
			}
			
			// In select mode the check mark follows membership in OprationData, so recycled rows
			// do not keep another row's mark.
			if(isEditMode) {
				holder.im_check.setVisibility(View.VISIBLE);
				
				if(OprationData != null && OprationData.size() > 0) {
					
					if(OprationData.contains(collectionBean)) {
						holder.im_check.setImageResource(R.drawable.work_center_push_select);
						holder.im_check.setTag(R.drawable.work_center_push_select);
					}else {
						holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
						holder.im_check.setTag(R.drawable.work_center_push_unselect);
					}
				}else {
					holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
					holder.im_check.setTag(R.drawable.work_center_push_unselect);
				}
			}else {
				holder.im_check.setVisibility(View.GONE);
			}
			// Tapping the check area flips the mark by its tag and keeps OprationData in step with
			// it.
			OnClickListener un_move_listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView im_check = (ImageView) v.findViewById(R.id.im_check);
					if((Integer)im_check.getTag() == R.drawable.work_center_push_select) {
						im_check.setImageResource(R.drawable.work_center_push_unselect);
						im_check.setTag(R.drawable.work_center_push_unselect);
						// Removes every equal copy, so the bean ends up absent even if it was
						// added twice.
						while(OprationData.contains(collectionBean)) {
							OprationData.remove(collectionBean);
						}
					}else {
						im_check.setImageResource(R.drawable.work_center_push_select);
						im_check.setTag(R.drawable.work_center_push_select);
						if(!OprationData.contains(collectionBean)) {
							OprationData.add(collectionBean);
						}
					}
				}
			};
			holder.un_move_layout.setOnClickListener(un_move_listener);
			
			OnClickListener filecontent_listener = new OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			};
			holder.rl_file_content.setOnClickListener(filecontent_listener);
			// In select mode a row tap toggles selection exactly like the check area; otherwise it
			// opens a viewer chosen by msg_type.
			OnClickListener ln_listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isEditMode) {
						
						ImageView im_check = (ImageView) v.findViewById(R.id.im_check);
						if((Integer)im_check.getTag() == R.drawable.work_center_push_select) {
							im_check.setImageResource(R.drawable.work_center_push_unselect);
							im_check.setTag(R.drawable.work_center_push_unselect);
							while(OprationData.contains(collectionBean)) {
								OprationData.remove(collectionBean);
							}
						}else {
							im_check.setImageResource(R.drawable.work_center_push_select);
							im_check.setTag(R.drawable.work_center_push_select);
							if(!OprationData.contains(collectionBean)) {
								OprationData.add(collectionBean);
							}
						}
						
					}else {
						Bundle extras;
						String type = collectionBean.msg_type;
						// Shared documents open by document id; shared workflows open a page URL
						// built from the session key, the detail id and the sharer.
						if (type.contains("FW:CustomShareMsg")) {	//跳转文档、流程详情
							
							if(type.contains("_doc")) {
								Intent intent = new Intent(activity, DocDetailActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("documentid", collectionBean.favid);
								startActivity(intent);
							}else if (type.contains("_workflow")) {
								Intent intent = new Intent(activity, MainFlowActivity.class);
								String urlString = Constants.serverAdd + 
										"?method=getpage&sessionkey="
										+ Constants.sessionKey + "&detailid="
										+ collectionBean.favid + "&isfromchatshare=1" + "&sharer=" + collectionBean.sender_id ;
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("url", urlString);
								intent.putExtra("title", collectionBean.collection_content);
								startActivity(intent);
							}
						}else if(type.equals("FW:PersonCardMsg")) {//跳转人员详情
							// Person cards open the contact details for favid.
							String address = collectionBean.favid;
							ActivityUtil.openAddress(activity, address);
						}else if(type.equals("FW:richTextMsg")) {//跳转链接
							try {
								JSONObject json = new JSONObject(collectionBean.extra);
								String str_uri = ActivityUtil.getDataFromJson(json, "url");
								Uri data = Uri.parse(str_uri);
								Intent intent = new Intent(Intent.ACTION_VIEW, data);
								if (ActivityUtil.isExistIntentCanResponse(intent, activity)) {
									startActivity(intent);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(type.equals("RC:LBSMsg")) {	//打开位置详情
							try {
								JSONObject json = new JSONObject(
										collectionBean.extra);
								double latitude = Double.parseDouble(ActivityUtil
										.getDataFromJson(json, "latitude"));
								double longitude = Double.parseDouble(ActivityUtil
										.getDataFromJson(json, "longitude"));
								String contentHtml = ActivityUtil
										.getPathFromBase64(activity,
												collectionBean.contentHtml, System.currentTimeMillis()+"");
								
								LocationMessage mLocationMessage = LocationMessage.obtain(latitude, longitude, collectionBean.collection_content, Uri.parse(contentHtml));
								Intent intent = new Intent(activity, RongIMLocationActivity.class);
								intent.putExtra("location", mLocationMessage);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(type.equals("FW:attachmentMsg")) {//附件信息下载
							// The download URL swaps "/client.do" for "/download.do" and adds the
							// file id, the URL-encoded file name and from=social.
							String downloadUrl = Constants.serverAdd.replace("/client.do","/download.do") + "?fileid="+
									collectionBean.favid +"&filename=" + URLEncoder.encode(collectionBean.collection_content)+ "&from=social";
							Intent dwonload = new Intent(activity, DownLoadActivity.class);
							dwonload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							dwonload.putExtra("url", downloadUrl);
							startActivity(dwonload);
						}else {										//跳转收藏详情
							extras = new Bundle();
							extras.putParcelable("bean", collectionBean);
							
							Intent collection_item = new Intent(activity,FavoriteItemDetailActivity.class);
							collection_item.putExtra("item",extras);
							startActivityForResult(collection_item, OPEN_DETAIL_MAG);
						}
						
					}
				}
			};
			holder.front.setOnClickListener(ln_listener);
			
			return convertView;
		}

	}


	/**
	 * 创建重要等级选择弹窗
	 */

	private void createImportantDialog() {

		// Builds a focusable popup with the three importance levels, anchored under the importance
		// button.
		View view = View.inflate(activity, R.layout.collect_important_edit, null);
		final PopupWindow pop = new PopupWindow(view, 320, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A tap on the popup's own root view closes it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pop != null) {
					pop.dismiss();
				}
			}
		});

		ListView future_listview = (ListView) view.findViewById(R.id.listview);

		// List order matters: position + 1 is the level sent and stored, so general is 1,
		// attention 2 and important 3, the same values getView reads.
		List<String> fu_list = new ArrayList<String>();
		fu_list.add(getString(R.string.general));
		fu_list.add(getString(R.string.collection_attention));
		fu_list.add(getString(R.string.important));

		future_listview.setAdapter(new PopAdapter(fu_list));
		future_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				EMobileTask.doAsync(activity, null, getString(R.string.doc_net_request), 
						new Callable<List<Boolean>>() {

							@Override
							public List<Boolean> call() throws Exception {
								// With no selection the task returns null, which the callback
								// shows as a prompt to select an entry.
								if(OprationData.size() > 0) {

									List<Boolean> mFlag = new ArrayList<Boolean>();

									for(MsgCollectionBean bean : OprationData) {
										// Entries already at the chosen level are skipped; picking
										// position 2 updates only entries whose status is not "3",
										// and if every entry matches, the empty list gives the
										// same-level toast.
										if(!(bean.important_status.equals(""+(position+1)))) {	//重要等级一样改了也没用，所以过滤掉
											mFlag.add(ActivityUtil.editImportantLevel(bean.id, position+1+""));
										}
									}
									return mFlag;
								}else {
									return null;
								}
							}
						}, new Callback<List<Boolean>>() {
					@Override
					public void onCallback(List<Boolean> mFlag) {
						pop.dismiss();
						if(mFlag == null) {
							DisplayToast(getResources().getString(R.string.please_select_an_entry));
						}else if(mFlag.size() == 0) {
							DisplayToast(getResources().getString(R.string.the_same_level_of_importance_no_change));
						}else {
							// Local statuses change only when every request succeeded.
							if (mFlag.contains(false)) {// 有一条修改失败就失败了
								DisplayToast(getResources().getString(R.string.import_levle_change_failed));
							} else {
								DisplayToast(getResources().getString(R.string.import_levle_change_success));
								// Updated rows are matched to listData by id, so each gets the new
								// level as its status.
								for (MsgCollectionBean msg_bean : OprationData) {
									for (MsgCollectionBean msg_Bean : listData) {
										if (msg_bean.id.equals(msg_Bean.id)) {
											msg_Bean.important_status = position+1+"";
											break;
										}
									}
								}
							}

							// A non-empty result ends select mode and clears the selection
							// whatever the outcome.
							isEditMode = false;
							OprationData.clear();
							ll_bottom_button.setVisibility(View.GONE);
							iv_up_bottom_line.setVisibility(View.GONE);
							right_text.setText(getString(R.string.select));
							right_text.setTextSize(14);
							adapter.notifyDataSetChanged();
						}
					}
					
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						DisplayToast(getResources().getString(R.string.import_levle_change_failed));
					}

				}, false, true);
			}
		});
		
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_level_bg));
		// The popup is 320 pixels wide, so an x offset of half the button width minus 160 centres
		// it under the button; a 200-pixel button gives an offset of -60.
		pop.showAsDropDown(rl_important_level,
				rl_important_level.getWidth() / 2 - 160, 3);
		
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (imm.isActive()) {
			// 如果开启
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Views of one row in the importance popup.
	class Holder{
		
		ImageView image;
		
		TextView text,tv_line;
	}
	
	
	// Adapter for the importance popup; each position gets its own icon.
	private class PopAdapter extends BaseAdapter {
		
		private List<String> data;
		
		public PopAdapter(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				
				convertView = View.inflate(activity, R.layout.edit_level_item, null);

				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.text = (TextView) convertView.findViewById(R.id.tv_text);
				holder.tv_line	= (TextView) convertView.findViewById(R.id.tv_line);
				convertView.setTag(holder);
				
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			
			// Positions 0 and 1 show a divider below them; the last row, position 2, hides it.
			if(position == 0) {
				holder.image.setImageResource(R.drawable.common_level);
				holder.tv_line.setVisibility(View.VISIBLE);
			}else if(position == 1) {
				holder.image.setImageResource(R.drawable.attention_level);
				holder.tv_line.setVisibility(View.VISIBLE);
			}else if(position == 2) {
				holder.image.setImageResource(R.drawable.importat_level);
				holder.tv_line.setVisibility(View.GONE);
			}
			holder.text.setText(data.get(position));
			
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2222 from the move screen leaves select mode and reloads from page 1,
		// because moved entries change their location.
		if(requestCode == MOVE_COLLECTION_MSG && resultCode == 2222) {
			isEditMode = false;
			OprationData.clear();
			ll_bottom_button.setVisibility(View.GONE);
			iv_up_bottom_line.setVisibility(View.GONE);
			right_text.setText(getString(R.string.select));
			right_text.setTextSize(14);
			onRefresh();
		}else if(requestCode == 100 && resultCode == Activity.RESULT_OK) {
			
			if(data != null) {
				String typeValue = data.getStringExtra("typeValue");
				String importantValue = data.getStringExtra("importantValue");
				String loacationValue = data.getStringExtra("loacationValue");
				String condition = data.getStringExtra("condition");
				SearchDataTask(condition,typeValue,importantValue,loacationValue);
			}
		}else if(requestCode == OPEN_DETAIL_MAG && resultCode ==  RESULT_OK) {
			if(data != null) {
				Bundle update_bundle = data.getBundleExtra("update_bean");
				MsgCollectionBean update_bean = update_bundle.getParcelable("update");
				if(update_bean != null) {
					for(MsgCollectionBean bean : listData) {
						if(bean.id.equals(update_bean.id)) {
							bean.collection_location = update_bean.collection_location;
							bean.important_status = update_bean.important_status;
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}else if(requestCode == OPEN_DETAIL_MAG && resultCode == 1213) {
			if(data != null ) {
				String delete_id = data.getStringExtra("delete");
				if(StringUtil.isNotEmpty(delete_id)) {
					for(MsgCollectionBean bean : listData) {
						if(bean.id.equals(delete_id)) {
							listData.remove(bean);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * 加载更多数据回调方法
	 */

	@Override
	public ArrayList<MsgCollectionBean> loadMoreDatas() throws Exception {
		// Called by the list view for the next page; it returns null when hasnext is false,
		// otherwise it fetches currentpage + 1 right here (page 2 after the first load).
		try {
			if (!hasnext) {
				listView.setHasNext(false);
				return null;
			} else {
				listView.setHasNext(true);
				// loadDataFromeServer has already appended the rows to listData and updated
				// currentpage and hasnext when this returns.
				List<MsgCollectionBean> currentList = loadDataFromeServer((currentpage + 1) + "",
						pagesize + "", TYPE_ON_MORE);
				return (ArrayList<MsgCollectionBean>) currentList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is logged and rethrown so the list view's caller receives it.
			throw e;
		}
	}
	
	
	/**
	 * 下拉刷新
	 */

	@Override
	public void onRefresh() {
		// 下拉刷新数据
		loadData(TYPE_ON_REFRESH, "1", pagesize + "");
	}
	
	
	/**
	 * 搜索数据
	 * 
	 */
	private void SearchDataTask(final String keyStr,final String styleType,final String importantLevel,final String locationStr) {
		
		EMobileTask.doAsync(activity, null, getString(R.string.doc_net_request), 
				new Callable<ArrayList<MsgCollectionBean>>() {

					@Override
					public ArrayList<MsgCollectionBean> call() throws Exception {
						// Server-side search over the current contact's entries using all four
						// filters.
						return ActivityUtil.SearchCollectionMsg(Constants.contactItem.id, keyStr, styleType, importantLevel, locationStr);
					}
				}, new Callback<ArrayList<MsgCollectionBean>>() {
			@Override
			public void onCallback(ArrayList<MsgCollectionBean> list) {
				// Search results replace the list in a single batch, so load-more is switched off.
				listView.setHasNext(false);
				listData.clear();
				listData.addAll(list);
				adapter.notifyDataSetChanged();
			}
			
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				DisplayToast(getString(R.string.request_failed));
			}

		}, false, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared after asking the list view to refresh, so one request gives
		// one reload.
		if(needfresh){
			listView.onRefresh();
			needfresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the shared voice player; getView would create a new one if rows were bound again.
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		super.onDestroy();
	}
	

	
}

/*
 * Shows a paged list of ding work items read from the local SQLite store, where the tab index
 * picks the query (0 published, 1 mine, anything else to-do), and loads further pages when the
 * list comes to rest at its top, adding each page above the rows already shown. The inner adapter
 * draws each item's read and confirm state and lets the user confirm receipt. A confirm posts to
 * the server, rewrites the item's DingWork and DingReply rows in one transaction, then flips the
 * user's entry in memory. Two broadcast receivers are registered in onCreate and removed in
 * onDestroy. One records which ding should show a reply tag. The other resets paging and reloads,
 * unless a local confirm has just set isSureTag. listDatas, pageIndex, hasNext and isLoading are
 * shared between loadData, the scroll listener, the adapter and the receivers.
 */
package com.valberen.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.DingDeatilActivity;
import com.calvivik.view.DingSureDetailActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.bean.DingWorkItem;
import com.calvivik.view.bean.ReciverItem;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	@title  讨论区列表显示 
 */
public class SuperAwesomeCardFragment extends Fragment  {
	/**
	 * Set to the number of rows in the most recently fetched page.
	 */
	private int currIndex;
	/**
	 * Root view cached, so inflating, wiring and the first load happen only on the first
	 * onCreateView call; later calls return the same root.
	 */
	private View view;
	/**
	 * List header used as the loading indicator: VISIBLE while a page loads and INVISIBLE
	 * afterwards, so it keeps its height for the setSelectionFromTop offset.
	 */
	private View headView;
	/**
	 * True from the start of a load until its result or error callback clears it; the scroll
	 * listener reads it so loads don't overlap.
	 */
	private boolean isLoading;
	private static final String ARG_POSITION = "position";
	private PullRefreshAndBottomLoadListView list_view;
	private List<DingWorkItem> listDatas = new ArrayList<DingWorkItem>();
	private RelativeLayout rl_no_data;
	/**
	 * Becomes false once a page comes back shorter than loadCount; DingUpdateBroadeCast sets it
	 * true again on reload.
	 */
	private boolean hasNext = true;
	/**
	 * Tab index from the arguments: 0 is published, 1 is mine, anything else is to-do.
	 */
	private int position;
	private int loadCount = 6;
	private ReplyTagBroadcast updateReplyTagreceiver;
	private DingUpdateBroadeCast dingUpdateReciver;
	/**
	 * Ding id received by ReplyTagBroadcast; rows whose dingId equals it show the reply tag.
	 * Clicking any reply area clears it.
	 */
	private String service_ding_id;
	private DingAdapter adapter;
	/**
	 * Set after a successful local confirm, so the one Ding_Updata_tag broadcast that follows is
	 * swallowed instead of clearing and reloading the list.
	 */
	private boolean isSureTag = false;
	/**
	 * 1-based page number passed to the queries; it advances only after a non-empty page.
	 */
	private int pageIndex = 1;
	
	/**
	 * Puts the tab index in the arguments, where onCreate reads it back, so the value survives
	 * fragment recreation.
	 */
	public static SuperAwesomeCardFragment newInstance(int position) {
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both receivers are registered on the host activity here and must be unregistered on the
		// same activity in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				"Ding_Reply_Update_Tag");
		updateReplyTagreceiver = new ReplyTagBroadcast();
		getActivity().registerReceiver(updateReplyTagreceiver, intentFilter);	
	
		IntentFilter intent = new IntentFilter(
		"Ding_Updata_tag");
		dingUpdateReciver = new DingUpdateBroadeCast();
		getActivity().registerReceiver(dingUpdateReciver, intent);
		
		// getArguments() is non-null only for instances built by newInstance; constructing the
		// fragment another way fails here.
		position = getArguments().getInt(ARG_POSITION);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view == null){
		view = inflater.inflate(R.layout.work_center_list_content, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.grey8));
		View tv = view.findViewById(R.id.head_layout);
		tv.setVisibility(View.GONE);
		View tv_img = view.findViewById(R.id.search_layout);
		tv_img.setVisibility(View.GONE);
		list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.list_view);
		rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);
		headView = (LinearLayout) inflater.inflate(R.layout.top_more_list_head, null);
		headView.setBackgroundColor(getResources().getColor(R.color.grey8));
		list_view.addHeaderView(headView);
		list_view.setHasNext(false);
		// Older pages load only while hasNext is true and no load is running. The check fires when
		// scrolling stops or flings (state 1, touch scroll, is excluded) with the first visible
		// position at 0, meaning the header is at the top.
		list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (hasNext && !isLoading) {
						if (adapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							adapter.notifyDataSetChanged();
		                }
						if (!isLoading && view.getFirstVisiblePosition() == 0 && scrollState != 1)
							loadData();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		// The adapter holds the same listDatas instance that loadData prepends to, so
		// notifyDataSetChanged alone shows new rows.
		adapter = new DingAdapter(listDatas);
		list_view.setAdapter(adapter);
		loadData();
		}
		return view;
	}
	/**
	 * Proceeds unless a load is already running and no pages remain; the scroll listener adds its
	 * own hasNext && !isLoading check before calling.
	 */
	private void loadData() {
		if (!isLoading || hasNext) {
			isLoading = true;
			headView.setVisibility(View.VISIBLE);
			// The Callable does the database reads; its list goes to the first Callback, and a
			// thrown exception goes to the second.
			EMobileTask.doAsync(getActivity(), null, null, new Callable<List<DingWorkItem>>() {
				@Override
				public List<DingWorkItem> call() throws Exception {
					List<DingWorkItem> item = new ArrayList<DingWorkItem>();
					// Published and to-do pages fill sendUserName with one name lookup per row.
					// The mine tab skips this because the adapter shows the current user's own
					// name there.
					if(position == 0){
						//发布
				item = SQLTransaction.getInstance().queryNumberDingdataById(Constants.contactItem.id, pageIndex, loadCount);
				for(DingWorkItem dingItem:item){
					String username = SQLTransaction.getInstance().queryNameByID(dingItem.sendId);
					dingItem.sendUserName = username;
				}
					currIndex = item.size();
					}else if(position == 1){
						//我的
				item = SQLTransaction.getInstance().queryMyDingById(Constants.contactItem.id, pageIndex, loadCount);
					currIndex = item.size();

					}else{
						//待办
				item =SQLTransaction.getInstance().queryReciverDingById(Constants.contactItem.id, pageIndex, loadCount);
				for(DingWorkItem dingItem:item){
					String username = SQLTransaction.getInstance().queryNameByID(dingItem.sendId);
					dingItem.sendUserName = username;
				}
					currIndex = item.size();

					}
					// The page is reversed before being inserted at index 0. For example, a query
					// result [a, b, c] becomes [c, b, a] ahead of the rows already listed.
					Collections.reverse(item);//反排序
					return item;
				}
			}, new Callback<List<DingWorkItem>>() {
				@Override
				public void onCallback(List<DingWorkItem> result) {
					if(result!=null && result.size()!=0){
						list_view.setVisibility(View.VISIBLE);
						rl_no_data.setVisibility(View.GONE);
						int size = result.size();
						// A short page ends paging: 4 rows against a loadCount of 6 sets hasNext
						// false.
						if (size < loadCount) {
							hasNext = false;
						}
						// Depends on DingWorkItem.equals. When every fetched item is already
						// listed, nothing is added, but paging state still advances below.
						if (listDatas.containsAll(result)) {
						} else {
							listDatas.addAll(0,result);
						}
						adapter.notifyDataSetChanged();
						// Keeps the reading position after prepending. With 6 new rows, adapter
						// position 8 (header at 0, new rows at 1 to 6) is placed one header height
						// from the top, so the new rows sit above the viewport.
						list_view.setSelectionFromTop(size+2, headView.getHeight());
						headView.setVisibility(View.INVISIBLE);
						isLoading = false;
						pageIndex++;
					}else{
						// An empty first page switches to the no-data view; an empty later page
						// just hides the indicator and allows loading again.
						if(pageIndex == 1){
							rl_no_data.setVisibility(View.VISIBLE);
							list_view.setVisibility(View.GONE);
						}else{
							headView.setVisibility(View.INVISIBLE);
							isLoading = false;
						}
					}
				}
			}, new Callback<Exception>() {
				@Override
				public void onCallback(Exception ee) {
					// On a failed load the no-data view is shown only if nothing has loaded yet,
					// and isLoading is cleared so scrolling can retry.
					headView.setVisibility(View.INVISIBLE);
					if(listDatas==null || listDatas.isEmpty()){
						list_view.setVisibility(View.GONE);
						rl_no_data.setVisibility(View.VISIBLE);
					}
					isLoading = false;
				}
			});

		}
	}
	

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws; any exception here is printed
		// and not rethrown.
		try {
			if(updateReplyTagreceiver!=null){
				getActivity().unregisterReceiver(updateReplyTagreceiver);
			}
			if(dingUpdateReciver!=null){
				getActivity().unregisterReceiver(dingUpdateReciver);
			}
		    } catch (Exception ex) {
		         ex.printStackTrace();
		}
	}
	
	 /**
	  * Binds listDatas rows to ding_detail_item views and attaches the click handlers for detail,
	  * confirm list and confirm receipt.
	  */
	 class DingAdapter extends SwipeBaseAdapter{
		public DingAdapter(List datas) {
			 this.datas = datas;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder = null;
			// View holder pattern: lookups run once per inflated row, and recycled rows reuse the
			// Holder stored in the tag.
			if(convertView==null ){
				holder = new Holder();
				 v = View.inflate(getActivity(), R.layout.ding_detail_item,null);
				 holder.title = (TextView) v.findViewById(com.lorsalin.error.R.id.title);
				 holder.isnew = (ImageView) v.findViewById(R.id.isnew);
				 holder.iv_reply_tag = (ImageView) v.findViewById(R.id.iv_reply_tag);
				 holder.user_time = (TextView) v.findViewById(R.id.user_time);
				 holder.reply_image = v.findViewById(R.id.reply_image);
				 holder.reply_text_num = (TextView) v.findViewById(R.id.reply_text_num);
				 holder.all_sure = (TextView) v.findViewById(R.id.all_sure);
				 holder.reply_layout = (LinearLayout) v.findViewById(R.id.reply_layout);
				 holder.sure_receive = v.findViewById(R.id.sure_receive);
				 holder.all_sure_image = (ImageView) v.findViewById(R.id.all_sure_image);
				 holder.progress = (ProgressBar) v.findViewById(R.id.progress);
				 holder.reply_state_layout = (RelativeLayout) v.findViewById(R.id.reply_state_layout);
				 holder.line = (View) v.findViewById(R.id.line);
				 holder.work_msg_time = (TextView) v.findViewById(R.id.work_msg_time);
				 holder.sure_all_line = v.findViewById(R.id.sure_all_line);
				 v.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// This position is the adapter's data index and shadows the fragment's tab index,
			// which is reached as SuperAwesomeCardFragment.this.position.
			final DingWorkItem item = (DingWorkItem) datas.get(position);
			// Recycled rows keep the previous item's drawable and visibility, so these defaults
			// are reset before each item's state is applied.
			holder.all_sure.setCompoundDrawables(null, null, null, null);
			holder.progress.setVisibility(View.GONE);
			holder.sure_all_line.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.iv_reply_tag.setVisibility(View.INVISIBLE);
			
			// item.dingId must be non-null; a null service_ding_id never matches.
			if(item.dingId.equals(service_ding_id)){
				holder.iv_reply_tag.setVisibility(View.VISIBLE);
			}
			holder.title.setText(item.dingContent);
			String userName = "";
			// On the mine tab the current user is the sender, so their own lastname is shown
			// instead of sendUserName.
			if(SuperAwesomeCardFragment.this.position == 1){//我的
				userName = Constants.contactItem.lastname;
			}else{
				userName = item.sendUserName;
			}
			
			holder.user_time.setText(userName+"  "+
					item.dingTime);
			holder.work_msg_time.setText(item.dingTime);
			List dingReplys = item.dingReplys;
			final List<ReciverItem> dingRecivers = item.dingRecivers;
			//发布
		  if(item.sendId.equals(Constants.contactItem.id)){
			  String confirm = "";
			  for(ReciverItem itemss:dingRecivers){
				  if(itemss.userid.equals(Constants.contactItem.id)){
					  confirm = itemss.confirm;
					  break;
				  }
			  }
			  // The sender is also an unread receiver: the confirm-receipt button and new marker
			  // are shown in place of the reply and status area.
			  if("false".equals(confirm)){//未阅
				holder.reply_state_layout.setVisibility(View.GONE);
				holder.sure_receive.setVisibility(View.VISIBLE);
				holder.all_sure.setVisibility(View.GONE);
				holder.all_sure_image.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				holder.isnew.setVisibility(View.VISIBLE);
				holder.sure_all_line.setVisibility(View.GONE);
			}else if("true".equals(confirm)){//已阅
						// Collects receivers still unconfirmed. For example, 5 receivers with 2
						// false give a 3/5 progress bar and "2" plus the unconfirmed text.
						List<String> false_array = new ArrayList<>();
						for(ReciverItem rec:dingRecivers){
							if(rec.confirm.equals("false")){
								false_array.add(rec.userid);
							}
						}
						holder.reply_state_layout.setVisibility(View.VISIBLE);
						holder.sure_receive.setVisibility(View.GONE);
						holder.all_sure.setVisibility(View.VISIBLE);
						holder.all_sure_image.setVisibility(View.GONE);
						holder.isnew.setVisibility(View.INVISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.sure_all_line.setVisibility(View.VISIBLE);
						// Reply summary: 3 replies show "3" plus the reply string; none show the
						// go-to-detail string.
						if(dingReplys.size() != 0&&dingReplys!=null){
							holder.reply_text_num.setText(dingReplys.size()+getString(R.string.reply));
						}else{
							holder.reply_text_num.setText(R.string.page_to_deatil);
						}
						
						if(false_array.size()==0){
							Drawable drawable = getResources().getDrawable(R.drawable.all_sure);
							holder.all_sure.setText(R.string.confirmed_all);
							holder.progress.setVisibility(View.GONE);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.all_sure.setCompoundDrawables(drawable,
									null, null, null);
						}else{
							holder.all_sure.setCompoundDrawables(null, null, null, null);
						// When nobody has confirmed, the count is shown without a progress bar.
						if(false_array.size()==dingRecivers.size()){
								holder.progress.setVisibility(View.GONE);
							holder.all_sure.setText(false_array.size()+getString(R.string.unconfirmed));
						}else{
								holder.progress.setVisibility(View.VISIBLE);
								holder.progress.setMax(dingRecivers.size());
								int ii = dingRecivers.size() - false_array.size();
								holder.progress.setProgress(ii);
								holder.all_sure.setText(false_array.size()+getString(R.string.unconfirmed));
							}
						}
				}else{//多选接收人
					// Sender who is not a receiver: confirmed entries are counted and one of three
					// states is chosen (all, none or partial). For example, 4 receivers with 1
					// confirmed give progress 1/4 and "3" plus the unconfirmed text.
					holder.isnew.setVisibility(View.INVISIBLE);
					holder.reply_state_layout.setVisibility(View.VISIBLE);
					holder.sure_receive.setVisibility(View.GONE);
					holder.all_sure.setVisibility(View.VISIBLE);
					holder.all_sure_image.setVisibility(View.GONE);
					holder.sure_all_line.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					List<String> true_array = new ArrayList<String>();
					for(ReciverItem rec:dingRecivers){
						if(rec.confirm.equals("true")){
							true_array.add(rec.confirm);
						}
					}
					if(dingReplys.size() != 0&&dingReplys!=null){
						holder.reply_text_num.setText(dingReplys.size()+getString(R.string.reply));
					}else{
						holder.reply_text_num.setText(R.string.page_to_deatil);
					}
					if(true_array.size() == dingRecivers.size()){
						Drawable drawable = getResources().getDrawable(R.drawable.all_sure);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						holder.all_sure.setCompoundDrawables(drawable,
								null, null, null);
						holder.all_sure.setText(R.string.confirmed_all);
						holder.progress.setVisibility(View.GONE);
					}else if(true_array.size() == 0){
						holder.progress.setVisibility(View.GONE);
						holder.all_sure.setText(dingRecivers.size()+getString(R.string.unconfirmed));
						holder.all_sure.setCompoundDrawables(
								null, null, null, null);
					}else{
						holder.progress.setVisibility(View.VISIBLE);
						holder.progress.setMax(dingRecivers.size());
						holder.progress.setProgress(true_array.size());
						holder.all_sure.setText((dingRecivers.size()-true_array.size())+getString(R.string.unconfirmed));
						holder.all_sure.setCompoundDrawables(
								null, null, null, null);
					}
				}
				//接收消息
		  }else{
			  // Current user is a receiver: only their own entry matters, and the loop stops at
			  // the first match. With no match or an empty confirm, only the defaults reset above
			  // apply.
			  for(ReciverItem items:dingRecivers){
				  if(items.userid.equals(Constants.contactItem.id)){
					  String confirm = items.confirm;
					  if(StringUtil.isNotEmpty(confirm)){
						  if(confirm.equals("false")){//未阅
							  holder.isnew.setVisibility(View.VISIBLE);
							  holder.reply_state_layout.setVisibility(View.GONE);
							  holder.sure_receive.setVisibility(View.VISIBLE);
							  holder.all_sure.setVisibility(View.GONE);
							  holder.all_sure_image.setVisibility(View.GONE);
							  holder.line.setVisibility(View.VISIBLE);
							  holder.sure_all_line.setVisibility(View.GONE);
							  break;
						  }else{//已阅
							  // Already read: the status icon is shown instead of the confirm
							  // count, along with the reply summary.
							  holder.isnew.setVisibility(View.INVISIBLE);
							  holder.reply_state_layout.setVisibility(View.VISIBLE);
							  holder.sure_receive.setVisibility(View.GONE);
							  holder.all_sure.setVisibility(View.GONE);
							  holder.line.setVisibility(View.GONE);
							  holder.sure_all_line.setVisibility(View.VISIBLE);
							  holder.all_sure_image.setVisibility(View.VISIBLE);
							  List<String> true_array = new ArrayList<String>();
							  for(ReciverItem rec:dingRecivers){
									if(rec.confirm.equals("true")){
										true_array.add(rec.confirm);
									}
								}
							
								if(dingReplys.size() != 0&&dingReplys!=null){
									holder.reply_text_num.setText(dingReplys.size()+getString(R.string.reply));
								}else{
									holder.reply_text_num.setText(R.string.page_to_deatil);
								}
								break;
						  }
					  }
					  break;
				  }
			  }
		  }
			  
			
			
			// Listeners are reattached on every bind so each closure captures this row's item.
			holder.reply_state_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the tag on the clicked layout and clears service_ding_id so rebound
					// rows stop showing it, then opens the detail screen for this ding.
					v.findViewById(R.id.iv_reply_tag).setVisibility(View.INVISIBLE);
					service_ding_id = null;
					Intent re = new Intent(getActivity(),DingDeatilActivity.class);
					re.putExtra("Reply_datas", item.dingId);
					startActivity(re);
				}
			});
			holder.all_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DingSureDetailActivity.class);
					intent.putExtra("Service_ding_msg_id", item.dingId);
					startActivity(intent);
				}
			});
			
			holder.sure_receive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirm receipt: the server call and the local rewrite run in the Callable,
					// and the outcome is reported to the callbacks below.
					EMobileTask.doAsync(getActivity(), null, getString(R.string.doc_net_request), new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							// A null response yields false, which makes the result callback show
							// the retry toast.
							JSONObject jb = EMobileHttpClientData.setData2Services(getActivity(), null, item.dingId, "confirm", "/mobile/plugin/ding/postjson.jsp");
							if (jb!= null) {
								// A missing key makes getJSONObject or getString throw
								// JSONException, which goes to the exception callback and skips
								// the database work.
								JSONObject dingObject = jb.getJSONObject("ding");
								String content = dingObject.getString("content");
								JSONArray dingRecivers = dingObject.getJSONArray("dingRecivers");
								JSONArray dingReplys = dingObject.getJSONArray("dingReplys");
								String id = dingObject.getString("id");
								String messageid = dingObject.getString("messageid");
								String operateDate = dingObject.getString("operateDate");
								String replyUpdate = dingObject.getString("replyUpdate");
								String scopeid = dingObject.getString("scopeid");
								String sendid = dingObject.getString("sendid");
								// The deletes and all receiver rows and reply rows are one
								// transaction, so a failure while inserting keeps the old rows.
								EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
								try {
								// Single quotes in the id are doubled so it stays inside the SQL
								// string literal; a'b becomes 'a''b'.
								String sql = "select * from DingWork where service_ding_msgId = '" + id.replace("'", "''") + "'";
								List<Map<String, String>> queryResult = EM_DBHelper.getEMDBHelper().queryBySql(sql);
								if(queryResult.size() != 0){
									EM_DBHelper.getEMDBHelper().delete("DingWork", "service_ding_msgId = '" + id.replace("'", "''") + "'");// 先删除当前消息
								}
								String sql2 = "select * from DingReply where servicer_dingId = '" + id.replace("'", "''") + "'";
								List<Map<String, String>> queryResult2 = EM_DBHelper.getEMDBHelper().queryBySql(sql2);
								if(queryResult2.size() != 0){
									EM_DBHelper.getEMDBHelper().delete("DingReply", "servicer_dingId = '" + id.replace("'", "''") + "'");// 先删除当前消息最新的回复
								}
								
								
								// One DingWork row is written per receiver, each repeating the
								// ding's content, sender and time with that receiver's confirm
								// flag.
								for(int j = 0;j<dingRecivers.length();j++){
									JSONObject itemss = dingRecivers.getJSONObject(j);
									String confirm = itemss.getString("confirm");
									String userid = itemss.getString("userid");
									Map<String, String> item = new HashMap<String, String>();
									item.put("conversationid", scopeid);
									item.put("messageId", messageid);
									item.put("service_ding_msgId", id);
									item.put("ding_sendId", sendid);
									item.put("ding_confirm", confirm);
									item.put("ding_content", content);
									item.put("ding_time", operateDate);
									item.put("ding_reciver", userid);
									EM_DBHelper.getEMDBHelper().insert("DingWork", item);
								}
								// Reply rows are keyed by each reply's own dingid field, not by
								// the outer id.
								for(int s = 0;s<dingReplys.length();s++){
									JSONObject itemssss = dingReplys.getJSONObject(s);
									String reply_contents = itemssss.getString("content");
									String reply_date = itemssss.getString("operate_date");
									String reply_user_id = itemssss.getString("userid");
									Map<String, String> item = new HashMap<String, String>();
									item.put("reply_content", reply_contents);
									item.put("reply_date", reply_date);
									item.put("reply_user_id", reply_user_id);
									item.put("servicer_dingId", itemssss.getString("dingid"));
									EM_DBHelper.getEMDBHelper().insert("DingReply", item);
								}
								EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
								} finally {
								// In finally, so an exception during the deletes or inserts rolls
								// the transaction back before it reaches the exception callback.
								EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
								}
								return true;
							}else{
								return false;
							}
						}
					}, 
					new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean result) {
							// On success only the in-memory entry for the current user is flipped
							// to "true", and invalidateViews rebinds the visible rows without a
							// reload. isSureTag makes the next update broadcast skip its reload.
							if(result){
								for(ReciverItem itemss:dingRecivers){
									  if(itemss.userid.equals(Constants.contactItem.id)){
										  itemss.confirm = "true";
										  list_view.invalidateViews();
										  isSureTag = true;
										  break;
									  }
								}
							}else{
								Toast.makeText(getActivity(), getString(R.string.load_fail_try_again), Toast.LENGTH_SHORT).show();
							}
						}
					},new Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {
							// Errors from the request, the JSON parsing or the database are
							// reported through the shared exception toast helper.
							ExceptionWorkAndToast.ExceptionToast(getActivity(),e);
						}
					}, false, true);
				}
			});
			return v;
	}
	
		 /**
		  * Cached child views for one row, filled once per inflated row and stored in its tag.
		  */
		 class Holder{
			 TextView title,user_time,reply_text_num,work_msg_time;
			 TextView all_sure;
			 LinearLayout reply_layout;
			 ImageView isnew,all_sure_image,iv_reply_tag;
			 View sure_receive,reply_image,line,sure_all_line;
			 ProgressBar progress;
			 RelativeLayout reply_state_layout;
		 }
	}
	 
	 /**
	  * 接受到广播，回复列表显示
	  *
	  */
	 public class DingUpdateBroadeCast extends BroadcastReceiver{
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Reloads from page 1 after clearing the list and reopening paging. If a local
				// confirm set isSureTag, this broadcast only clears the flag.
				if(!isSureTag){
					listDatas.clear();
					hasNext = true;
					pageIndex = 1;
					loadData();
					
				}else{
					isSureTag = false;
				}
			}
		}
	 public class ReplyTagBroadcast extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Stores the id only; matching rows show the tag the next time they are bound.
				service_ding_id  = intent.getStringExtra("service_ding_id");
			}
		}
	 
	public interface setOnDingMsgDataListener{
		 void setDingReplyData(DingWorkItem work);
		 void setDingReciverData(List<ReciverItem> recivers);
	}
}

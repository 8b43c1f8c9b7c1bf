/*
 * Shows one saved chat message passed in through the starting intent and lets the user change its
 * importance, forward it, move it to another directory or delete it. The content area is chosen by
 * message type: an image from the server or from base64 content, a voice clip with tap-to-play,
 * emoji-decoded text, or plain text. Importance changes and moves are kept in fields and only
 * handed back to the caller when the back button is tapped. Deletion returns its own result and
 * finishes at once. The voice player created during setup is released in onDestroy.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.MsgCollectionBean;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.AndroidEmoji;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Holds the displayed bean plus pending edits (updateLocation, updateImportant) that tv_back turns
 * into an activity result; every click on tv_back, tv_menu, tv_commonly and iv_detail is routed
 * through onClick.
 */
public class FavoriteItemDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView iv_detail, iv_sender_head;
	private TextView tv_back, tv_menu, tv_commonly, tv_detail, tv_sender_name, tv_collection_time;
	private View view_transparent;
	
	/**
	 * The bean from the intent; on back it is edited in place with any pending changes and sent
	 * back as the result.
	 */
	private MsgCollectionBean msgCollectionBean;
	private Activity activity;
	/**
	 * updateLocation and updateImportant stay null until a move result or a successful level
	 * change, and tv_back checks them to decide whether to set RESULT_OK; a non-empty favid means
	 * the image is fetched from the server.
	 */
	private String updateLocation = null, updateImportant = null, favid;
	/**
	 * Current level "1", "2" or "3", kept in step with the badge by setImportanStatus and compared
	 * in the popup to reject picking the same level.
	 */
	private String important_status;
	/**
	 * Set only for voice messages, so onDestroy can release it.
	 */
	private MediaPlayer voicePlayer;
	/**
	 * Request code for the move screen, matched again in onActivityResult.
	 */
	private static final int  MOVE_COLLECTION_MSG = 0x4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_item_detail);
		activity = this;
		// Requires the starting intent to carry a bundle "item" holding a parcelable "bean"; there
		// is no fallback if either is absent.
		Bundle bundle = getIntent().getBundleExtra("item");
		msgCollectionBean = bundle.getParcelable("bean");
		important_status = msgCollectionBean.important_status;
		favid = msgCollectionBean.favid;
		// initview must run first, because setImportanStatus writes to tv_commonly, which initview
		// looks up.
		initview();
		setImportanStatus(important_status);
	}
	
	/**
	 * Maps "2" to attention and "3" to important, and any other non-null value to general "1",
	 * normalising the field too; for example "5" shows general and stores "1". A null argument
	 * changes nothing.
	 */
	private void setImportanStatus(String important_status){
		if(important_status!=null){
			if(important_status.equals("2")){
				this.important_status = "2";
				tv_commonly.setText(getString(R.string.attention));
				tv_commonly.setTextColor(getResources().getColor(R.color.favorite_item_detail_attention));
				tv_commonly.setBackgroundResource(R.drawable.favorite_item_detaile_attention_bg);
			}else if(important_status.equals("3")){
				this.important_status = "3";
				tv_commonly.setText(getString(R.string.important));
				tv_commonly.setTextColor(getResources().getColor(R.color.favorite_item_detail_important));
				tv_commonly.setBackgroundResource(R.drawable.favorite_item_detaile_important_bg);
			}else{
				this.important_status = "1";
				tv_commonly.setText(getString(R.string.commonly));
				tv_commonly.setTextColor(getResources().getColor(R.color.subscribe_item_text_color));
				tv_commonly.setBackgroundResource(R.drawable.favorite_item_detaile_commonly_bg);
			}
		}
	}
	
	/**
	 * Binds the views, fills the sender row, and makes exactly one of iv_detail, tv_detail or
	 * rl_radio_content visible according to msg_type.
	 */
	private void initview(){
		tv_back = (TextView)findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_menu = (TextView)findViewById(R.id.tv_menu);
		tv_menu.setOnClickListener(this);
		RelativeLayout rl_radio_content = (RelativeLayout) findViewById(R.id.rl_radio_content);
		TextView 
		tv_radio_length = (TextView) findViewById(R.id.tv_radio_length);
		tv_sender_name = (TextView)findViewById(R.id.tv_sender_name);
		// The sender's name is looked up in local SQLite by sender_id, not taken from the bean.
		String sender_name = SQLTransaction.getInstance().queryNameByID(msgCollectionBean.sender_id);
		tv_sender_name.setText(sender_name);
		tv_collection_time = (TextView)findViewById(R.id.tv_collection_time);
		String collection_time = msgCollectionBean.collection_time;
		// Keeps only the text before the first space, so a value such as "day time" shows just
		// "day".
		if(collection_time.contains(" ")){
			collection_time = collection_time.substring(0, collection_time.indexOf(" "));
			tv_collection_time.setText(collection_time);
		}else
			tv_collection_time.setText(collection_time);
		tv_commonly = (TextView)findViewById(R.id.tv_commonly);
		tv_commonly.setOnClickListener(this);
		tv_detail = (TextView)findViewById(R.id.tv_detail);
		iv_sender_head = (ImageView)findViewById(R.id.iv_sender_head);
		setHeaderUrl(iv_sender_head, msgCollectionBean.head_url);
		iv_detail = (ImageView)findViewById(R.id.iv_detail);
		iv_detail.setOnClickListener(this);
		// Server images use a thumbnail URL made by replacing "client" in the server address with
		// "downloadpic"; onClick rebuilds the same string to find the cached file.
		if("RC:ImgMsg".equals(msgCollectionBean.msg_type)&&StringUtil.isNotEmpty(favid)){
			iv_detail.setVisibility(View.VISIBLE);
			tv_detail.setVisibility(View.GONE);
			rl_radio_content.setVisibility(View.GONE);
			String url = Constants.serverAdd.replace("client", "downloadpic")+ "?url="+favid+"&thumbnail=1";
			ImageLoader.getInstance(activity).DisplayImage(url, iv_detail, false, R.drawable.blog_photo_failure);
		}else if("RC:ImgMsg".equals(msgCollectionBean.msg_type)){
			iv_detail.setVisibility(View.VISIBLE);
			tv_detail.setVisibility(View.GONE);
			rl_radio_content.setVisibility(View.GONE);
			String fileName = System.currentTimeMillis()+"";
			String path = ActivityUtil.getPathFromBase64(this, msgCollectionBean.collection_content, fileName);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///"+path, iv_detail, (ImageLoadingListener) null);
		}else if("RC:VcMsg".equals(msgCollectionBean.msg_type)){
			rl_radio_content.setVisibility(View.VISIBLE);
			iv_detail.setVisibility(View.GONE);
			tv_detail.setVisibility(View.GONE);
			try{
				// The duration comes from the "duration" key of the extra JSON, and the audio file
				// is written once here from contentHtml.
				JSONObject json = new JSONObject(msgCollectionBean.extra);
				String len = ActivityUtil.getDataFromJson(json, "duration");
				tv_radio_length.setText(len+"秒");
				// One player is reused for every tap; the listener below resets it before each new
				// data source.
				final MediaPlayer player = new MediaPlayer();
				voicePlayer = player;
				String fileName = System.currentTimeMillis()+"";
				final String path = ActivityUtil.getPathFromBase64(activity, msgCollectionBean.contentHtml, fileName);
				final AnimationDrawable aniDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.rc_an_voice_receive);
				// On completion the animation is stopped and hidden, so the icon stops moving when
				// playback ends by itself.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						aniDrawable.stop();
						aniDrawable.setVisible(false, false);
					}
				});
				rl_radio_content.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap toggles playback: it stops if playing, otherwise it puts the
						// animated icon on the row and plays from the start.
						if(msgCollectionBean.contentHtml!=null){
							if(player.isPlaying()){
								aniDrawable.stop();
								player.stop();
							}else {
								ImageView iv_radio_icon = (ImageView) v.findViewById(R.id.iv_radio_icon);
								iv_radio_icon.setImageDrawable(aniDrawable);
								aniDrawable.start();
								try {
									// reset returns the player to the idle state, which
									// setDataSource requires after a previous stop or completion.
									player.reset();
									player.setDataSource(path);
									player.prepare();
									player.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if("RC:TxtMsg".equals(msgCollectionBean.msg_type)){
			rl_radio_content.setVisibility(View.GONE);
			iv_detail.setVisibility(View.GONE);
			tv_detail.setVisibility(View.VISIBLE);
			String content = msgCollectionBean.collection_content;
			// Text is URL-decoded as UTF-8 and then converted for emoji; if decoding fails, the
			// raw content is shown instead.
			try {
				tv_detail.setText(AndroidEmoji.ensure(URLDecoder.decode(content,"UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
				tv_detail.setText(content);
			}
		}else{
			rl_radio_content.setVisibility(View.GONE);
			iv_detail.setVisibility(View.GONE);
			tv_detail.setVisibility(View.VISIBLE);
			tv_detail.setText(msgCollectionBean.collection_content);
		}
	}
	
	/**
	 * Wraps the given id in the same download endpoint with thumbnail=1 and loads it into the view
	 * through the app's ImageLoader.
	 */
	private void setHeaderUrl(ImageView imageview, String url){
		url = Constants.serverAdd.replace("client", "downloadpic")+ "?url="+url+"&thumbnail=1";
		ImageLoader.getInstance(this).DisplayImage(url, imageview, false, R.drawable.widget_dface_loading);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail:
			// Opens the file cached for the thumbnail URL; images built from base64 content (empty
			// favid) do nothing on tap.
			if(StringUtil.isNotEmpty(favid)){
				String url = Constants.serverAdd.replace("client", "downloadpic")+ "?url="+favid+"&thumbnail=1";
				String path = ImageLoader.getInstance(activity).getFileCache().getFile(url).getPath();
				ActivityUtil.openPicture(activity, path);
			}
			break;
		case R.id.tv_back:
			// Only when something changed is the bean updated and returned under
			// "update_bean"/"update"; otherwise the screen finishes without setting a result.
			if(StringUtil.isNotEmpty(updateImportant)||StringUtil.isNotEmpty(updateLocation)){
				Intent intent = new Intent();
				if(StringUtil.isNotEmpty(updateLocation)){
					msgCollectionBean.collection_location = updateLocation;
				}if(StringUtil.isNotEmpty(updateImportant)){
					msgCollectionBean.important_status = updateImportant;
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("update", msgCollectionBean);
				intent.putExtra("update_bean", bundle);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.tv_commonly:
			createImportantDialog();
			break;
		case R.id.tv_menu:
			// Sheet ids 0x1 forward, 0x2 move and 0x3 delete are the values switched on in
			// onClickItem.
			IosDialog dialog = new IosDialog(this);
			final List<SheetItem> items = new ArrayList<SheetItem>();
			items.add(new SheetItem(getString(R.string.forwarding),
					null, 0x1));
			items.add(new SheetItem(getString(R.string.change_directory),
					null, 0x2));
			items.add(new SheetItem(getString(R.string.delete),
					"#ffff4444", 0x3));
			dialog.setSheetItems(items,
					new OnSheetMyItemClickListner() {
						@Override
						public void onClickItem(int which) {
							switch (which) {
							case 0x1:
								
								// Builds a one-element list of the matching message type for
								// ResendListActivity. An image uses collection_content as its
								// first URI and favid as its second.
								List<Parcelable> datas = new ArrayList<Parcelable>();
								String content = msgCollectionBean.msg_type;
		        				if(content.equals("RC:ImgMsg")){
			        				datas.add(ImageMessage.obtain(Uri.parse(msgCollectionBean.collection_content), Uri.parse(msgCollectionBean.favid)));
			        			}else if(content.equals("RC:TxtMsg")){
			        				datas.add(new TextMessage(msgCollectionBean.collection_content));
			        			}else if(content.equals("RC:VcMsg")){
			        				int duration = 0;
			        				VoiceMessage message = null;
			        				try {
										JSONObject json = new JSONObject(msgCollectionBean.extra);
										String len = ActivityUtil.getDataFromJson(json, "duration");
										// The duration must parse as an int; the voice file is
										// decoded again here rather than reusing the one from
										// initview.
										duration = Integer.parseInt(len);
										String fileName = System.currentTimeMillis()+"";
										String path = ActivityUtil.getPathFromBase64(FavoriteItemDetailActivity.this, msgCollectionBean.contentHtml, fileName);
										message = VoiceMessage.obtain(Uri.parse(path), duration);
									} catch (Exception e) {
										e.printStackTrace();
									}
			        				datas.add(message);
			        			}
		        				Intent i = new Intent(activity,ResendListActivity.class);
		        				i.putParcelableArrayListExtra("list_msg_data",(ArrayList<? extends Parcelable>) datas);
		        				activity.startActivity(i);
								
								break;
							case 0x2:
								// The move screen receives this single id in "move_data"; its
								// result arrives in onActivityResult under MOVE_COLLECTION_MSG.
								List<String> idSet = new ArrayList<String>();
								idSet.add(msgCollectionBean.id);
								Intent intent = new Intent(FavoriteItemDetailActivity.this, CollectionDirectoryActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putStringArrayListExtra("move_data", (ArrayList<String>)idSet);
								startActivityForResult(intent, MOVE_COLLECTION_MSG);
								break;
							case 0x3:
								// Deletion asks for a second confirmation through its own one-item
								// sheet.
								IosDialog dialog = new IosDialog(FavoriteItemDetailActivity.this);
								final List<SheetItem> items = new ArrayList<SheetItem>();
								items.add(new SheetItem(getString(R.string.confirm_deletion),
										"#ffff4444", 0x1));
								dialog.setSheetItems(items,
										new OnSheetMyItemClickListner() {
											@Override
											public void onClickItem(int which) {
											switch (which) {
											case 0x1:
												// The server delete runs through EMobileTask. A true
												// result returns the bean under
												// "delete_bean"/"delete" with result code 1213 and
												// finishes; false or an exception shows the failure
												// toast and keeps the screen open.
												EMobileTask.doAsync(activity, null,
														getString(R.string.doc_net_request),
														new Callable<Boolean>() {
															@Override
															public Boolean call()
																	throws Exception {
																return ActivityUtil.deleteCollectMsg(msgCollectionBean.id);
															}
														}, new Callback<Boolean>() {
															
															@Override
															public void onCallback(Boolean data) {
																if(!data){
																	DisplayToast(getString(R.string.delete_failed));
																}else{
																	DisplayToast(getString(R.string.doc_delete_success));
																	Intent intent = new Intent();
																	Bundle bundle = new Bundle();
																	bundle.putParcelable("delete", msgCollectionBean);
																	intent.putExtra("delete_bean", bundle);
																	setResult(1213, intent);
																	finish();
																}
													
															}
														},new Callback<Exception>(){

															@Override
															public void onCallback(
																	Exception data) {
																DisplayToast(getString(R.string.delete_failed));
															}
													
														},false, true);
												break;
											}
											}
										});
								dialog.show();
								break;
							}
						}
					});
			dialog.show();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees the native player; it is null for non-voice messages.
		if(voicePlayer != null){
			voicePlayer.release();
			voicePlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2222 from the move request stores the new location, which is reported
		// to the caller when back is tapped.
		if(requestCode == MOVE_COLLECTION_MSG && resultCode == 2222)
			updateLocation = data.getStringExtra("new_msg_location");
	}
	
	/**
	 * Sends the level for this bean's id to the server. On true it records updateImportant and
	 * redraws the badge, while null, false or an exception shows the failure toast and leaves the
	 * level unchanged.
	 */
	private void editImportantLevel(final String level){
		EMobileTask.doAsync(activity, null,
				getString(R.string.doc_net_request),
				new Callable<Boolean>() {
					@Override
					public Boolean call()
							throws Exception {
						return ActivityUtil.editImportantLevel(msgCollectionBean.id,level);
					}
				}, new Callback<Boolean>() {
					
					@Override
					public void onCallback(Boolean data) {
						if(data!=null&&data){
							updateImportant = level;
							DisplayToast("重要程度变更成功");
							setImportanStatus(level);
						}else{
							DisplayToast("重要程度变更失败");
						}
					}
				},new Callback<Exception>(){

					@Override
					public void onCallback(
							Exception data) {
						DisplayToast("重要程度变更失败");
					}
			
				},false, true);
	}
	
	/**
	 * Caches the row views of PopAdapter so that recycled rows skip findViewById.
	 */
	class Holder{
		ImageView image;
		TextView text;
		TextView tv_line;
	}

	/**
	 * Shows a 300 px wide popup anchored under the badge and shifted 130 px left, listing the
	 * three levels in the order general, attention, important.
	 */
	private void createImportantDialog(){
		View rootView = View.inflate(activity, R.layout.collect_important_edit, null);
		final PopupWindow pop = new PopupWindow(rootView, 300, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// Tapping anywhere on the popup's root view also dismisses it.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pop!=null){
					pop.dismiss();
				}
			}
		});
		
		final ListView listview = (ListView) rootView.findViewById(R.id.listview);
		final List<String> showLevel = new ArrayList<String>();
		showLevel.add(getString(R.string.general));
		showLevel.add(getString(R.string.collection_attention));
		showLevel.add(getString(R.string.important));
		listview.setAdapter(new PopAdapter(showLevel));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// levels are "1".."3", matching list positions 0..2
				if((""+(position+1)).equals(important_status)){
					DisplayToast("重要程度相同");
				}else{
					pop.dismiss();
					editImportantLevel(""+(position+1));
				}
			}
		});
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// The background is set along with outside-touchable, so taps outside the popup can
		// dismiss it.
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_msg_detail));
		pop.showAsDropDown(tv_commonly, -130 , 0);
	}
	/**
	 * Adapter over the level labels, with the row position used as the item id.
	 */
	private class PopAdapter extends BaseAdapter {
		private List<String> data;
		public PopAdapter(List<String> data){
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
			if(convertView==null){
				convertView = View.inflate(activity, R.layout.msg_level_item, null);
				holder = new Holder();
				holder.image = (ImageView)convertView.findViewById(R.id.iv_icon);
				holder.text = (TextView)convertView.findViewById(R.id.tv_text);
				holder.tv_line = (TextView)convertView.findViewById(R.id.tv_line);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// Positions 0 to 2 each get their own icon, and the divider is shown under the first
			// two rows and hidden under the last.
			if(position == 0){
				holder.image.setImageResource(R.drawable.common_level);
				holder.tv_line.setVisibility(View.VISIBLE);
			}
			else if(position == 1){
				holder.image.setImageResource(R.drawable.attention_level);
				holder.tv_line.setVisibility(View.VISIBLE);
			}
			else if(position == 2){
				holder.image.setImageResource(R.drawable.importat_level);
				holder.tv_line.setVisibility(View.GONE);
			}
			holder.text.setText(data.get(position));
			return convertView;
		}
		
	}
	
}

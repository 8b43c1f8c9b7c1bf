/*
 * Composes and sends a broadcast made of a text body, up to nine local images, a receiver list and
 * attached flows and documents. Images live in imageList, which ends with a "-1" placeholder that
 * showPicture draws as the add button. Receivers live in hasSelectedIds, which ShowDingWorkMember
 * sets, and flows and documents live in flowsMap and docsMap, which addDocOrFlow fills. Picks made
 * on other screens come back either through onActivityResult or through shared preferences and
 * app-wide holders, which onResume reads and then resets. On confirm, sedMessage uploads each
 * image, posts the joined ids and names in one request, and closes the screen on success.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.RoundImageView;
import com.calvivik.view.widget.TakePicturePop;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks and long clicks, and the picture popup reports chosen photos through
 * onTakenPictureSend.
 */
public class SendBraodCaseActivity extends BaseActivity implements
		View.OnClickListener, TakePicturePop.PictureSendListener, View.OnLongClickListener {
	private EditText content_edit;
	private RelativeLayout rl_ding_work_content;
	private ImageView iv_member_down_line;
	private TextView  tv_ding_work_total;
	private LinearLayout ll_NO1;
	private LinearLayout ll_NO2;
	private LinearLayout ll_NO3;
	private LinearLayout ll_NO4;
	private LinearLayout ll_NO5;
	private LinearLayout ll_NO6;
	private RoundImageView rI_NO1;
	private TextView tv_NO1_name;

	private RoundImageView rI_NO2;
	private TextView tv_NO2_name;
	private RoundImageView rI_NO3;
	private TextView tv_NO3_name;
	private RoundImageView rI_NO4;
	private TextView tv_NO4_name;
	private RoundImageView rI_NO5;
	private TextView tv_NO5_name;
	private RoundImageView rI_NO6;
	private TextView tv_NO6_name;
	/**
	 * Receiver ids posted as receiverIds. ShowDingWorkMember replaces its contents, and sedMessage
	 * refuses to send while it is empty.
	 */
	private ArrayList<String> hasSelectedIds = new ArrayList<String>();
	/**
	 * Member maps keyed by "ID". The reload in onResume assigns it, and onActivityResult rewrites
	 * it for request 1011.
	 */
	private ArrayList<Map<String, String>> peoples;
	private TakePicturePop takePicturPop;
	private LinearLayout taken_picture_layout;
	/**
	 * Local image paths, newest first, ending with the "-1" placeholder. showPicture stops adding
	 * at 10 entries, which allows at most nine real images.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Delete buttons of the image cells drawn by the latest showPicture call, which onLongClick
	 * reveals.
	 */
	private List<View> deleteViews = new ArrayList<View>();
	/**
	 * Attached documents, and below them flows, each a map with "id" and "show1". sedMessage joins
	 * these two keys into the posted ids and names.
	 */
	private List<Map<String, String>> docsMap = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> flowsMap = new ArrayList<Map<String, String>>();
	private LinearLayout flow_layout;
	private LinearLayout doc_layout;
	private ScrollView scrollview;

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// The layout is set before the base call. When the base returns false, setup stops here
		// and none of the view fields below are assigned.
		setContentView(R.layout.send_broadcase_layout);
		if (!super.returnedOnCreate(savedInstanceState)) {
			return true;
		}
		findViewById(R.id.top_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.send_broadcast);
		View sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(this);

		content_edit = (EditText) findViewById(R.id.content_edit);
		findViewById(R.id.rl_receiver).setOnClickListener(this);

		taken_picture_layout = (LinearLayout) findViewById(R.id.taken_picture_layout);
		// Seeds the placeholder so the first showPicture call draws only the add button.
		imageList.add("-1");
		showPicture(null);

		rl_ding_work_content = (RelativeLayout) findViewById(R.id.rl_ding_work_content);
		rl_ding_work_content.setOnClickListener(this);
		iv_member_down_line = (ImageView) findViewById(R.id.iv_member_down_line);
		tv_ding_work_total = (TextView) findViewById(R.id.tv_ding_work_total);
		ll_NO1 = (LinearLayout) findViewById(R.id.ll_NO1);
		ll_NO2 = (LinearLayout) findViewById(R.id.ll_NO2);
		ll_NO3 = (LinearLayout) findViewById(R.id.ll_NO3);
		ll_NO4 = (LinearLayout) findViewById(R.id.ll_NO4);
		ll_NO5 = (LinearLayout) findViewById(R.id.ll_NO5);
		ll_NO6 = (LinearLayout) findViewById(R.id.ll_NO6);
		rI_NO1 = (RoundImageView) findViewById(R.id.RI_NO1);
		tv_NO1_name = (TextView) findViewById(R.id.tv_NO1_name);

		rI_NO2 = (RoundImageView) findViewById(R.id.RI_NO2);
		tv_NO2_name = (TextView) findViewById(R.id.tv_NO2_name);
		rI_NO3 = (RoundImageView) findViewById(R.id.RI_NO3);
		tv_NO3_name = (TextView) findViewById(R.id.tv_NO3_name);
		rI_NO4 = (RoundImageView) findViewById(R.id.RI_NO4);
		tv_NO4_name = (TextView) findViewById(R.id.tv_NO4_name);
		rI_NO5 = (RoundImageView) findViewById(R.id.RI_NO5);
		tv_NO5_name = (TextView) findViewById(R.id.tv_NO5_name);
		rI_NO6 = (RoundImageView) findViewById(R.id.RI_NO6);
		tv_NO6_name = (TextView) findViewById(R.id.tv_NO6_name);

		findViewById(R.id.add_flow_and_doc).setOnClickListener(this);
		flow_layout = (LinearLayout) findViewById(R.id.flow_layout);
		doc_layout = (LinearLayout) findViewById(R.id.doc_layout);
		scrollview = (ScrollView) findViewById(R.id.scrollView);
		return true;
	}


	/**
	 * Two checks run in order, first for no receivers and then for empty text. Each shows a toast
	 * and stops before any network work. The work is handed to EMobileTask.doAsync together with a
	 * result callback and an error callback, and both end in a toast.
	 */
	private void sedMessage() {
		if (hasSelectedIds == null || hasSelectedIds.isEmpty()) {
			ActivityUtil.DisplayToast(this,
					getString(R.string.selected_none));
			return;
		}

		String contentStr = content_edit.getText() == null ? "" : content_edit
				.getText().toString();
		if (StringUtil.isEmpty(contentStr)) {
			ActivityUtil.DisplayToast(this,
					getString(R.string.broadcast_tip));
			return;
		}
		EMobileTask.doAsync(this, null,
				getString(R.string.being_processed_please_wait),
				new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						List<String> imgIds = new ArrayList<String>();
						// the last entry is the "add image" placeholder
						for (int i = 0; i < imageList.size() - 1; i++) {
							// Each image is uploaded on its own. One that fails (an exception or no
							// image id) fails the send below, so the broadcast is not posted without it.
							try {
								String imgpath = imageList.get(i);
									JSONArray jsonarray = null;
									String uploadUserid = StringUtil
											.getUid();
									// The progress listener ignores the transferred byte counts.
									CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
											new CustomMultipartEntity.ProgressListener() {
												@Override
												public void transferred(
														long num) {

												}
											});
									// The first entry of the upload reply's "upload" array gives
									// uploadKey and fileName. These go to sendChatPhotoRequest
									// with Constants.contactItem.id, and that reply carries the
									// image file id. An empty array adds no id.
									jsonarray = EMobileHttpClientData
											.uploadImageForRong(
													uploadUserid,
													imgpath,
													SendBraodCaseActivity.this,
													multipartEntity)
											.getJSONArray("upload");
									if (jsonarray.length() >= 1) {
										JSONObject json = jsonarray
												.getJSONObject(0);
										String uploadKey = ActivityUtil
												.getDataFromJson(json,
														"uploadKey");
										String fileName = ActivityUtil
												.getDataFromJson(json, "fileName");
										JSONObject jb = EMobileHttpClientData
												.sendChatPhotoRequest(
														Constants.contactItem.id,
														fileName, uploadKey);
										String issuccess = JSonUtil
												.getString(jb, "result");
										// Only a "success" result contributes an image id.
										if ("success".equals(issuccess)) {
											imgIds.add(JSonUtil.getString(jb,
													"imagefileid"));
										}
									}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						// Worked case: three images with one failing give two ids against three
						// paths, so the call returns false and nothing is posted.
						if (imgIds.size() < imageList.size() - 1) {
							return false;
						}

						// Receivers are joined with commas and no trailing comma. Ids "12" and
						// "40" give "12,40", and a single id gives just that id.
						String recerIds = "";
						for (int i = 0; i < hasSelectedIds.size(); i++) {
							if (i != hasSelectedIds.size() - 1) {
								recerIds = recerIds + hasSelectedIds.get(i)
										+ ",";
							} else {
								recerIds = recerIds + hasSelectedIds.get(i);
							}
						}

						// Image ids are joined the same way, and with no images the field is
						// posted as an empty string.
						String imageIds = "";
						for (int i = 0; i < imgIds.size(); i++) {
							if (i != imgIds.size() - 1) {
								imageIds = imageIds + imgIds.get(i) + ",";
							} else {
								imageIds = imageIds + imgIds.get(i);
							}
						}
						// Flow ids and names are joined in step, so the n-th id matches the n-th
						// name. A map lacking a key adds the text "null" through string
						// concatenation.
						String wfids = "";
						String wfnames = "";
						for (int i = 0; i < flowsMap.size(); i++) {
							Map<String, String> map=flowsMap.get(i);
							if (i != flowsMap.size() - 1) {
								wfids = wfids + map.get("id") + ",";
								wfnames = wfnames + map.get("show1") + ",";
							} else {
								wfids = wfids + map.get("id");
								wfnames = wfnames + map.get("show1");
							}
						}
						// Documents are joined the same way as flows, into docids and docnames.
						String docids = "";
						String docnames = "";
						for (int i = 0; i < docsMap.size(); i++) {
							Map<String, String> map=docsMap.get(i);
							if (i != docsMap.size() - 1) {
								docids = docids + map.get("id") + ",";
								docnames = docnames + map.get("show1") + ",";
							} else {
								docids = docids + map.get("id");
								docnames = docnames + map.get("show1");
							}
						}

						// The endpoint reuses the server base address. Its "/client.do" part is
						// removed, and the social operation path with operation=sendBroadcast is
						// appended.
						String uploadUrl=Constants.serverAdd;
						uploadUrl=uploadUrl.replace("/client.do", "")+"/mobile/plugin/social/SocialMobileOperation.jsp?operation=sendBroadcast";

						JSONObject json = EMobileApplication.mClient
								.postAndGetJson(
										"sedMessage",
										uploadUrl,
										new BasicNameValuePair("receiverIds",
												recerIds),
										new BasicNameValuePair("plaintext",
												contentStr),
										new BasicNameValuePair("imageids",
												imageIds),
										new BasicNameValuePair("wfids", wfids),
										new BasicNameValuePair("wfnames",
												wfnames),
										new BasicNameValuePair("docids", docids),
										new BasicNameValuePair("docnames",
												docnames)

								);

						// The broadcast counts as sent only when "issuccess" is exactly "true".
						// Any other value returns false.
						String success = ActivityUtil.getDataFromJson(json,
								"issuccess");
						if ("true".equals(success)) {
							return true;
						}
						return false;
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean result) {
						// On success the screen finishes. On failure it stays open with its text
						// and attachments.
						if (result) {
							ActivityUtil.DisplayToast(SendBraodCaseActivity.this,
									getString(R.string.send_success));
							finish();
						} else {
							ActivityUtil.DisplayToast(SendBraodCaseActivity.this,
									getString(R.string.Send_failed));
						}

					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {
						ActivityUtil.DisplayToast(SendBraodCaseActivity.this,
								getString(R.string.Send_failed));
					}
				}, false, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.sure:
			sedMessage();
			break;
		// The member editor returns its result under request code 1011, which onActivityResult
		// handles when the result code is 2020.
		case R.id.rl_ding_work_content: {
			Intent thisIntent = new Intent(this,ShowDiscussionMemberActivity.class);
			thisIntent.putStringArrayListExtra("dingMemIds", hasSelectedIds);
			startActivityForResult(thisIntent, 1011);
		}
			break;
		case R.id.add_flow_and_doc:
			// Item 1 opens the flow list, sets both SelectFlowMsg and SelectFlowOrDoc, and first
			// clears the shared selected list. Item 2 opens the document list and sets only
			// SelectFlowOrDoc. onResume reads these flags on return to tell which section the
			// picks belong to.
			IosDialog iosDialog2 = new IosDialog(this);
			List<SheetItem> sheets = new ArrayList<SheetItem>();
			SheetItem item = new SheetItem(getString(R.string.flow), null, 1);
			SheetItem item2 = new SheetItem(getString(R.string.document), null,
					2);// 定义文档Item
			sheets.add(item);
			sheets.add(item2);
			iosDialog2.setSheetItems(sheets, new OnSheetMyItemClickListner() {
				public void onClickItem(int position) {
					Intent intent = new Intent();
					switch (position) {
					case 1:
						EMobileApplication.mPref.edit()
								.putBoolean("SelectFlowMsg", true).commit();
						EMobileApplication.mPref.edit()
								.putBoolean("SelectFlowOrDoc", true).commit();
						EMobileApplication.mApplication1
								.setSelectedList(null);
						intent.setClass(SendBraodCaseActivity.this,
								ListFlowRongActivity.class);
						startActivity(intent);
						break;
					case 2:
						EMobileApplication.mPref.edit()
								.putBoolean("SelectFlowOrDoc", true).commit();
						intent.setClass(SendBraodCaseActivity.this,
								ListDocRongActivity.class);
						startActivity(intent);
						break;
					}
				}
			});
			iosDialog2.show();
			break;
		// The tag holds the image path. A copy without that path is replayed through showPicture
		// after imageList is reset to the placeholder. The copy's own "-1" is skipped because
		// imageList already holds it. Each path goes to the front, so [a, b, c, -1] with b deleted
		// becomes [c, a, -1].
		case R.id.blog_grid_item_delete: {
			if (imageList != null && v.getTag() != null) {
				ArrayList<String> list = (ArrayList<String>) imageList.clone();
				list.remove(v.getTag().toString());
				imageList.clear();
				imageList.add("-1");
				showPicture(list);
			}
		}
			break;
		// No result is requested here, and the chosen receivers are read back in onResume.
		case R.id.rl_receiver: {
			Intent intent = new Intent(this, ChatSelectPeopleActivity.class);
			intent.putExtra("title",
					getString(R.string.select_the_recipient));
			if (hasSelectedIds != null && !hasSelectedIds.isEmpty()) {
				intent.putStringArrayListExtra("selectedIDs", hasSelectedIds);
			}
			startActivity(intent);
		}
			break;
		// Each real image is wrapped as an ImageMessage with a file URI and its path as extra. The
		// tapped image's position becomes the start index, which stays 0 if no path matches the
		// tag. Paths deleted in the pager come back under request 89.
		case R.id.blog_grid_item_imageView:
			if (imageList != null && !imageList.isEmpty()) {
				ArrayList<Parcelable> imgSelecteds = new ArrayList<Parcelable>();
				int index = 0;
				for (int i = 0; i < imageList.size() - 1; i++) {
					String imagethuPath = imageList.get(i);
					if (imagethuPath.equals(v.getTag().toString())) {
						index = i;
					}

					ImageMessage temp = new ImageMessage();
					temp.setLocalUri(Uri.parse("file:///" + imagethuPath));
					temp.setExtra(imagethuPath);
					imgSelecteds.add(temp);
				}
				Intent intent = new Intent(this, ImagePagerActivity.class);
				intent.putExtra("isFromPhotoSelct", true);
				intent.putParcelableArrayListExtra("image_messages",
						imgSelecteds);
				intent.putExtra("image_index", index);
				startActivityForResult(intent, 89);

			}
			break;
		}
	}

	/**
	 * Merges new paths into imageList and redraws the grid from scratch. A new path not already
	 * present goes to the front, which keeps the placeholder last. Once the list holds 10 entries
	 * the remaining paths are dropped and one limit toast is shown. Null or empty input only
	 * redraws.
	 */
	private void showPicture(List<String> list) {
		taken_picture_layout.removeAllViews();
		deleteViews.clear();
		boolean isOutSize = false;
		if (list != null && !list.isEmpty()) {
			for (String path : list) {
				if (!imageList.contains(path)) {
					if (imageList.size() < 10) {
						imageList.add(0, path);
					} else {
						isOutSize = true;
						break;
					}
				}
			}
		}

		if (isOutSize) {
			ActivityUtil.DisplayToast(this,
					getString(R.string.upload_image_limited));
		}

		// Worked case: a 1080-pixel-wide screen with an 80-pixel size_list_image gives (1080 - 80)
		// / 5 = 200, so each square cell is 200 by 200 and five fit in a row.
		DisplayMetrics dm = ActivityUtil.getDisplayMetrics(this);
		int cellWidth = (dm.widthPixels - getResources().getDimensionPixelSize(
				R.dimen.size_list_image)) / 5;

		LinearLayout.LayoutParams gridviewParams = new LinearLayout.LayoutParams(cellWidth, cellWidth);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout linearLayout2 = null;
		if (imageList != null && !imageList.isEmpty()) {

			for (int i = 0; i < imageList.size(); i++) {
				View view = View.inflate(this, R.layout.blog_grid_item, null);
				view.setBackgroundColor(Color.parseColor("#00000000"));
				ImageView imageView = (ImageView) view
						.findViewById(R.id.blog_grid_item_imageView);
				imageView.setPadding(4, 4, 4, 4);
				if (i == imageList.size() - 1) {// 设置最后的图片为添加
					imageView.setImageResource(R.drawable.broad_cast_add_image);
					// The add button opens the picture popup only while fewer than 10 entries
					// exist, which matches the cap above. Chosen photos come back through
					// onTakenPictureSend.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (imageList != null && imageList.size() >= 10) {
								ActivityUtil.DisplayToast(
										SendBraodCaseActivity.this,
										getString(R.string.upload_image_limited));
							} else {
								takePicturPop = new TakePicturePop(
										SendBraodCaseActivity.this);
								takePicturPop.showPop();
							}

						}
					});
				} else {
					// Real images share this activity's click and long-click handlers. The path
					// tag lets onClick find the image for the pager, and it lets the delete button
					// find the path to drop.
					imageView.setOnClickListener(SendBraodCaseActivity.this);
					String path = imageList.get(i);
					imageView.setOnLongClickListener(SendBraodCaseActivity.this);
					imageView.setTag(path);
					ImageLoader.getInstance()
							.displayImage("file:///" + path, imageView);

					View delete = view
							.findViewById(R.id.blog_grid_item_delete);
					delete.setOnClickListener(SendBraodCaseActivity.this);
					delete.setTag(path);
					deleteViews.add(delete);
				}

				// Cells 0 to 4 fill the first row and later cells fill a second row, created when
				// first needed. With the 10-entry cap no third row arises.
				if (i < 5) {
					linearLayout.addView(view, gridviewParams);
				} else {

					if (linearLayout2 == null) {
						linearLayout2 = new LinearLayout(this);
					}
					linearLayout2.addView(view, gridviewParams);

				}
			}
		}
		taken_picture_layout.addView(linearLayout);
		if (linearLayout2 != null) {
			taken_picture_layout.addView(linearLayout2);
		}

	}
	
	@Override
	public boolean onLongClick(View v) {
		// A long press on any image reveals every delete button at once, not just the pressed
		// cell's. Returning false leaves the event unconsumed.
		for (View view : deleteViews) {
			view.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void onTakenPictureSend(List<String> list, int takenPictureType) {
		showPicture(list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1011
				&& resultCode == 2020) {
			// The ids returned under "deleteDingMember" become the whole new member set.
			ArrayList<String> deleteMember = data
					.getStringArrayListExtra("deleteDingMember");
			ArrayList<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
			// An empty returned list hides the member section. hasSelectedIds is emptied in this
			// case.
			if (deleteMember.size() == 0) {
				rl_ding_work_content.setVisibility(View.GONE);
				iv_member_down_line.setVisibility(View.GONE);
				peoples.clear();
				hasSelectedIds.clear();
			} else {
				// Each returned id is wrapped in a map keyed "ID", the shape that
				// ShowDingWorkMember reads.
				for (String id : deleteMember) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", id);
					tmp.add(map);
				}
				peoples.clear();
				peoples.addAll(tmp);

				// All six heads are hidden and their names blanked first, so slots beyond the new
				// count do not keep old members.
				rI_NO1.setVisibility(View.INVISIBLE);
				tv_NO1_name.setText("");
				rI_NO2.setVisibility(View.INVISIBLE);
				tv_NO2_name.setText("");
				rI_NO3.setVisibility(View.INVISIBLE);
				tv_NO3_name.setText("");
				rI_NO4.setVisibility(View.INVISIBLE);
				tv_NO4_name.setText("");
				rI_NO5.setVisibility(View.INVISIBLE);
				tv_NO5_name.setText("");
				rI_NO6.setVisibility(View.INVISIBLE);
				tv_NO6_name.setText("");
				ShowDingWorkMember(tmp);
			}

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 1131) {
			// For a camera result, CameraTool handles the result first, then its cache path is
			// added as a new image.
			CameraTool cameraTool = CameraTool.getInstance(this);
			cameraTool.onActivityResult(requestCode, resultCode, data);
			String path = cameraTool.getCachePath();
			List<String> list = new ArrayList<String>();
			list.add(path);
			showPicture(list);
		} else if (requestCode == 89 && data != null) {// 删除图片
			// This branch does not check the result code. Any returned "deleteData" paths are
			// removed, then the remaining images are rebuilt with the same copy-and-replay as the
			// delete button.
			ArrayList<String> list = data.getStringArrayListExtra("deleteData");
			if (list != null) {
				for (String path : list) {
					imageList.remove(path);
				}
				ArrayList<String> listimage = (ArrayList<String>) imageList
						.clone();
				imageList.clear();
				imageList.add("-1");
				showPicture(listimage);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 1003) {
			// An annotated image is taken from AnnotationWithZoneActivity.PATH.
			List<String> list = new ArrayList<String>();
			list.add(AnnotationWithZoneActivity.PATH);
			showPicture(list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An operationStatus of "0" triggers the receiver reload. The success callback writes "2",
		// so later resumes skip the reload until the value is "0" again. The default "2" means
		// nothing loads when the key is absent.
		boolean refresh = "0".equals(EMobileApplication.mPref.getString(
				"operationStatus", "2"));
		if (refresh) {
			EMobileTask.doAsync(this, null, getString(R.string.add_personnel),
					new Callable<ArrayList<Map<String, String>>>() {
						@Override
						public ArrayList<Map<String, String>> call()
								throws Exception {
							// Members of the "SelectedOrder" list are copied into RecentBrowse
							// within one transaction, after "recodeId" is removed from each map.
							// Each ID's rows are deleted before its insert, so that ID ends with
							// one row. shouldUpdeRecent is set afterwards.
							peoples = SQLTransaction
									.getInstance().selectedList("SelectedOrder");
							if (peoples != null) {
								EM_DBHelper.getEMDBHelper().getSQLDatabase()
										.beginTransactionNonExclusive();
								try {
									for (Map<String, String> citem : peoples) {
										citem.remove("recodeId");
										EM_DBHelper
												.getEMDBHelper()
												.delete("RecentBrowse",
														"ID="
																+ citem.get("ID"));

										EM_DBHelper.getEMDBHelper().insert(
												"RecentBrowse", citem);
									}
									EM_DBHelper.getEMDBHelper().getSQLDatabase()
											.setTransactionSuccessful();
								} finally {
									EM_DBHelper.getEMDBHelper().getSQLDatabase()
											.endTransaction();
								}
								EMobileApplication.mPref
										.edit()
										.putBoolean("shouldUpdeRecent", true)
										.commit();
							}

							// The selection is reset even when peoples is null.
							SQLTransaction.getInstance()
									.resetPeopleUnseletect();
							return peoples;
						}
					}, new Callback<ArrayList<Map<String, String>>>() {
						@Override
						public void onCallback(
								ArrayList<Map<String, String>> result) {
							// A null or empty result hides the member section. Otherwise the
							// section is shown and filled.
							if (result == null || result.size() == 0) {
								rl_ding_work_content.setVisibility(View.GONE);
								iv_member_down_line.setVisibility(View.GONE);
							} else {
								rl_ding_work_content
										.setVisibility(View.VISIBLE);
								iv_member_down_line.setVisibility(View.VISIBLE);
								ShowDingWorkMember(result);
							}
							EMobileApplication.mPref
									.edit()
									.putString("operationStatus", 2 + "")
									.commit();
						}

					}, new Callback<Exception>() {

						// Errors are not shown to the user, and operationStatus then keeps its
						// value.
						@Override
						public void onCallback(Exception result) {

						}
					}, false, true);

		}

		try {
			// Paths held in the shared Bimp.selectedMap are passed to showPicture. The map is
			// cleared in finally, so each batch is taken once even if the redraw throws.
			Set<Entry<String, Bitmap>> entrySet = Bimp.selectedMap.entrySet();
			Iterator<Entry<String, Bitmap>> iterator = entrySet.iterator();
			List<String> list = new ArrayList<String>();
			while (iterator.hasNext()) {
				Entry<String, Bitmap> next = iterator.next();
				list.add(next.getKey());
			}
			showPicture(list);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Bimp.selectedMap.clear();
		}

		// 是否从发送流程或者文档进入
		boolean SelectFlowOrDoc = EMobileApplication.mPref.getBoolean(
				"SelectFlowOrDoc", false);
		if (SelectFlowOrDoc) {
			boolean SelectFlowMsg = EMobileApplication.mPref.getBoolean(
					"SelectFlowMsg", false);// true为流程 false为文档

			// Picks with an empty id, or an id already attached in the target section, are
			// skipped. A second return from the same list therefore does not attach an item twice.
			// The shared list is cleared afterwards.
			ArrayList<Map<String, String>> selectedMaps = EMobileApplication
					.mApplication1.getSelectedList();
			if (selectedMaps != null && !selectedMaps.isEmpty()) {
				ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

				for (Map<String, String> map : selectedMaps) {
					String id = map.get("id");
					if (StringUtil.isEmpty(id)) {
						continue;
					}
					boolean isContain = false;
					if (SelectFlowMsg) {
						for (Map<String, String> tempMap : flowsMap) {
							if (id.equals(tempMap.get("id"))) {
								isContain = true;
								break;
							}
						}
						if (!isContain) {
							list.add(map);
						}
					} else {// 文档
						for (Map<String, String> tempMap : docsMap) {
							if (id.equals(tempMap.get("id"))) {
								isContain = true;
								break;
							}
						}

						if (!isContain) {
							list.add(map);
						}
					}
				}
				addDocOrFlow(SelectFlowMsg, list);

				EMobileApplication.mApplication1.setSelectedList(null);
			}
			// SelectFlowMsg is cleared only when it was true, while SelectFlowOrDoc is cleared
			// whenever this branch runs, so these picks are read once.
			if (SelectFlowMsg) {
				EMobileApplication.mPref.edit()
						.putBoolean("SelectFlowMsg", false).commit();
			}
			EMobileApplication.mPref.edit()
					.putBoolean("SelectFlowOrDoc", false).commit();
		}

	}

	/**
	 * For each map, inflates a row that shows "show1" and has a close button, and adds it to the
	 * flow or document section. The maps join flowsMap or docsMap only after the loop. The close
	 * handler removes its own map object and hides the section once it is empty. Null or empty
	 * input changes nothing.
	 */
	private void addDocOrFlow(final boolean isFlow,
			ArrayList<Map<String, String>> selectedMaps) {
		if (selectedMaps == null || selectedMaps.isEmpty()) {
			return;
		}

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setMargins(0, getResources().getDimensionPixelSize(R.dimen.list_tail_width), 0, 0);
		for (final Map<String, String> map : selectedMaps) {
			final View view = View.inflate(this, R.layout.broadcast_add_item, null);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(map.get("show1"));

			View delete = view.findViewById(R.id.close);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isFlow) {
						flow_layout.removeView(view);
						flowsMap.remove(map);
						if (flowsMap.isEmpty()) {
							flow_layout.setVisibility(View.GONE);
						}
					} else {
						doc_layout.removeView(view);
						docsMap.remove(map);
						if (docsMap.isEmpty()) {
							doc_layout.setVisibility(View.GONE);
						}
					}

				}
			});
			if (isFlow) {
				flow_layout.addView(view,ll );
			} else {
				doc_layout.addView(view,ll);
			}
			// Tapping a row opens either the flow page or the document detail for the map's id.
			// The flow page URL is built from the server address, the session key and that id.
			// FLAG_ACTIVITY_CLEAR_TASK is added in both cases.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					if (isFlow) {// 流程
						intent.setClass(SendBraodCaseActivity.this,
								MainFlowActivity.class);
						intent.putExtra(
								"url",
								Constants.serverAdd + "?method=getpage&sessionkey="
										+ Constants.sessionKey
										+ "&detailid="
										+ map.get("id"));
					} else {
						intent.setClass(SendBraodCaseActivity.this,
								DocDetailActivity.class);
						intent.putExtra("documentid", map.get("id"));
					}

					startActivity(intent);
				}
			});

		}
		if (isFlow) {
			flow_layout.setVisibility(View.VISIBLE);
			flowsMap.addAll(selectedMaps);
		} else {
			doc_layout.setVisibility(View.VISIBLE);
			docsMap.addAll(selectedMaps);
			// Only the document branch scrolls to the bottom.
			scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	/**
	 * 设置头像
	 */
	protected void ShowMemberHead(Object member, RoundImageView RI_photo,
			TextView tv_name) {
		// The member object is cast to String, and the name and face path come from
		// SQLTransaction. The thumbnail URL is the server address with "client" replaced by
		// "downloadpic", followed by "?url=", the face value and "&thumbnail=1".
		String memberId = (String) member;
		String NameByID = SQLTransaction.getInstance().queryNameByID(
				memberId);
		String face = SQLTransaction.getInstance().queryFaceUrlByID(
				memberId);
		String url = Constants.serverAdd.replace("client", "downloadpic") + "?url="
				+ face + "&thumbnail=1";
		com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(this).DisplayImage(url, RI_photo, false);
		tv_name.setText(NameByID);
	}

	/**
	 * 显示讨论组成员列表，最多显示前六个成员
	 */
	protected void ShowDingWorkMember(
			ArrayList<Map<String, String>> MemberIDsList) {
		// Takes the "ID" values, replaces hasSelectedIds with them, and sets the total to the
		// count followed by R.string.person. All six slots are hidden first. One to five members
		// show that many slots, and more members show the first six. Worked case: eight members
		// show heads 1 to 6 and a total of 8. With no members no slot is shown.
		ArrayList<String> MemberIds = new ArrayList<String>();
		for (Map<String, String> id : MemberIDsList) {
			MemberIds.add(id.get("ID"));
		}

		ll_NO1.setVisibility(View.INVISIBLE);
		ll_NO2.setVisibility(View.INVISIBLE);
		ll_NO3.setVisibility(View.INVISIBLE);
		ll_NO4.setVisibility(View.INVISIBLE);
		ll_NO5.setVisibility(View.INVISIBLE);
		ll_NO6.setVisibility(View.INVISIBLE);

		hasSelectedIds.clear();
		hasSelectedIds.addAll(MemberIds);
		tv_ding_work_total.setText(MemberIds.size() + getString(R.string.person));
		if (MemberIds.size() > 0 && MemberIds.size() < 6) {
			switch (MemberIds.size()) {
			case 1:
				ll_NO1.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
				break;
			case 2:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
				ShowMemberHead(MemberIds.get(1), rI_NO2, tv_NO2_name);

				break;
			case 3:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
				ShowMemberHead(MemberIds.get(1), rI_NO2, tv_NO2_name);
				ShowMemberHead(MemberIds.get(2), rI_NO3, tv_NO3_name);
				break;
			case 4:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				ll_NO4.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				rI_NO4.setVisibility(View.VISIBLE);
				ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
				ShowMemberHead(MemberIds.get(1), rI_NO2, tv_NO2_name);
				ShowMemberHead(MemberIds.get(2), rI_NO3, tv_NO3_name);
				ShowMemberHead(MemberIds.get(3), rI_NO4, tv_NO4_name);
				break;
			case 5:
				ll_NO1.setVisibility(View.VISIBLE);
				ll_NO2.setVisibility(View.VISIBLE);
				ll_NO3.setVisibility(View.VISIBLE);
				ll_NO4.setVisibility(View.VISIBLE);
				ll_NO5.setVisibility(View.VISIBLE);
				rI_NO1.setVisibility(View.VISIBLE);
				rI_NO2.setVisibility(View.VISIBLE);
				rI_NO3.setVisibility(View.VISIBLE);
				rI_NO4.setVisibility(View.VISIBLE);
				rI_NO5.setVisibility(View.VISIBLE);
				ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
				ShowMemberHead(MemberIds.get(1), rI_NO2, tv_NO2_name);
				ShowMemberHead(MemberIds.get(2), rI_NO3, tv_NO3_name);
				ShowMemberHead(MemberIds.get(3), rI_NO4, tv_NO4_name);
				ShowMemberHead(MemberIds.get(4), rI_NO5, tv_NO5_name);
				break;
			default:
				break;
			}
		} else if (MemberIds.size() > 5) {
			ll_NO1.setVisibility(View.VISIBLE);
			ll_NO2.setVisibility(View.VISIBLE);
			ll_NO3.setVisibility(View.VISIBLE);
			ll_NO4.setVisibility(View.VISIBLE);
			ll_NO5.setVisibility(View.VISIBLE);
			ll_NO6.setVisibility(View.VISIBLE);

			rI_NO1.setVisibility(View.VISIBLE);
			rI_NO2.setVisibility(View.VISIBLE);
			rI_NO3.setVisibility(View.VISIBLE);
			rI_NO4.setVisibility(View.VISIBLE);
			rI_NO5.setVisibility(View.VISIBLE);
			rI_NO6.setVisibility(View.VISIBLE);
			ShowMemberHead(MemberIds.get(0), rI_NO1, tv_NO1_name);
			ShowMemberHead(MemberIds.get(1), rI_NO2, tv_NO2_name);
			ShowMemberHead(MemberIds.get(2), rI_NO3, tv_NO3_name);
			ShowMemberHead(MemberIds.get(3), rI_NO4, tv_NO4_name);
			ShowMemberHead(MemberIds.get(4), rI_NO5, tv_NO5_name);
			ShowMemberHead(MemberIds.get(5), rI_NO6, tv_NO6_name);
		}
	}
}

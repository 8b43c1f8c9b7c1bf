/*
 * Lets the user pick a favorites folder from a list fetched from the server, either to move the
 * items passed in "move_data" into it or to hand the chosen folder id back to a caller that is
 * collecting a document or flow. onCreate reads the extras, and initData loads the folder list in
 * the background. Its callback puts a fixed "my collections" row, id -1, at the top and only then
 * calls initView, which sizes the selection list from content, so the list must be filled first.
 * Save either returns "favid" with RESULT_OK or moves the items and returns code 2222 with the
 * folder name. The footer dialog creates a new folder and then follows the same two outcomes.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description：收藏目录
 */
public class CollectionDirectoryActivity extends BaseActivity implements OnClickListener {

	/**
	 * Folder rows, each with "name" (the server title) and "value" (the folder id). The adapter
	 * holds this same list, so changes here show up after a refresh.
	 */
	private ArrayList<HashMap<String, String>> content = new ArrayList<HashMap<String, String>>();
	private CollectAdapter adapter;
	private Context context;
	private TextView back;
	private ListView collect_listivew;
	private ImageView bar;
	/**
	 * Position in content of the last tapped row, used to pick the folder on save. It stays 0, the
	 * "my collections" row, until the user taps.
	 */
	private int index = 0;
	/**
	 * Folder name passed in by the caller; getView compares it with each row name.
	 */
	private String item_location;
	/**
	 * Items to move. Being non-null is what turns on the save button in move mode.
	 */
	private ArrayList<String> moveListData;
	private boolean isFromDocOrFlowCollection = false;//新建目录后面不需要移动
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CollectionDirectoryActivity.this;
		setContentView(R.layout.activity_collection_directory);

		Intent intent = getIntent();
		if (intent.hasExtra("move_data")) {
			index = 0;//默认为第一项
			moveListData = intent.getStringArrayListExtra("move_data");
		}

		if(intent.hasExtra("item_location")){
			item_location = intent.getStringExtra("item_location");
		}

		if(intent != null){
			isFromDocOrFlowCollection = intent.getBooleanExtra("isFromDocOrFlowCollection",false);//是否为公文/流程的收藏动作
		}

		initData();

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The Callable runs the request, its list goes to the first Callback, and an exception
		// goes to the second, which only shows a toast.
		EMobileTask.doAsync(context,
				null,
				getString(R.string.doc_net_request),
				new Callable<ArrayList<HashMap<String, String>>>() {

					@Override
					public ArrayList<HashMap<String, String>> call() throws Exception {
						ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
						//请求地址谨防拼接错误
						String url = (Constants.serverAdd).replace("/client.do", "")
								+ "/mobile/plugin/social/FavDirOperation.jsp?action=query";
						String respStr = String.valueOf(EMobileApplication.mClient.getAndGetJson(url));
						JSONArray array = ActivityUtil.getArrDataFromJson(respStr,"databody");

						// Each element of the "databody" array becomes one row, mapping "title" to
						// name and "id" to value.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", ActivityUtil.getDataFromJson(obj, "title"));
							map.put("value", ActivityUtil.getDataFromJson(obj, "id"));
							values.add(map);
						}

						return values;
					}
				},
				new Callback<ArrayList<HashMap<String, String>>>() {
					@Override
					public void onCallback(ArrayList<HashMap<String, String>> result) {
						// An empty or null result keeps whatever content held before; the default
						// row below is added in every case.
						if (result != null && result.size() > 0) {
							content.clear();
							content.addAll(result);
						}

						HashMap<String,String> map = new HashMap<>();
						map.put("name",getResources().getString(R.string.my_collections));//我的收藏
						map.put("value","-1");//默认为收藏夹文件夹的id
						// Inserting at index 0 keeps the default folder first, so index 0 always
						// means id -1.
						content.add(0,map);

						initView();
					}
				},
				new Callback<Exception>() {
					@Override
					public void onCallback(Exception result) {
						DisplayToast(getString(R.string.request_failed));
					}
				}, false, true);
	}

	private ArrayList<Integer> contentselecteds = new ArrayList<Integer>();

	/**
	 * Builds contentselecteds parallel to content: 1 marks the selected row and 0 the others, with
	 * the first row selected at start.
	 */
	private void initView() {
		for (int i = 0; i < content.size(); i++) {
			if (i == 0) {
				contentselecteds.add(1);
			} else {
				contentselecteds.add(0);
			}
		}

		adapter = new CollectAdapter(getApplicationContext(), content,
				contentselecteds);
		collect_listivew = (ListView) findViewById(R.id.directory_listview);
		View view = View.inflate(this,R.layout.collection_directory_foot, null);
		collect_listivew.addFooterView(view);
		view.setOnClickListener(this);
		collect_listivew.setAdapter(adapter);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		//移动模块的保存按钮
		TextView textView = (TextView) findViewById(R.id.save);
		// The save button is shown in move mode or in document/flow collection mode, and is
		// invisible otherwise.
		if(moveListData!=null){
			textView.setVisibility(View.VISIBLE);
			findViewById(R.id.save).setOnClickListener(this);
		}else{
			textView.setVisibility(View.INVISIBLE);
		}

		//收藏公文/流程时显示保存按钮
		if(isFromDocOrFlowCollection){
			textView.setVisibility(View.VISIBLE);
			findViewById(R.id.save).setOnClickListener(this);
		}

		collect_listivew.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
									long arg3) {

				ImageView chooseIcon = (ImageView)view.findViewById(R.id.choose_icon);

				// Single selection: the tapped row flips and every other row is cleared, so at
				// most one entry is 1. Tapping the selected row clears it, yet index still records
				// that row.
				if (contentselecteds.get(position) == 1) {
					contentselecteds.set(position, 0);
				} else {
					contentselecteds.set(position, 1);
				}

				index = position;
				//其他项都设为未选
				for (int i = 0; i < contentselecteds.size(); i++) {
					if (i != position) {
						contentselecteds.set(i, 0);
					}
				}

				// Passes the same list object back to the adapter, then redraws so the icons
				// follow the new flags.
				adapter.update(contentselecteds);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save://移动文件

				if(isFromDocOrFlowCollection){
					Intent intent = new Intent();
					// For index 0 the id sent is "-1", the same value the default row carries.
					if(index!=0){
						intent.putExtra("favid",content.get(index).get("value"));//返回收藏夹id
					}else{
						intent.putExtra("favid","-1");
					}
					setResult(RESULT_OK,intent);
					finish();
				}else{
					EMobileTask.doAsync(context,
							null,
							getString(R.string.doc_net_request),
							new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									// Moves every entry of moveListData into the folder whose id
									// is at the selected position; the boolean reports success.
									return ActivityUtil.MoveMsgLocation(moveListData, content.get(index).get("value"));
								}
							},
							new Callback<Boolean>() {
								@Override
								public void onCallback(Boolean result) {
									if (result) {
										DisplayToast(context.getResources().getString(R.string.change_success));//更改成功
										Intent intent = new Intent();
										intent.putExtra("new_msg_location", content.get(index).get("name"));
										// Result code 2222 carries the destination folder name
										// under "new_msg_location" to the caller.
										setResult(2222,intent);
									} else {
										DisplayToast(context.getResources().getString(R.string.change_failed));//更改失败
									}
									finish();
								}
							}, new Callback<Exception>() {
								@Override
								public void onCallback(Exception result) {
									DisplayToast(context.getResources().getString(R.string.change_failed));//更改失败
									finish();
								}
							}, false, true);
				}

				break;
			case R.id.create_directory://新建目录

				createDirectoryDialog();

				break;
		}
	}

	/**
	 * @描述：新建目录
	 * @返回：void
	 */
	private void createDirectoryDialog() {
		// Shows a dialog with a name field, a cancel button and a create button. Create adds the
		// folder on the server, then either returns its id (collection mode) or moves the items
		// into it.
		final View view = View.inflate(this,
				R.layout.collection_directory_dialog, null);

		final EditText et_input = (EditText) view.findViewById(R.id.et_input_txt);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		Button bt_saveAndmove = (Button) view.findViewById(R.id.bt_saveAndmove);

		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.show();

		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOrShowSoftInput(false, et_input);
				dialog.dismiss();
			}
		});

		bt_saveAndmove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String input = et_input.getText().toString().trim();
				// A blank name (after trimming) only shows a toast and closes the dialog; no
				// request is sent.
				if (StringUtil.isEmpty(input)) {
					Toast.makeText(getApplicationContext(),getString(R.string.directory_name_cannot_be_empty) + input, Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}else {
					hideOrShowSoftInput(false, et_input);
					EMobileTask.doAsync(context,
							null,
							getString(R.string.doc_net_request),
							new Callable<String>() {
								@Override
								public String call() throws Exception {
									//先创建新文件夹再移动
									final HashMap<String, String> resultMap = ActivityUtil.addCollectionFile(input);
									if(resultMap.isEmpty()){
										return "add_failed";
									}
									//收藏公文/流程
									if(isFromDocOrFlowCollection){
										Intent intent = new Intent();
										intent.putExtra("favid",resultMap.get("value"));//返回新建收藏夹id
										setResult(RESULT_OK,intent);
										// In collection mode an empty string is returned in place
										// of a folder name, and the callback then skips the
										// success toast.
										return "";//不需要移动
									}
									if(ActivityUtil.MoveMsgLocation(moveListData,resultMap.get("value"))){
										return resultMap.get("name");
									}
									return "move_failed";
								}
							},
							new Callback<String>() {
								@Override
								public void onCallback(String result) {
									try {
										// Results are string markers: "move_failed" and
										// "add_failed" show their errors, and any other string is
										// the new folder name or the empty string.
										if ("move_failed".equals(result)) {
											DisplayToast(context.getResources().getString(R.string.change_failed));//更改失败
										}else if("add_failed".equals(result)){
											//新建分组失败
											DisplayToast(getResources().getString(R.string.failed_to_create_a_new_directory));
										}else {
											//收藏公文/流程不弹change_success
											if(!isFromDocOrFlowCollection){
												DisplayToast(context.getResources().getString(R.string.change_success));//更改成功
												Intent intent = new Intent();
												intent.putExtra("new_msg_location", result);
												setResult(2222,intent);
											}
										}
										// Every result that reaches this callback closes the
										// dialog and the activity.
										dialog.dismiss();
										finish();
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}, new Callback<Exception>() {
								// On an exception only a toast is shown; the dialog and activity
								// stay open so the user can retry.
								@Override
								public void onCallback(Exception result) {
									//新建分组失败
									DisplayToast(getResources().getString(R.string.failed_to_create_a_new_directory));
								}
							}, false, true);

				}

			}
		});
	}

	/**
	 * Binds each folder row to its name and a select icon, reading the activity's shared content
	 * and selection lists by position.
	 */
	class CollectAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, String>> content;
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<Integer> contentselecteds;

		public void update(ArrayList<Integer> contentselecteds) {
			this.contentselecteds = contentselecteds;
		}

		public CollectAdapter(Context context,
							  ArrayList<HashMap<String, String>> content,
							  ArrayList<Integer> contentselecteds) {
			this.content = content;
			this.context = context;
			this.contentselecteds = contentselecteds;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Adds a row with the same "name"/"value" shape at the top, which shifts every later
		 * position by one.
		 */
		public void additem(String name,String id){
			HashMap<String, String> map = new HashMap<>();
			map.put("name",name);
			map.put("value",id);
			content.add(0,map);
		}

		@Override
		public int getCount() {
			return content.size();
		}

		@Override
		public Object getItem(int position) {
			return content.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// The flag is read first; it decides the icon shown for this position.
			final int checked = contentselecteds.get(position);
			ViewHolder holder;
			// New rows inflate the item layout and cache their views in a holder; recycled rows
			// reuse the holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.collection_directory_item,
						null);
				holder.folder_name = (TextView) convertView
						.findViewById(R.id.folder_name);
				holder.choose_icon = (ImageView) convertView
						.findViewById(R.id.choose_icon);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String folder_name = content.get(position).get("name");

			holder.folder_name.setText(folder_name);

			if(StringUtil.isEmpty(item_location)){
				if(position == 0){//默认为"我的收藏"
					holder.choose_icon.setTag("1");
					holder.choose_icon
							.setBackgroundResource(R.drawable.work_center_push_select);
				}else{
					holder.choose_icon.setTag("0");
					holder.choose_icon
							.setBackgroundResource(R.drawable.work_center_push_unselect);
				}
			}else{
				if(folder_name.equals(item_location)){
					holder.choose_icon.setTag("1");
					holder.choose_icon
							.setBackgroundResource(R.drawable.work_center_push_select);
				}else{
					holder.choose_icon.setTag("0");
					holder.choose_icon
							.setBackgroundResource(R.drawable.work_center_push_unselect);
				}
			}


			// The icon's drawable and its "1"/"0" tag follow the selection flag, so the row marked
			// 1 shows as selected.
			if (checked == 1) {
				holder.choose_icon.setTag("1");
				holder.choose_icon
						.setBackgroundResource(R.drawable.work_center_push_select);
			} else {
				holder.choose_icon.setTag("0");
				holder.choose_icon
						.setBackgroundResource(R.drawable.work_center_push_unselect);
			}
			return convertView;
		}

		/**
		 * Caches the row's text and icon views so rebinding skips findViewById.
		 */
		class ViewHolder {
			public TextView folder_name;
			public ImageView choose_icon;
		}

	}

}

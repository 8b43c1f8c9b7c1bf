/*
 * Lets the user build a search filter for collected items and returns it to the screen that opened
 * this one. onCreate wires three groups of selectable controls to their own listeners:
 * content-type icons, importance labels and folder labels. Each listener highlights the clicked
 * control and stores its position in its list as a string code in a shared field. Folder labels
 * are built only after an asynchronous request returns the server's folder list, with two fixed
 * entries put in front. Pressing search packs the three codes and the trimmed text into an Intent
 * returned with RESULT_OK, and every click handler reports itself to EventTrack through a prebuilt
 * AspectJ join point.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页类
 *
 */
public class CollectSearchActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the position of the selected icon in typeView as a string; TypeListener overwrites it,
	 * and search returns it under the extra key typeValue.
	 */
	private String typeValue = "0"; // 0,1,2,3,4对应全部、消息、图片、文档、流程
	private String importantValue = "0";// 0,1,2,3对应全部、普通、关注、重要
	/**
	 * Value of the chosen folder entry, set by LocationListener; it starts empty, which equals the
	 * value given to the full-directory entry, so that entry is highlighted when the folders are
	 * drawn.
	 */
	private String loacationValue = "";// 全目录、我的收藏 、收藏列表的某个元素
	/**
	 * The listeners use a view's position in these lists as its code, so adding or reordering
	 * views changes what the codes mean.
	 */
	private List<TextView> importantView = new ArrayList<TextView>();
	private List<TextView> loacationView = new ArrayList<TextView>();
	private List<ImageView> typeView = new ArrayList<ImageView>();
	private LinearLayout location_layout;
	private TypeListener typeListener;
	private LocationListener locationListener;
	private ImportantListener importantListenrer;
	private TextView condition_text;
	private AsyncTask task ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_search_layout);
		condition_text = (TextView)findViewById(R.id.condition_text);
		typeListener = new TypeListener();
		ImageView all_image = (ImageView)findViewById(R.id.all_image);
		all_image.setOnClickListener(typeListener);
		// Icons are added in the order all, message, picture, doc, flow, so list positions 0 to 4
		// match the typeValue codes.
		typeView.add(all_image);
		ImageView message_image = (ImageView)findViewById(R.id.message_image);
		message_image.setOnClickListener(typeListener);
		typeView.add(message_image);
		if(typeValue.equals("1")){
			message_image.setImageResource(R.drawable.collect_message_select);
		}
		ImageView picture_image = (ImageView)findViewById(R.id.picture_image);
		picture_image.setOnClickListener(typeListener);
		typeView.add(picture_image);
		if(typeValue.equals("2")){
			picture_image.setImageResource(R.drawable.collect_picture_select);
		}
		ImageView doc_image = (ImageView)findViewById(R.id.doc_image);
		doc_image.setOnClickListener(typeListener);
		typeView.add(doc_image);
		if(typeValue.equals("3")){
			doc_image.setImageResource(R.drawable.docu_selected);
		}

		ImageView flow_image = (ImageView)findViewById(R.id.flow_image);
		flow_image.setOnClickListener(typeListener);
		typeView.add(flow_image);
		if(typeValue.equals("4")){
			flow_image.setImageResource(R.drawable.process_selected);
		}
		TextView doc_type = (TextView)findViewById(R.id.doc_type);
		TextView flow_type = (TextView)findViewById(R.id.flow_type);
        // Hidden icons stay in typeView, so the flow icon keeps position 4 even when doc and flow
        // are not shown.
        if(!Constants.config.formfavourite){//是否显示文档和流程
			doc_image.setVisibility(View.GONE);
			flow_image.setVisibility(View.GONE);
			doc_type.setVisibility(View.GONE);
			flow_type.setVisibility(View.GONE);
		}
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.top_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.search);
		location_layout = (LinearLayout)findViewById(R.id.location_layout);
		importantListenrer = new ImportantListener();
		TextView impont_all = (TextView)findViewById(R.id.impont_all);
		impont_all.setOnClickListener(importantListenrer);
		importantView.add(impont_all);
		
		TextView general = (TextView)findViewById(R.id.general);
		general.setOnClickListener(importantListenrer);
		importantView.add(general);
		
		TextView attation = (TextView)findViewById(R.id.attation);
		attation.setOnClickListener(importantListenrer);
		importantView.add(attation);
		
		TextView important = (TextView)findViewById(R.id.important);
		important.setOnClickListener(importantListenrer);
		importantView.add(important);
		// Clicking the entry at the current code (0 at start) runs ImportantListener, so the
		// initial level is highlighted the same way as a user click; this click is also reported
		// to EventTrack.
		importantView.get(Integer.parseInt(importantValue)).performClick();
		//动态设置收藏目录
		task = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<ArrayList<HashMap<String,String>>>() {

			@Override
			public ArrayList<HashMap<String, String>> call() throws Exception {
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
				String serverAdd = Constants.serverAdd;;
				
				// Builds the folder query by dropping the /client.do suffix from the server
				// address and appending the favourite-directory query path; each element of the
				// databody array becomes a map with its title under name and its id under value.
				serverAdd = serverAdd.replace("/client.do", "");
				serverAdd += "/mobile/plugin/social/FavDirOperation.jsp?action=query";
				String resultCor = String.valueOf(EMobileApplication.mClient.getAndGetJson(serverAdd));
				JSONArray dataArray = ActivityUtil.getArrDataFromJson(resultCor, "databody");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject temJsonObject = dataArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", ActivityUtil.getDataFromJson(temJsonObject,"title"));
					map.put("value", ActivityUtil.getDataFromJson(temJsonObject,"id"));
					result.add(map);
				}
				
				return result;
			}
		}, new Callback<ArrayList<HashMap<String,String>>>() {

			@SuppressLint("InflateParams") 
			@Override
			public void onCallback(ArrayList<HashMap<String, String>> chart) {
				// Puts the two fixed choices first, full directory with an empty value and my
				// collections with -1, ahead of the server folders; LocationListener later reads
				// values from this same list by position.
				HashMap<String, String> full_directory = new HashMap<String, String>();
				HashMap<String, String> my_collect = new HashMap<String, String>();
			    full_directory.put("name", getResources().getString(R.string.full_directory));
			    full_directory.put("value", "");			    
			    chart.add(0,full_directory);
			    my_collect.put("name", getResources().getString(R.string.my_collections));
			    my_collect.put("value", "-1");
			    chart.add(1,my_collect);
		
				locationListener = new LocationListener(chart);
				// Lays entries out three per row: for example, 2 fixed plus 5 server folders gives
				// 7 entries, so row_count is 2 and last_count is 1, making two full rows and a
				// last row holding only item_0.
				int row_count = chart.size()/3;
				int last_count = chart.size()%3;
				int i =0;
				for (int j = 0; j < row_count; j++) {
					HashMap<String, String> temMap = chart.get(i++);
					View view = View
							.inflate(CollectSearchActivity.this,
									R.layout.collect_important_item,
									null);
					TextView item_0 = (TextView) view
							.findViewById(R.id.item_0);
					item_0.setVisibility(View.VISIBLE);
					item_0.setText(temMap.get("name"));
					item_0.setOnClickListener(locationListener);
					// i has already been incremented, so tags are 1-based positions (the first
					// entry gets 1), distinct for each entry as LocationListener needs.
					item_0.setTag(i);
					item_0.setMinWidth(210);
					if(loacationValue.equals(temMap.get("value"))){
						item_0.setSelected(true);
					}
					// Views are added in chart order, so a view's index in loacationView is also
					// the index of its map in chart.
					loacationView.add(item_0);

					temMap = chart.get(i++);
					TextView item_two = (TextView) view
							.findViewById(R.id.item_two);
					item_two.setVisibility(View.VISIBLE);
					item_two.setText(temMap.get("name"));
					item_two.setOnClickListener(locationListener);
					item_two.setTag(i);
					item_two.setMinWidth(210);
					if(loacationValue.equals(temMap.get("value"))){
						item_two.setSelected(true);
					}
					loacationView.add(item_two);
					
					temMap = chart.get(i++);
					TextView item_three = (TextView) view
							.findViewById(R.id.item_three);
					item_three.setVisibility(View.VISIBLE);
					item_three.setText(temMap.get("name"));
					item_three.setOnClickListener(locationListener);
					item_three.setTag(i);
					item_three.setMinWidth(210);
					if(loacationValue.equals(temMap.get("value"))){
						item_three.setSelected(true);
					}
					loacationView.add(item_three);
					location_layout.addView(view);
				}
				// Remainder row: with last_count 1 only item_0 is filled, with 2 item_two is
				// filled too; item_three is not made visible here.
				if (last_count > 0) {
					HashMap<String, String> temMap = chart.get(i++);
					View view = View
							.inflate(CollectSearchActivity.this,
									R.layout.collect_important_item,
									null);
					TextView item_0 = (TextView) view
							.findViewById(R.id.item_0);
					item_0.setVisibility(View.VISIBLE);
					item_0.setText(temMap.get("name"));
					item_0.setOnClickListener(locationListener);
					item_0.setTag(i);
					item_0.setMinWidth(210);
					if(loacationValue.equals(temMap.get("value"))){
						item_0.setSelected(true);
					}
					loacationView.add(item_0);
					if(last_count>1){
						temMap = chart.get(i++);
						TextView item_two = (TextView) view
								.findViewById(R.id.item_two);
						item_two.setVisibility(View.VISIBLE);
						item_two.setText(temMap.get("name"));
						item_two.setOnClickListener(locationListener);
						item_two.setTag(i);
						item_two.setMinWidth(210);
						if(loacationValue.equals(temMap.get("value"))){
							item_two.setSelected(true);
						}
						loacationView.add(item_two);
					}
					location_layout.addView(view);
				}
			}
		} , new Callback<Exception>() {
			// Failures are ignored: no folder rows appear and loacationValue stays empty, which
			// search still returns.
			@Override
			public void onCallback(Exception exception) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the folder request with interruption when the screen closes, because its
		// callback inflates views into this activity.
		if(task!=null){
			task.cancel(true);
			task = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 流程、文档、全部、消息、图片搜索分类事件监听类
	 *
	 */
	class TypeListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The join point is built before the loop and reported in finally, so the click is
			// tracked even if updating the icons throws.
			JoinPoint joinPoint = Factory.makeJP(typeClickJoinPoint, this, this, v);
			try{
				for (int i = 0; i < typeView.size(); i++) {
					ImageView view = typeView.get(i);
					// Matching is by view id: the clicked icon gets its selected drawable and its
					// index as typeValue, while the other icons are reset to their unselected
					// drawables.
					if(view.getId() == v.getId()){
						typeValue = i +"";
						switch (view.getId()) {
						case R.id.message_image:
							view.setImageResource(R.drawable.collect_message_select);
							break;
						case R.id.picture_image:
							view.setImageResource(R.drawable.collect_picture_select);
							break;
						case R.id.doc_image:
							view.setImageResource(R.drawable.docu_selected);
							break;
						case R.id.flow_image:
							view.setImageResource(R.drawable.process_selected);
							break;
						case R.id.all_image:
							view.setImageResource(R.drawable.collect_all_select);
							break;
						}
					}else{
						switch (view.getId()) {
						case R.id.message_image:
							view.setImageResource(R.drawable.collect_message_unselect);
							break;
						case R.id.picture_image:
							view.setImageResource(R.drawable.collect_picture_unselect);
							break;
						case R.id.doc_image:
							view.setImageResource(R.drawable.docu_normal);
							break;
						case R.id.flow_image:
							view.setImageResource(R.drawable.process_normal);
							break;
						case R.id.all_image:
							view.setImageResource(R.drawable.collect_all_unselect);
							break;
						}
					}
				}
			}finally{
				EventTrack.aspectOf().onClickAspectj(joinPoint);
			}
		}
		
	}
	
	/**
	 * 收藏目录事件监听类
	 *
	 */
	class LocationListener implements View.OnClickListener{

		ArrayList<HashMap<String, String>> result;
		public LocationListener(ArrayList<HashMap<String, String>> result) {
			this.result = result;
		}
		@Override
		public void onClick(View v) {
			JoinPoint joinPoint = Factory.makeJP(locationClickJoinPoint, this, this, v);
			try{
				// The clicked label is selected and the value at the same index in result becomes
				// loacationValue; this holds because result is the chart list the labels were
				// built from, in the same order.
				for (int i = 0; i < loacationView.size(); i++) {
					TextView view = loacationView.get(i);
					// 标签对象按引用比较，每个条目的标签对象唯一
					if(v.getTag() != view.getTag()){
						view.setSelected(false);
					}else{
						view.setSelected(true);
						loacationValue = result.get(i).get("value");
					}
				}
			}finally{
				EventTrack.aspectOf().onClickAspectj(joinPoint);
			}
		}
		
	}
	
	/**
	 * 重要级别搜索事件监听类
	 *
	 */
	class ImportantListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			JoinPoint joinPoint = Factory.makeJP(importantClickJoinPoint, this, this, v);
			try{
				// Same pattern as TypeListener but using the selected state; the clicked label's
				// index, 0 to 3, becomes importantValue.
				for (int i = 0; i < importantView.size(); i++) {
					TextView textView = importantView.get(i);
					if(v.getId()  == textView.getId()){
						textView.setSelected(true);
						importantValue = i + "";
					} else{
						textView.setSelected(false);
					}
				}
			}finally{
				EventTrack.aspectOf().onClickAspectj(joinPoint);
			}
		}
		
	}
	
    static {
        // Runs when the class is initialised, before any listener can fire, so the static join
        // point parts are ready when the onClick methods call Factory.makeJP.
        initJoinPoints();
    }

    /**
     * These fields have no initializer, so the values written by the earlier static block are kept
     * rather than reset.
     */
    private static JoinPoint.StaticPart clickJoinPoint;
    private static JoinPoint.StaticPart typeClickJoinPoint;
    private static JoinPoint.StaticPart locationClickJoinPoint;
    private static JoinPoint.StaticPart importantClickJoinPoint;

    private static void initJoinPoints() {
        // Each Factory is bound to the class whose onClick it describes, and each signature names
        // onClick with one View parameter and a void return, matching what that handler passes to
        // makeJP.
        Factory factory = new Factory("CollectSearchActivity.java", CollectSearchActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.CollectSearchActivity", "android.view.View", "v", "", "void"), 337);
        Factory typeFactory = new Factory("CollectSearchActivity.java", TypeListener.class);
        typeClickJoinPoint = typeFactory.makeSJP("method-execution", typeFactory.makeMethodSig("1", "onClick", "com.calvivik.view.CollectSearchActivity$TypeListener", "android.view.View", "v", "", "void"), 229);
        Factory locationFactory = new Factory("CollectSearchActivity.java", LocationListener.class);
        locationClickJoinPoint = locationFactory.makeSJP("method-execution", locationFactory.makeMethodSig("1", "onClick", "com.calvivik.view.CollectSearchActivity$LocationListener", "android.view.View", "v", "", "void"), 287);
        Factory importantFactory = new Factory("CollectSearchActivity.java", ImportantListener.class);
        importantClickJoinPoint = importantFactory.makeSJP("method-execution", importantFactory.makeMethodSig("1", "onClick", "com.calvivik.view.CollectSearchActivity$ImportantListener", "android.view.View", "v", "", "void"), 305);
    }
    @Override
    public void onClick(View v) {
		JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
		try{		
			// Cancel and back finish without calling setResult, so the caller receives Android's
			// default RESULT_CANCELED and no extras.
			switch (v.getId()) {
			case R.id.cancle:
				finish();
				break;
			case R.id.search:
				Intent intent = new Intent(); // 自定义一个Intent对象
				// The three codes go out as strings under their field names, for example typeValue
				// "2" when the picture icon was chosen, and the trimmed query text goes under
				// condition.
				intent.putExtra("typeValue", typeValue);
				intent.putExtra("importantValue", importantValue);
				intent.putExtra("loacationValue", loacationValue);
				intent.putExtra("condition", condition_text.getText().toString().trim());
				//通过RESULT_OK返回搜索条件
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.top_back:
				finish();
				break;
			}
		}finally{	
			EventTrack.aspectOf().onClickAspectj(joinPoint);
	}
}

}

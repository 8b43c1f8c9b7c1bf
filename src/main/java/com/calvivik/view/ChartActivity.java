/*
 * Fetches flow-chart data as JSON on a worker thread, parses it into node, line and group lists
 * plus a canvas size, then passes them to a ChartView on the main thread through a Handler.
 * Loading starts from onResume. returnedOnCreate inflates the layout, starts the loading animation
 * and sends node taps to a popup operation window. The worker thread fills the lists and
 * canvasBean, and the handler later hands the same objects to the view. UPDATE_VIEW is posted only
 * after parsing returns. Back closes the popup first and otherwise closes the activity.
 */
package com.calvivik.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CanvasBean;
import com.calvivik.view.bean.Group;
import com.calvivik.view.bean.Line;
import com.calvivik.view.bean.NodeChart;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.widget.ChartView;
import com.calvivik.view.widget.OperationPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends BaseActivity {
	private View loading;
	private AnimationDrawable loadingAnim;
	private ChartView chartView;
	/**
	 * Set only after a load that reached initData without error; together with non-empty lists it
	 * stops later resumes from fetching again.
	 */
	private boolean hasDrawed; // 是否绘制过图片
	private OperationPopWindow menuWindow;
	private List<NodeChart> nodes = new ArrayList<NodeChart>(1);
	private List<Line> lines = new ArrayList<Line>(1);
	private List<Group> groups = new ArrayList<Group>(1);
	private CanvasBean canvasBean = new CanvasBean();;
	/**
	 * handleMessage compares msg.what against these two codes to choose between drawing the chart
	 * and reporting a failure.
	 */
	private int UPDATE_VIEW = 33;
	private int ERROR_HAND = 34;
	/**
	 * Created while the activity is constructed, so it runs on the main looper; the loading views
	 * and chartView are touched only here, never from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_VIEW) {
				if (loading != null)
					loading.setVisibility(View.GONE);
				if (loadingAnim != null)
					loadingAnim.stop();
				if (chartView != null) {
					chartView.setNodes(nodes);
					chartView.setLines(lines);
					chartView.setGroups(groups);
					chartView.setCanvasBean(canvasBean);
					// Forces a redraw with the data just set.
					chartView.invalidate();
				}
			} else if (msg.what == ERROR_HAND) {
				// ERROR_HAND messages always carry an Exception in obj.
				Exception exception = (Exception) msg.obj;
				ExceptionWorkAndToast.ExceptionToast(ChartActivity.this, exception);
				if (loadingAnim != null)
					loadingAnim.stop();
				if (loading != null)
					loading.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Built on the first load and reused by later loads.
	 */
	private String url;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; loadJsonData returns early once a non-empty chart has been drawn.
		loadJsonData();
	}
	
	@Override
	public boolean returnedOnCreate(Bundle savedInstanceState) {
		// When base setup says not to continue, the layout and views are left uninitialised.
		boolean isRun = super.returnedOnCreate(savedInstanceState);
		if (!isRun)
			return false;
		setContentView(R.layout.chart_view);
		
		loading = findViewById(R.id.loading);
		loadingAnim = (AnimationDrawable) findViewById(R.id.anim).getBackground();
		// The handler stops this animation on both success and error.
		loadingAnim.start();
		chartView = (ChartView) findViewById(R.id.chart_view);
		chartView.setNodeClickListener(new ChartView.onClickNodeListener() {
			@Override
			public void onClickNode(NodeChart node) {
				openOperation(node);
			}
		});
		return true;
	}
	
	@Override
	public int getStatusHeight() {
		return 0;
	}
	
	/**
	 * 弹出操作列表
	 * @param nodeChart
	 */
	private void openOperation(NodeChart nodeChart) {
		// The screen height in pixels is passed to the popup.
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutInflater inflater = (LayoutInflater)this
	    	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View addBlogView = inflater.inflate(R.layout.chart_operater,null);
		// Each tap builds a new popup bound to the tapped node.
		if (menuWindow != null)
			menuWindow = null;
		menuWindow = new OperationPopWindow(ChartActivity.this, addBlogView, nodeChart, metrics.heightPixels);
		menuWindow.setNode(nodeChart);
		// Anchored at top gravity to a static view held by MainFlowActivity.
		menuWindow.showAtLocation(MainFlowActivity.bottom_operation, Gravity.TOP, 0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Back键: 操作列表显示时关闭列表, 否则关闭当前Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 加载流程图数据
	 */
	private synchronized void loadJsonData() {
		// Skips only when a load succeeded and returned at least one node, line or group; an empty
		// chart is fetched again on each resume.
		if (hasDrawed && (!nodes.isEmpty() || !lines.isEmpty() || !groups.isEmpty()))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread; results come back only through
					// handler messages.
					EMobileHttpClient client = EMobileHttpClient.getInstance(ChartActivity.this);
					if (url == null) {
						// Every "/client.do" in the server address is removed before
						// FlowActivity.pictureUrl is appended, so the picture URL shares the
						// server's base path.
						url = Constants.serverAdd;
						url = url.replace("/client.do", "") + FlowActivity.pictureUrl;
					}
					JSONObject json = client.getAndGetJsonWithNoSession(url);
					// A JSON with an "error" key becomes a ServerMessageException; the lists keep
					// their previous contents and hasDrawed stays unchanged.
					if (json != null && json.has("error")) {
						ServerMessageException exception = 
								new ServerMessageException(ActivityUtil.getDataFromJson(json, "error"));
						Message msg = new Message();
						msg.obj = exception;
						msg.what = ERROR_HAND;
						handler.sendMessage(msg);
						return;
					}
					// JSON errors are caught inside initData, so UPDATE_VIEW is still sent with
					// whatever was parsed before the failure.
					initData(json);
					Message msg = new Message();
					msg.what = UPDATE_VIEW;
					handler.sendMessage(msg);
					hasDrawed = true;
				} catch (Exception e) {
					Message msg = new Message();
					msg.obj = e;
					msg.what = ERROR_HAND;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 获取JSON中指定字段属性值
	 * @param jsonObj
	 * @return
	 */
	private String getDataFromJson(JSONObject jsonObj, String name) {
		// Yields "" both when the key is missing (getString throws, str keeps "") and when the
		// value is JSON null (read as "null"), so the bean setters get an empty string rather than
		// null in those cases.
		String str = "";
		try {
			str = jsonObj.getString(name);
			if ("null".equals(str))
				return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 初始化JSon数据
	 */
	private void initData(JSONObject json) {
		if (json == null)
			return;
		try {
			// Clearing first makes each load replace the previous chart rather than append to it.
			nodes.clear();
			lines.clear();
			groups.clear();
			// Sizes and coordinates are passed to the beans as strings.
			canvasBean.setMaxWidth(getDataFromJson(json, "maxWidth"));
			canvasBean.setMaxHeight(getDataFromJson(json, "maxHeight"));
			// All three arrays are read before any loop, so a missing "groups" key throws here and
			// leaves no nodes or lines parsed either.
			JSONArray nodeArray = json.getJSONArray("nodes");
			JSONArray lineArray = json.getJSONArray("lines");
			JSONArray groupArray = json.getJSONArray("groups");
			
			for (int i = 0; i < nodeArray.length(); i++) {
				JSONObject json_node = nodeArray.getJSONObject(i);
				NodeChart nodeChart = new NodeChart();
				nodeChart.setImgName(getDataFromJson(json_node, "imgName"));
				nodeChart.setViewOperatorNames(getDataFromJson(json_node, "viewOperatorNames"));
				nodeChart.setOperatorName(getDataFromJson(json_node, "operatorName"));
				nodeChart.setOperatorNames(getDataFromJson(json_node, "operatorNames"));
				nodeChart.setNodeName(getDataFromJson(json_node, "nodeName"));
				nodeChart.setNotOperatorNames(getDataFromJson(json_node, "notOperatorNames"));
				nodeChart.setX(getDataFromJson(json_node, "x"));
				nodeChart.setY(getDataFromJson(json_node, "y"));
				nodeChart.setNodeType(getDataFromJson(json_node, "nodeType"));
				nodeChart.setOperatortType(getDataFromJson(json_node, "operatortType"));
				nodeChart.setWidth(getDataFromJson(json_node, "width"));
				nodeChart.setHeight(getDataFromJson(json_node, "height"));
				nodes.add(nodeChart);
			}
			
			for (int i = 0; i < lineArray.length(); i++) {
				JSONObject json_line = lineArray.getJSONObject(i);
				Line line = new Line();
				line.setNewPoints(getDataFromJson(json_line, "newPoints"));
				line.setIspass(getDataFromJson(json_line, "ispass"));
				line.setPoints(getDataFromJson(json_line, "points"));
				lines.add(line);
			}
			
			for (int i = 0; i < groupArray.length(); i++) {
				JSONObject json_group = groupArray.getJSONObject(i);
				Group group = new Group();
				group.setText(getDataFromJson(json_group, "text"));
				group.setHeight(getDataFromJson(json_group, "height"));
				group.setDirection(getDataFromJson(json_group, "direction"));
				group.setWidth(getDataFromJson(json_group, "width"));
				group.setY(getDataFromJson(json_group, "y"));
				group.setX(getDataFromJson(json_group, "x"));
				groups.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Workflow jobs: the Apps flow tile (module 1) -> ListActivity/FlowFragment and what opens from it. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowJobsTest {

	private AppHarness h;
	private MainActivity main;

	@Before
	public void setUp() {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private ListActivity flows() {
		main = h.signIn("alice", "alice123");
		Intent tile = h.tile(main, "1");
		assertEquals(ListActivity.class.getName(), tile.getComponent().getClassName());
		ListActivity list = h.launch(ListActivity.class, tile);
		assertTrue(h.until(() -> names(list).contains("Leave request - Bob Li"), 15000));
		return list;
	}

	/** The names of the flows the activity's list holds (rows are laid out only as far as the screen goes). */
	static java.util.List<String> names(android.app.Activity a) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		android.widget.ListView lv = AppHarness.find(a.getWindow().getDecorView(), android.widget.ListView.class);
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof com.calvivik.view.bean.FlowListItem) {
				out.add(((com.calvivik.view.bean.FlowListItem) o).name);
			}
		}
		return out;
	}

	/** The to-do list shows the user's open flows, newest first; the keyword and the advanced search narrow it. */
	@Test
	public void todoListShowsOpenFlows() {
		ListActivity list = flows();
		// newest first; only what waits for alice (5003 waits for others, 5005 is handled)
		assertEquals("[Expense claim - Carol Wang, Leave request - Bob Li]", names(list).toString());
		// the title keyword search
		((android.widget.EditText) list.findViewById(R.id.condition_text)).setText("leave");
		list.findViewById(R.id.search_image).performClick();
		assertTrue(h.until(() -> "[Leave request - Bob Li]".equals(names(list).toString()), 10000));
		// the advanced search (ListAdvanceSearchActivity): by request number
		((android.widget.EditText) list.findViewById(R.id.condition_text)).setText("");
		list.findViewById(R.id.advanced_search).performClick();
		Intent adv = h.nextStarted(3000);
		ListAdvanceSearchActivity search = h.launch(ListAdvanceSearchActivity.class, adv);
		CalendarJobsTest.type(search.findViewById(R.id.flow_id_text), "5002");
		search.findViewById(R.id.search).performClick();
		shadowOf(list).receiveResult(adv, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(h.until(() -> "[Expense claim - Carol Wang]".equals(names(list).toString()), 10000));
	}

	/** Without config hasAdvanceFlow: the flow tile opens the simple list (ListFragment, getModuleWorkflows). */
	@Test
	public void simpleListWithoutAdvancedFlow() {
		h.server.store.getAsJsonObject("config").addProperty("hasAdvanceFlow", "0");
		main = h.signIn("alice", "alice123");
		ListActivity list = h.launch(ListActivity.class, h.tile(main, "1"));
		assertTrue(list.getSupportFragmentManager().getFragments().get(0) instanceof com.valberen.view.fragment.ListFragment);
		android.widget.ListView rows = AppHarness.find(list.getWindow().getDecorView(), android.widget.ListView.class);
		assertTrue(h.until(() -> {
			for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
				Object o = rows.getAdapter().getItem(i);
				if (o instanceof com.calvivik.view.bean.ListItem && "Expense claim - Carol Wang".equals(((com.calvivik.view.bean.ListItem) o).getName())) {
					return true;
				}
			}
			return false;
		}, 10000));
	}

	/** Batch approval: menu -> batch mode, tick two to-dos, give an opinion (SubMigSignActivity), confirm. */
	@Test
	public void batchApprovalWithOpinion() {
		ListActivity list = flows();
		batchApprove(list, "Agreed in batch");
		assertTrue(h.until(() -> names(list).isEmpty(), 10000));
		for (String id : new String[] { "5001", "5002" }) {
			com.google.gson.JsonObject w = flow(id);
			assertEquals("1", w.get("status").getAsString());
			assertTrue(w.get("log").toString().contains("Agreed in batch"));
		}
	}

	/** Switches the list to batch mode, ticks every row, signs with opinion and confirms. */
	void batchApprove(ListActivity list, String opinion) {
		list.findViewById(R.id.menu_layout).performClick();
		android.widget.PopupWindow pop = shadowOf(h.app).getLatestPopupWindow();
		android.widget.ListView menu = AppHarness.find(pop.getContentView(), android.widget.ListView.class);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		com.calvivik.view.widget.SwipeListView rows = AppHarness.find(list.getWindow().getDecorView(),
				com.calvivik.view.widget.SwipeListView.class);
		for (int i = 1; i <= names(list).size(); i++) {
			rows.getSwipeListViewListener().onClickFrontView(i);
		}
		list.findViewById(R.id.batch_submission).performClick();
		Intent sign = h.nextStarted(5000);
		SubMigSignActivity s = h.launch(SubMigSignActivity.class, sign);
		CalendarJobsTest.type(s.findViewById(R.id.sign_content), opinion);
		s.findViewById(R.id.first).performClick();
		shadowOf(list).receiveResult(sign, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		h.pump(200);
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The new-flow screen lists the startable types by parent type; a type opens its new form with its operation. */
	@Test
	public void newFlowFromTypeList() throws Exception {
		main = h.signIn("alice", "alice123");
		// the Messages tab's "+" menu: scan, then the login's quick entries ("New request" is module 1)
		main.findViewById(R.id.create_layout).performClick();
		android.widget.ListView plus = AppHarness.find(shadowOf(h.app).getLatestPopupWindow().getContentView(),
				android.widget.ListView.class);
		plus.performItemClick(plus.getChildAt(1), 1, 1);
		Intent create = h.nextStarted(3000);
		assertEquals(CreateFlowActivity.class.getName(), create.getComponent().getClassName());
		CreateFlowActivity c = h.launch(CreateFlowActivity.class, create);
		android.widget.ExpandableListView types = c.findViewById(R.id.listview);
		assertTrue(h.until(() -> types.getExpandableListAdapter() != null && types.getExpandableListAdapter().getGroupCount() == 2, 10000));
		assertEquals(2, types.getExpandableListAdapter().getChildrenCount(0));
		types.expandGroup(0);
		h.pump(100);
		// "Leave request" under "Administration"
		int flat = types.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 0));
		types.performItemClick(types.getChildAt(flat), flat, 0);
		Intent open = h.nextStarted(3000);
		assertTrue(open.getBooleanExtra("isNewWorkFlow", false));
		MainFlowActivity flow = h.launch(MainFlowActivity.class, open);
		FlowActivity form = tab(flow, "first", FlowActivity.class);
		android.webkit.WebView web = AppHarness.find(form.getWindow().getDecorView(), android.webkit.WebView.class);
		String page = com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("workflowid=11"));
		String info = page.substring(page.indexOf("setFlowInfo('") + 13, page.indexOf("');</script>"));
		((FlowActivity.FlowInterface) shadowOf(web).getJavascriptInterface(FlowActivity.JS_NAME)).setFlowInfo(info);
		h.pump(200);
		assertEquals("提交", MainFlowActivity.first_operation_botton.getText().toString());
	}

	/** With messagecenter off the Messages tab is the work centre: open work of every kind; rows open by module. */
	@Test
	public void workCentreListOpensByModule() {
		h.server.store.getAsJsonObject("config").addProperty("messagecenter", "0");
		main = h.signIn("alice", "alice123");
		com.calvivik.view.widget.SwipeListView rows = AppHarness.find(h.tab(main, "1").getView(),
				com.calvivik.view.widget.SwipeListView.class);
		assertTrue(h.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5, 10000));
		java.util.List<String> kinds = new java.util.ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof com.calvivik.view.bean.WorkflowItem) {
				com.calvivik.view.bean.WorkflowItem w = (com.calvivik.view.bean.WorkflowItem) rows.getAdapter().getItem(i);
				kinds.add(w.module + ":" + w.wfid);
			}
		}
		// newest first: the meeting, the schedules, a mail, then the two to-dos
		assertEquals("[5:8001, 4:7002, 4:7001, 13:9002, 1:5002, 1:5001]", kinds.toString());
		rows.getSwipeListViewListener().onClickFrontView(kinds.indexOf("1:5001") + 1);
		assertEquals(MainFlowActivity.class.getName(), h.nextStarted(3000).getComponent().getClassName());
		rows.getSwipeListViewListener().onClickFrontView(kinds.indexOf("4:7001") + 1);
		Intent cal = h.nextStarted(3000);
		assertEquals(AddCalActivity.class.getName(), cal.getComponent().getClassName());
		assertEquals("7001", cal.getStringExtra("detailid"));
	}

	/**
	 * The chat's flow picker (FlowMsgInputProvider opens ListFlowRongActivity): the All tab lists every
	 * flow of the user's; a picked one is handed back as the selection.
	 */
	@Test
	public void pickFlowToSend() {
		main = h.signIn("alice", "alice123");
		com.calvivik.view.widget.FlowMsgInputProvider flows = new com.calvivik.view.widget.FlowMsgInputProvider(io.rong.imkit.RongContext.getInstance());
		flows.obtainPluginDrawable(main); // the chat's "+" panel shows the plugin first
		flows.onPluginClick(null);
		ListFlowRongActivity pick = h.follow(ListFlowRongActivity.class, 5000);
		android.widget.ListView rows = AppHarness.find(pick.getWindow().getDecorView(), android.widget.ListView.class);
		assertTrue(h.until(() -> AppHarness.texts(pick.getWindow().getDecorView()).contains("Change request - Alice Chen"), 10000));
		int at = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (String.valueOf(rows.getAdapter().getItem(i)).contains("Change request - Alice Chen")) {
				at = i;
			}
		}
		rows.performItemClick(rows.getChildAt(at - rows.getFirstVisiblePosition()), at, at);
		pick.findViewById(R.id.sure).performClick();
		assertEquals("5003", EMobileApplication.mApplication1.getSelectedList().get(0).get("id"));
	}

	/** Flow 5001 opened from the list, its form page loaded and handed, as its script does, to the app. */
	private MainFlowActivity openFlowWithItsPage() throws Exception {
		ListActivity list = flows();
		AppHarness.find(list.getWindow().getDecorView(), com.calvivik.view.widget.SwipeListView.class)
				.getSwipeListViewListener().onClickFrontView(2);
		MainFlowActivity flow = h.launch(MainFlowActivity.class, h.nextStarted(5000));
		android.webkit.WebView web = AppHarness.find(tab(flow, "first", FlowActivity.class).getWindow().getDecorView(), android.webkit.WebView.class);
		String page = com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).get(shadowOf(web).getLastLoadedUrl());
		((FlowActivity.FlowInterface) shadowOf(web).getJavascriptInterface(FlowActivity.JS_NAME))
				.setFlowInfo(page.substring(page.indexOf("setFlowInfo('") + 13, page.indexOf("');</script>")).replace("\\'", "'"));
		h.pump(200);
		return flow;
	}

	/** A tab of MainFlowActivity built from its intent (Robolectric's TabHost keeps the specs, starts no activity). */
	<T extends android.app.Activity> T tab(MainFlowActivity main, String tag, Class<T> cls) {
		android.widget.TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
		return h.launch(cls, shadowOf(spec).getContentAsIntent());
	}

	/** Attachments: the form page names the flow's files; the attachments tab lists them and a tap downloads one. */
	@Test
	public void flowAttachmentsListAndOpen() throws Exception {
		MainFlowActivity flow = openFlowWithItsPage();
		AttachmentsListActivity files = tab(flow, "fourth", AttachmentsListActivity.class);
		android.widget.ListView lv = files.findViewById(R.id.attachments_list_listview);
		assertTrue(h.until(() -> lv.getChildCount() == 2, 5000));
		assertTrue(AppHarness.texts(lv), AppHarness.texts(lv).contains("notes.txt|"));
		int pdf = AppHarness.texts(lv.getChildAt(0)).startsWith("policy.pdf|") ? 0 : 1;
		lv.performItemClick(lv.getChildAt(pdf), pdf, pdf);
		h.follow(DownLoadActivity.class, 5000);
		Intent viewer = DocBlogStart.started(h, com.artifex.mupdfdemo.MuPDFActivity.class, 15000);
		assertNotNull(viewer);
		assertTrue(viewer.getStringExtra("pdfPath"), viewer.getStringExtra("pdfPath").endsWith("/policy.pdf"));
		assertTrue(new java.io.File(viewer.getStringExtra("pdfPath")).length() > 0);
	}

	com.google.gson.JsonObject flow(String id) {
		for (com.google.gson.JsonElement e : h.server.array("workflows")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * A to-do opens in MainFlowActivity; its form tab loads the getpage form, which (as its script does)
	 * tells the app its operations and chart / state addresses; the state tab shows who has handled it; the
	 * approval the page runs ends the flow.
	 */
	@Test
	public void flowDetailTabsAndApproval() throws Exception {
		ListActivity list = flows();
		AppHarness.find(list.getWindow().getDecorView(), com.calvivik.view.widget.SwipeListView.class)
				.getSwipeListViewListener().onClickFrontView(2);
		Intent open = h.nextStarted(5000);
		assertEquals("5001", open.getStringExtra("detailid"));
		MainFlowActivity flow = h.launch(MainFlowActivity.class, open);
		FlowActivity form = tab(flow, "first", FlowActivity.class);
		android.webkit.WebView web = AppHarness.find(form.getWindow().getDecorView(), android.webkit.WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("method=getpage") && url.contains("detailid=5001"));
		// the page as the web view gets it, and what its script hands to window.emobileFlow
		String page = com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).get(url);
		String info = page.substring(page.indexOf("setFlowInfo('") + 13, page.indexOf("');</script>")).replace("\\'", "'");
		FlowActivity.FlowInterface js = (FlowActivity.FlowInterface) shadowOf(web).getJavascriptInterface(FlowActivity.JS_NAME);
		js.setFlowInfo(info);
		h.pump(200);
		assertEquals("批准", MainFlowActivity.first_operation_botton.getText().toString());
		assertTrue(flow("5001").get("read").toString().contains("101"));
		// the chart tab: creation, alice's approval, archive
		ChartActivity chart = tab(flow, "second", ChartActivity.class);
		com.calvivik.view.widget.ChartView view = chart.findViewById(R.id.chart_view);
		assertTrue(h.until(() -> view.getNodes().size() == 3, 10000));
		assertEquals("Alice Chen", view.getNodes().get(1).getOperatorName());
		// the node-state tab
		ProcessStateActivity state = tab(flow, "third", ProcessStateActivity.class);
		assertTrue(h.until(() -> AppHarness.texts(state.getWindow().getDecorView()).contains("|1|"), 10000));
		// the page's approval (its script posts operate.jsp, then calls flowFinished)
		form.clickOperition("doSubmit", "1", "");
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("doFiinish(window.doSubmit)"));
		com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).post(
				com.calvivik.view.util.Constants.serverAdd.replace("/client.do", "/mobile/plugin/1/flow/operate.jsp"),
				new org.apache.http.message.BasicNameValuePair("requestid", "5001"),
				new org.apache.http.message.BasicNameValuePair("operation", "submit"),
				new org.apache.http.message.BasicNameValuePair("remark", ""));
		js.flowFinished(true, "");
		assertTrue(h.until(form::isFinishing, 5000));
		assertEquals("1", flow("5001").get("status").getAsString());
	}

	/** Chart tab: a pinch whose last finger lifts over a node opens no menu; a tap on the node opens its operators. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the nodes' click regions
	public void chartPinchIsNoNodeClick() throws Exception {
		MainFlowActivity flow = openFlowWithItsPage();
		com.calvivik.view.widget.ChartView view = tab(flow, "second", ChartActivity.class).findViewById(R.id.chart_view);
		assertTrue(h.until(() -> view.getNodes().size() == 3, 10000));
		view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(2000, 2000, android.graphics.Bitmap.Config.ARGB_8888)));
		com.calvivik.view.bean.NodeChart n = view.getNodes().get(1);
		float x = Float.parseFloat(n.getX()) + Float.parseFloat(n.getWidth()) / 2, y = Float.parseFloat(n.getY()) + Float.parseFloat(n.getHeight()) / 2;
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x, y));
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_2_DOWN, x, y, x + 100, y + 100));
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, x, y, x + 200, y + 200));
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_POINTER_2_UP, x, y, x + 200, y + 200));
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x, y));
		assertNull("no node menu after the pinch", shadowOf(h.app).getLatestPopupWindow());
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x, y));
		view.onTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x, y));
		android.widget.PopupWindow menu = shadowOf(h.app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		h.pump(200);
		// the menu lists the node's operators, one name a cell
		assertTrue(AppHarness.texts(menu.getContentView()).contains(n.getOperatorNames().replace(' ', '|')));
	}

	/** A finger event at the given points (x, y, x, y, ...), one pointer per point. */
	private static android.view.MotionEvent touch(int action, float... xy) {
		android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[xy.length / 2];
		android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new android.view.MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new android.view.MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return android.view.MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}

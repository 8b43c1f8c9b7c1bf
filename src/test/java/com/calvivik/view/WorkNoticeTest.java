package com.calvivik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emserver.ImServer;

/** Work notifications come as IM messages of the "|schedus"-like senders and open by category. */
@RunWith(RobolectricTestRunner.class)
public class WorkNoticeTest {

	private AppHarness h;
	private ImServer im;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
		im = h.im();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** A schedule notification is listed in the Messages tab, opens WorkMessageDetailActivity, its row the schedule. */
	@Test
	public void scheduleNotificationOpensTheSchedule() {
		JsonObject para = new JsonObject();
		para.addProperty("module", "4");
		para.addProperty("scope", "4");
		para.addProperty("id", "7001");
		para.addProperty("creater", "Bob Li");
		ListView rows = openNotice("emstub|schedus", para, "Team weekly starts at 10:00", "Schedule:Team weekly starts at 10:00");
		assertTrue(AppHarness.texts(rows), AppHarness.texts(rows).contains("Team weekly starts at 10:00"));

		rows.performItemClick(null, 1, 0);
		Intent open = h.nextStarted(5000);
		assertNotNull(open);
		assertEquals(AddCalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7001", open.getStringExtra("detailid"));
		AddCalActivity cal = h.launch(AddCalActivity.class, open);
		EditText title = cal.findViewById(R.id.cal_title);
		assertTrue(h.until(() -> "Team weekly".equals(title.getText().toString()), 10000));
	}

	/** A pending-sign notice (module 17) opens the sign screen with the Sign in module's scope and the "my sign" title. */
	@Test
	public void pendingSignNoticeOpensTheSignScreen() {
		JsonObject para = new JsonObject();
		para.addProperty("module", "17");
		para.addProperty("scope", "1");
		para.addProperty("creater", "Bob Li");
		ListView rows = openNotice("emstub|notice|17", para, "Please sign in before nine", "Please sign in before nine");

		rows.performItemClick(null, 1, 0);
		Intent open = h.nextStarted(5000);
		assertEquals(SignActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("scopeid"));
		assertEquals(rows.getContext().getString(R.string.my_sign), open.getStringExtra("title"));
	}

	/**
	 * alice signs in and gets a work notice (its para, text and alert) from the given sender; the Messages tab lists
	 * it, and its tap opens WorkMessageDetailActivity. Gives the detail's rows, loaded.
	 */
	private ListView openNotice(String from, JsonObject para, String text, String alert) {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		JsonObject extra = new JsonObject();
		extra.addProperty("alert", alert);
		extra.add("para", para);
		JsonObject content = new JsonObject();
		content.addProperty("content", text);
		content.addProperty("extra", extra.toString());
		im.deliver(from, "101|emstub", 1, "RC:TxtMsg", content.toString(), 0, null);

		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertNotNull(list);
		assertTrue(h.until(() -> AppHarness.texts(list).contains(text), 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		WorkMessageDetailActivity detail = h.follow(WorkMessageDetailActivity.class, 5000);
		ListView rows = AppHarness.find(detail.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 10000));
		return rows;
	}

	/**
	 * bob's new request reaches his manager alice as a workflow notice ("wf|"): listed in the untreated and all tabs,
	 * its row opens the flow; once alice has handled it, it leaves the untreated tab and shows as handled in all.
	 */
	@Test
	public void workflowNoticeListedUntilHandled() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		// what bob's new-request form posts
		java.net.URLConnection create = new java.net.URL("http://127.0.0.1:" + h.server.port() + "/mobile/plugin/1/flow/operate.jsp?"
				+ "operation=create&workflowid=11&subject=Leave+on+Friday&sessionkey=" + h.server.openSession(h.server.user("bob"))).openConnection();
		assertTrue(new String(create.getInputStream().readAllBytes()).contains("\"result\":\"1\""));
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> AppHarness.texts(list).contains("Leave on Friday"), 5000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		WorkMessageDetailActivity detail = h.follow(WorkMessageDetailActivity.class, 5000);
		assertTrue(h.until(() -> rows(detail, 0).contains("Leave on Friday") && rows(detail, 1).contains("Leave on Friday"), 10000));

		ListView untreated = AppHarness.find(page(detail, 1).getView(), ListView.class);
		untreated.performItemClick(null, 1, 0);
		Intent open = h.nextStarted(5000);
		assertEquals(MainFlowActivity.class.getName(), open.getComponent().getClassName());
		String id = h.server.array("workflows").get(5).getAsJsonObject().get("id").getAsString();
		assertTrue(open.getStringExtra("url").contains("detailid=" + id));
		// the flow form's approval (its script posts operate.jsp)
		com.calvivik.view.http.EMobileHttpClient.getInstance(h.app).post(
				com.calvivik.view.util.Constants.serverAdd.replace("/client.do", "/mobile/plugin/1/flow/operate.jsp"),
				new org.apache.http.message.BasicNameValuePair("requestid", id),
				new org.apache.http.message.BasicNameValuePair("operation", "submit"),
				new org.apache.http.message.BasicNameValuePair("remark", ""));

		detail.finish();
		list.performItemClick(list.getChildAt(0), 0, 0);
		WorkMessageDetailActivity again = h.follow(WorkMessageDetailActivity.class, 5000);
		assertTrue(h.until(() -> rows(again, 0).contains("Leave on Friday") && !rows(again, 1).contains("Leave on Friday"), 10000));
		ListView all = AppHarness.find(page(again, 0).getView(), ListView.class);
		assertEquals(android.view.View.VISIBLE, all.getAdapter().getView(1, null, all).findViewById(R.id.treated).getVisibility());
	}

	/** A tab of the notice list (page 0 all, page 1 untreated). */
	private static android.support.v4.app.Fragment page(WorkMessageDetailActivity a, int position) {
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.umeng_fb_help_pager);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** The texts of every row of a tab's list (an offscreen tab is not laid out). */
	private static String rows(WorkMessageDetailActivity a, int position) {
		ListView rows = page(a, position).getView() == null ? null : AppHarness.find(page(a, position).getView(), ListView.class);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			sb.append(AppHarness.texts(rows.getAdapter().getView(i, null, rows))).append('|');
		}
		return sb.toString();
	}

	/** A received text is forwarded from the chat's long-press menu to another conversation (carol's). */
	@Test
	public void forwardedTextReachesTheOtherConversation() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("103|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"hi from carol\"}", 0, null);
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"forward me\",\"extra\":\"{\\\"msg_id\\\":\\\"m-9\\\"}\"}", 0, "m-9");
		h.tab(main, "1");
		ListView list = AppHarness.find(main.findViewById(android.R.id.content), ListView.class);
		assertTrue(h.until(() -> list.getChildCount() == 2, 5000));
		int bob = AppHarness.texts(list.getChildAt(0)).contains("forward me") ? 0 : 1;
		list.performItemClick(list.getChildAt(bob), bob, 0);
		ConversationActivity c = h.launch(ConversationActivity.class, h.nextStarted(5000));
		android.widget.TextView text = (android.widget.TextView) c.findViewById(R.id.tv_ding_txt);
		assertEquals("forward me", text.getText().toString());
		text.performLongClick();
		org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_resend_msg).performClick();
		Intent resend = h.nextStarted(5000);
		assertEquals(ResendListActivity.class.getName(), resend.getComponent().getClassName());
		ResendListActivity r = h.launch(ResendListActivity.class, resend);
		ListView convs = r.findViewById(R.id.lv_conversation);
		assertTrue(h.until(() -> convs.getAdapter() != null && convs.getChildCount() == 2, 5000));
		int carol = AppHarness.texts(convs.getChildAt(0)).contains("Carol") ? 0 : 1;
		convs.getChildAt(carol).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		CalendarJobsTest.clickable(d.getWindow().getDecorView(), r.getString(R.string.sure)).performClick();
		assertTrue("sent to carol", h.until(() -> im.messages("101|emstub", "103|emstub").toString().contains("forward me"), 5000));
	}

	/** The chat's customer provider opens the customer browser (CommonListActivity); the picked card is shared and sent. */
	@Test
	public void customerCardIsSharedAndSent() {
		ConversationActivity c = customerPluginInChatWithBob();
		Intent browse = h.nextStarted(5000);
		assertEquals(CommonListActivity.class.getName(), browse.getComponent().getClassName());
		CommonListActivity pick = h.launch(CommonListActivity.class, browse);
		assertTrue(h.until(() -> AppHarness.texts(pick.getWindow().getDecorView()).contains("Acme Trading"), 10000));
		assertTrue(!AppHarness.texts(pick.getWindow().getDecorView()).contains("Initech"));
		CalendarJobsTest.clickable(pick.getWindow().getDecorView(), "Acme Trading").performClick();
		h.pump(200);
		pick.findViewById(R.id.comfirm).performClick();
		org.robolectric.Shadows.shadowOf(c).receiveResult(browse, android.app.Activity.RESULT_CANCELED, null);
		assertTrue("card sent to bob", h.until(() -> im.messages("101|emstub", "102|emstub").toString().contains("Acme Trading"), 5000));
		assertTrue(h.server.array("customers").get(0).toString().contains("102"));
	}

	/** Customers picked, then confirmed on the selected list while its filter shows only one, are all shared and sent. */
	@Test
	public void filteredSelectedCustomersAreAllShared() {
		ConversationActivity c = customerPluginInChatWithBob();
		Intent browse = h.nextStarted(5000);
		CommonListActivity pick = h.launch(CommonListActivity.class, browse);
		ListView customers = pick.findViewById(R.id.userListView);
		assertTrue(h.until(() -> customers.getAdapter().getCount() == 3, 10000)); // two customers and the footer
		CalendarJobsTest.clickable(customers, "Acme Trading").performClick();
		customers.setSelection(1); // scrolled down to the next one
		h.pump(100);
		CalendarJobsTest.clickable(customers, "Globex Logistics").performClick();
		h.pump(200);
		pick.findViewById(R.id.selectedButton).performClick(); // the selected count opens the selected list
		SelectedCommonListActivity selected = h.follow(SelectedCommonListActivity.class, 5000);
		((EditText) selected.findViewById(R.id.filter_edittext)).setText("Acme");
		h.pump(200);
		selected.findViewById(R.id.comfirm).performClick();
		org.robolectric.Shadows.shadowOf(c).receiveResult(browse, android.app.Activity.RESULT_CANCELED, null);
		assertTrue("both cards sent to bob", h.until(() -> {
			String sent = im.messages("101|emstub", "102|emstub").toString();
			return sent.contains("Acme Trading") && sent.contains("Globex Logistics");
		}, 5000));
	}

	/** Bob asks alice in a chat; the chat's customer provider is clicked there (it opens the customer browser). */
	private ConversationActivity customerPluginInChatWithBob() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		im.deliver("102|emstub", "101|emstub", 1, "RC:TxtMsg", "{\"content\":\"which customer?\"}", 0, null);
		ConversationActivity c = h.launch(ConversationActivity.class, h.chat(main, "which customer?"));
		com.calvivik.view.widget.CustomerCardInputProvider customer =
				new com.calvivik.view.widget.CustomerCardInputProvider(io.rong.imkit.RongContext.getInstance());
		customer.obtainPluginDrawable(c); // the chat's "+" panel shows the plugin first
		customer.onPluginClick(null);
		return c;
	}
}

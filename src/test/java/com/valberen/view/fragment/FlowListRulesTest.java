/*
 * Opens the flow list in a ListActivity and drives its FlowFragment against the workflows array of
 * the local server. setUp signs alice in before each test, and open launches the list for module
 * 1, scope 1 and waits until the first page has arrived. One test adds to-dos to the store and
 * pages through them with loadMoreDatas. The other changes one item on the server, submits every
 * listed item in batch, and checks that the server's reason is shown while the rest still go
 * through.
 */
package com.valberen.view.fragment;

import static org.junit.Assert.*;

import android.content.Intent;

import com.calvivik.view.AppHarness;
import com.calvivik.view.ListActivity;
import com.calvivik.view.bean.FlowListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The branches the flow list (FlowFragment) rests on: paging by ishavenext, and the batch result codes. */
@RunWith(RobolectricTestRunner.class)
public class FlowListRulesTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
		h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * The first fragment of the list is taken as the FlowFragment; open fails the test if no item
	 * arrives within 15 s.
	 */
	private FlowFragment open() {
		ListActivity list = h.launch(ListActivity.class, new Intent(h.app, ListActivity.class).putExtra("moduleid", "1")
				.putExtra("scopeid", "1").putExtra("title", "Workflow"));
		FlowFragment f = (FlowFragment) list.getSupportFragmentManager().getFragments().get(0);
		assertTrue(h.until(() -> f.listAdapter != null && f.listAdapter.getDatas() != null && !f.listAdapter.getDatas().isEmpty(), 15000));
		return f;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pagesUntilIshavenextIsZero() throws Exception {
		// 13 more to-dos for alice: 15 in all, pages of 10
		for (int i = 0; i < 13; i++) {
			JsonObject w = new JsonObject();
			w.addProperty("id", String.valueOf(6100 + i));
			w.addProperty("workflowid", "21");
			w.addProperty("subject", "Change request " + i);
			w.addProperty("creatorid", "102");
			// %02d pads the day to two digits: i = 0 gives 01 and i = 12 gives 13.
			w.addProperty("createtime", String.format("2026-11-%02d 09:00:00", i + 1));
			JsonArray todo = new JsonArray();
			todo.add("101");
			w.add("todo", todo);
			w.add("read", new JsonArray());
			w.add("done", new JsonArray());
			h.server.array("workflows").add(w);
		}
		FlowFragment f = open();
		assertEquals(10, f.listAdapter.getDatas().size());
		ArrayList<FlowListItem> more = f.loadMoreDatas();
		// 15 to-dos in pages of 10 leave 5 for the second page.
		assertEquals(5, more.size());
		assertEquals("Change request 0", more.get(4).name);
		// page 2 said ishavenext 0: no third request
		assertNull(f.loadMoreDatas());
	}

	@Test
	public void batchResultNineShowsTheServersReason() {
		FlowFragment f = open();
		// Batch mode has to be on and every item checked, or the batch submit started by
		// onActivityResult has nothing to send.
		f.showBatchViewVisible(true);
		for (FlowListItem item : (java.util.List<FlowListItem>) f.listAdapter.getDatas()) {
			item.isCheckSubmit = true;
		}
		// meanwhile 5001 was handled elsewhere: the list is stale
		h.server.array("workflows").get(0).getAsJsonObject().getAsJsonArray("done").add("101");
		// Request code 101 with a markmsg hands the batch its remark; the positive button of the
		// confirmation dialog then sends it.
		f.onActivityResult(101, android.app.Activity.RESULT_OK, new Intent().putExtra("markmsg", "ok"));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// The toast names the stale item's subject, taken from the server's answer to the batch.
		assertTrue(h.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Leave request - Bob Li"), 10000));
		// batch mode stays on; the other one went through
		assertTrue(f.listAdapter.shouldShowBatch);
		// The second workflow now lists "101" once in done, which shows that its part of the batch
		// was handled.
		assertEquals("[\"101\"]", h.server.array("workflows").get(1).getAsJsonObject().get("done").toString());
	}
}

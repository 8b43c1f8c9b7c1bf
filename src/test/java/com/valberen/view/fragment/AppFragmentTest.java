/*
 * Drives the Apps tab of a signed-in MainActivity through AppHarness and its local server. The
 * tile tests ask h.tile which Intent a labelled tile starts, then check the target class and the
 * url extras. urlModulesOpenTheirUrl first adds two modules to the server store with module, so
 * they appear after sign-in. The hide tests switch the tab to edit mode and press a tile's delete
 * mark, then open the last row, "more", to find the hidden app in AddSortAppActivity. grid and
 * position locate an app by its label, searching the view tree and then the adapter items.
 */
package com.valberen.view.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.calvivik.view.AddSortAppActivity;
import com.calvivik.view.AppHarness;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.ListActivity;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.bean.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Apps tab tiles, hide an app and find it under "more". */
@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

	private AppHarness h;

	@Before
	public void setUp() {
		// Each test gets a fresh harness, which tearDown closes again.
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** A flow tile opens the flow list; a module with no screen of its own opens its server page. */
	@Test
	public void tilesRouteToScreensAndModulePages() throws Exception {
		MainActivity main = h.signIn("alice", "alice123");
		Intent flow = h.tile(main, "Workflow");
		assertEquals(ListActivity.class.getName(), flow.getComponent().getClassName());
		Intent web = h.tile(main, "Meetings");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = h.launch(WebViewActivity.class, web);
		// The WebView's last loaded url shows which server page the module opens: method=getpage
		// with module=5.
		String url = shadowOf(AppHarness.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.contains("method=getpage") && url.contains("module=5"));
		// The url is fetched for real from the local server, to check that the page holds the
		// module's title and its content.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The delimiter \A matches only at the start of input, so next() returns the whole body as
		// one token.
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			String html = s.next();
			assertTrue(html, html.contains("Meetings") && html.contains("Quarterly review"));
		}
	}

	/** Url modules (-5) open their own url on the server; one whose url creates a flow opens the new-flow form. */
	@Test
	public void urlModulesOpenTheirUrl() {
		// The modules are added before signIn, so the menu the app loads already holds them.
		h.server.store.getAsJsonArray("modules").add(module("90", "Portal", "/mobile/plugin/portal.jsp"));
		h.server.store.getAsJsonArray("modules").add(module("91", "New leave", "/mobile/plugin/view.jsp?method=create&workflowid=11"));
		MainActivity main = h.signIn("alice", "alice123");
		String base = "http://127.0.0.1:" + h.server.port();
		Intent portal = h.tile(main, "Portal");
		assertEquals(WebViewActivity.class.getName(), portal.getComponent().getClassName());
		assertEquals(base + "/mobile/plugin/portal.jsp", portal.getStringExtra("url"));
		Intent create = h.tile(main, "New leave");
		assertEquals(com.calvivik.view.MainFlowActivity.class.getName(), create.getComponent().getClassName());
		// The plugin path view.jsp comes back as client.jsp with the server base in front, and
		// isNewWorkFlow marks the screen as a new flow.
		assertEquals(base + "/mobile/plugin/client.jsp?method=create&workflowid=11", create.getStringExtra("url"));
		assertTrue(create.getBooleanExtra("isNewWorkFlow", false));
	}

	/**
	 * -5 in both component and module marks a url module, whose tile opens the url given here with
	 * the server base in front.
	 */
	private static com.google.gson.JsonObject module(String id, String label, String url) {
		com.google.gson.JsonObject m = new com.google.gson.JsonObject();
		m.addProperty("id", id);
		m.addProperty("group", "2");
		m.addProperty("label", label);
		m.addProperty("component", "-5");
		m.addProperty("module", "-5");
		m.addProperty("scope", "1");
		m.addProperty("url", url);
		return m;
	}

	/** Edit -> the delete mark of a tile hides it from its group; "more" lists it. */
	@Test
	public void hiddenAppShowsUnderMore() {
		MainActivity main = h.signIn("alice", "alice123");
		Fragment apps = h.tab(main, "2");
		// The tiles load after sign-in, so the test waits up to 10 s until some grid in the tab
		// lists Calendar.
		h.until(() -> grid(apps.getView(), "Calendar") != null, 10000);
		// manager_text switches the tab into edit mode, in which the test can press a tile's
		// delete mark.
		apps.getView().findViewById(R.id.manager_text).performClick();
		AdapterView<?> grid = grid(apps.getView(), "Calendar");
		int pos = position(grid, "Calendar");
		// The delete mark is clicked on a view that the adapter builds for Calendar's position,
		// not on the view shown on screen.
		View tile = grid.getAdapter().getView(pos, null, grid);
		tile.findViewById(R.id.grid_item_edit).performClick();
		// Lets pending work run so that the adapter drops the hidden app before it is checked.
		h.pump(300);
		// -1 from position means Calendar is no longer among the grid's items.
		assertEquals(-1, position(grid, "Calendar"));
		android.view.ViewGroup rows = (android.view.ViewGroup) apps.getView().findViewById(R.id.srollview);
		rows.getChildAt(rows.getChildCount() - 1).performClick(); // the "more" row
		AddSortAppActivity more = h.follow(AddSortAppActivity.class, 5000);
		AdapterView<?> hidden = (AdapterView<?>) more.findViewById(R.id.gridview);
		assertTrue(position(hidden, "Calendar") >= 0);
	}

	/** The Chat tile (module 12) opens the people picker, in the Apps tab and hidden under "more" alike. */
	@Test
	public void chatTileOpensThePeoplePicker() {
		MainActivity main = h.signIn("alice", "alice123");
		Intent chat = h.tile(main, "Chat");
		assertEquals(ChatSelectPeopleActivity.class.getName(), chat.getComponent().getClassName());
		Fragment apps = h.tab(main, "2");
		apps.getView().findViewById(R.id.manager_text).performClick();
		AdapterView<?> grid = grid(apps.getView(), "Chat");
		// Hides Chat the same way Calendar is hidden in hiddenAppShowsUnderMore: edit mode, then
		// the delete mark of a view built for its position.
		grid.getAdapter().getView(position(grid, "Chat"), null, grid).findViewById(R.id.grid_item_edit).performClick();
		h.pump(300);
		android.view.ViewGroup rows = (android.view.ViewGroup) apps.getView().findViewById(R.id.srollview);
		rows.getChildAt(rows.getChildCount() - 1).performClick(); // the "more" row
		AddSortAppActivity more = h.follow(AddSortAppActivity.class, 5000);
		AdapterView<?> hidden = (AdapterView<?>) more.findViewById(R.id.gridview);
		int pos = position(hidden, "Chat");
		// performItemClick is given a view built for the position and the adapter's item id, as a
		// tap on the hidden Chat tile would supply.
		hidden.performItemClick(hidden.getAdapter().getView(pos, null, hidden), pos, hidden.getAdapter().getItemId(pos));
		Intent picker = h.nextStarted(5000);
		assertEquals(ChatSelectPeopleActivity.class.getName(), picker.getComponent().getClassName());
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first AdapterView
	 * whose adapter holds the label; it returns null when no view in the tree has it.
	 */
	private static AdapterView<?> grid(View v, String label) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && position((AdapterView<?>) v, label) >= 0) {
			return (AdapterView<?>) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> r = grid(g.getChildAt(i), label);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * Scans the adapter in order, skips items that are not MenuItem and compares the label exactly
	 * with MenuItem.lable; it returns the first match or -1.
	 */
	private static int position(AdapterView<?> a, String label) {
		for (int p = 0; p < a.getAdapter().getCount(); p++) {
			Object o = a.getAdapter().getItem(p);
			if (o instanceof MenuItem && label.equals(((MenuItem) o).lable)) {
				return p;
			}
		}
		return -1;
	}
}

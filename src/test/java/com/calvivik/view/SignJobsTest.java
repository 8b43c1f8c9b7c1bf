package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Location and sign-in jobs: sign records, mobile sign, map pick/show, check-in. */
@RunWith(RobolectricTestRunner.class)
public class SignJobsTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
		// the device's location (the location stand-ins' setting)
		h.app.getSharedPreferences("location_stand_in", Context.MODE_PRIVATE).edit().putString("latitude", "31.2397")
				.putString("longitude", "121.4998").putString("address", "Lujiazui Ring Road 1, Shanghai")
				.putString("city", "Shanghai").commit();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/** the intent the Apps tile "Sign in" (module 17) started */
	private Intent tile;

	/** The app's start, then the Apps tab's "Sign in" tile as AppFragment routes it. */
	private SignActivity openSignTile() {
		MainActivity main = h.signIn("alice", "alice123");
		tile = h.tile(main, "Sign in");
		SignActivity sign = h.launch(SignActivity.class, tile);
		h.pump(1500);
		return sign;
	}

	private static String texts(android.app.Activity a) {
		return AppHarness.texts(a.getWindow().getDecorView());
	}

	/** The sign button -> map at the device's fix -> remark -> addSign; the new sign shows in the records. */
	@Test
	public void mobileSignShowsInRecords() {
		SignActivity sign = openSignTile();
		sign.findViewById(R.id.sign_button_time).performClick();
		PickOrShowMapActvity map = h.follow(PickOrShowMapActvity.class, 5000);
		android.view.View send = map.findViewById(R.id.send);
		assertTrue(h.until(() -> send.getVisibility() == android.view.View.VISIBLE, 5000));
		assertTrue(texts(map).contains("Lujiazui Ring Road 1"));
		// the optional remark: the feedback screen, confirmed, signs with it
		map.findViewById(R.id.wirte_remark).performClick();
		Intent toFeedback = h.nextStarted(2000);
		MapSignFeedBackActivity feedback = h.launch(MapSignFeedBackActivity.class, toFeedback);
		((android.widget.EditText) feedback.findViewById(R.id.input_edittext)).setText("met the client");
		feedback.findViewById(R.id.comfirm).performClick();
		org.robolectric.shadows.ShadowActivity fb = org.robolectric.Shadows.shadowOf(feedback);
		org.robolectric.Shadows.shadowOf(map).receiveResult(toFeedback, fb.getResultCode(), fb.getResultIntent());
		assertTrue(h.until(map::isFinishing, 10000));
		com.google.gson.JsonObject rec = h.server.store.getAsJsonObject("sign").getAsJsonArray("records").get(1).getAsJsonObject();
		assertEquals("101", rec.get("userid").getAsString());
		assertEquals("31.2397", rec.get("latitude").getAsString());
		assertEquals("met the client", rec.get("remark").getAsString());
		SignActivity again = h.launch(SignActivity.class, tile);
		assertTrue(h.until(() -> texts(again).contains("Lujiazui Ring Road 1"), 10000));
	}

	/** Refusals: without a fix there is no address and no send; with mock locations allowed the screen closes. */
	@Test
	public void signRefusedWithoutTrustedFix() {
		h.app.getSharedPreferences("location_stand_in", Context.MODE_PRIVATE).edit().clear().commit();
		SignActivity sign = openSignTile();
		sign.findViewById(R.id.sign_button_time).performClick();
		PickOrShowMapActvity noFix = h.follow(PickOrShowMapActvity.class, 5000);
		h.pump(1500);
		assertEquals(android.view.View.GONE, noFix.findViewById(R.id.send).getVisibility());
		assertEquals("", ((android.widget.TextView) noFix.findViewById(R.id.address)).getText().toString());
		android.provider.Settings.Secure.putInt(h.app.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, 1);
		sign.findViewById(R.id.sign_button_time).performClick();
		PickOrShowMapActvity mock = h.follow(PickOrShowMapActvity.class, 5000);
		assertTrue(mock.isFinishing());
		assertEquals(1, h.server.store.getAsJsonObject("sign").getAsJsonArray("records").size());
	}

	private void signedToday(String userid, String time, String address, String lat, String lng) {
		com.google.gson.JsonObject r = new com.google.gson.JsonObject();
		r.addProperty("userid", userid);
		r.addProperty("operateDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		r.addProperty("operateTime", time);
		r.addProperty("latitude", lat);
		r.addProperty("longitude", lng);
		r.addProperty("address", address);
		r.addProperty("type", "mobile_sign");
		h.server.store.getAsJsonObject("sign").getAsJsonArray("records").add(r);
	}

	/**
	 * A sign with photos shows their thumbnails in the records; a tapped one goes to the device's picture
	 * viewer as a content:// URI of the app's file provider.
	 */
	@Test
	public void signPhotosShowAndOpen() throws Exception {
		signedToday("101", "00:00:01", "North Gate", "31.2301", "121.4701");
		com.google.gson.JsonArray records = h.server.store.getAsJsonObject("sign").getAsJsonArray("records");
		records.get(records.size() - 1).getAsJsonObject().addProperty("attachmentIds", "5001,5002");
		android.content.ComponentName viewer = new android.content.ComponentName("com.android.gallery", "Viewer");
		org.robolectric.Shadows.shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(viewer);
		android.content.IntentFilter images = new android.content.IntentFilter(Intent.ACTION_VIEW);
		images.addCategory(Intent.CATEGORY_DEFAULT);
		images.addDataType("image/*");
		org.robolectric.Shadows.shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(viewer, images);
		SignActivity sign = openSignTile();
		assertTrue(h.until(() -> texts(sign).contains("North Gate"), 10000));
		android.view.View photo = tagged(sign.getWindow().getDecorView(), "fileid=5001");
		assertTrue(photo instanceof android.widget.ImageView && photo.isShown());
		assertTrue(tagged(sign.getWindow().getDecorView(), "fileid=5002").isShown());
		photo.performClick();
		Intent view = h.nextStarted(2000);
		while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
			view = h.nextStarted(2000);
		}
		assertNotNull(view);
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.calvivik.view.fileprovider", view.getData().getAuthority());
	}

	/** The view under v whose tag names this text, or null. */
	private static android.view.View tagged(android.view.View v, String text) {
		if (v.getTag() != null && v.getTag().toString().contains(text)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View r = tagged(((android.view.ViewGroup) v).getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Today's signs as a time list, then as marks joined by a line on the map; a mark's detail. */
	@Test
	public void signRecordsAsListAndMap() {
		signedToday("101", "00:00:01", "North Gate", "31.2301", "121.4701");
		signedToday("101", "00:00:02", "South Gate", "31.2201", "121.4801");
		SignActivity sign = openSignTile();
		assertTrue(h.until(() -> texts(sign).contains("North Gate") && texts(sign).contains("South Gate"), 10000));
		sign.findViewById(R.id.map_time_button_time).performClick();
		com.amap.api.maps.AMap map = AppHarness.find(sign.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
		assertTrue(h.until(() -> map.getMapScreenMarkers().size() == 2, 10000));
		assertEquals(1, map.getPolylines().size());
		// a tap on a mark, then on its line at the bottom: the mark's detail
		com.amap.api.maps.model.Marker south = null;
		for (com.amap.api.maps.model.Marker m : map.getMapScreenMarkers()) {
			if (m.getPosition().latitude == 31.2201) {
				south = m;
			}
		}
		map.clickMarker(south);
		sign.findViewById(R.id.map_bottom__text).performClick();
		MapMarkDetailActivity detail = h.follow(MapMarkDetailActivity.class, 5000);
		assertTrue(texts(detail).contains("South Gate"));
	}


	/** Me -> attendance: sign in at the device's fix, the button turns to done; the place opens on a map. */
	@Test
	public void attendanceCheckIn() {
		MainActivity main = h.signIn("alice", "alice123");
		android.support.v4.app.Fragment me = h.tab(main, "4");
		me.getView().findViewById(R.id.sign).performClick();
		RegistrationActivity reg = h.follow(RegistrationActivity.class, 5000);
		android.widget.ListView list = reg.findViewById(R.id.registration_listview);
		assertTrue(h.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& texts(reg).contains("Lujiazui Ring Road 1"), 10000));
		android.view.View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.registration_button).performClick();
		assertTrue(h.until(() -> h.server.store.getAsJsonObject("sign").getAsJsonArray("records").size() == 2, 10000));
		String at = h.server.store.getAsJsonObject("sign").getAsJsonArray("records").get(1).getAsJsonObject().get("operateTime").getAsString();
		assertTrue(h.until(() -> texts(reg).contains("(" + at + ")"), 10000));
		// signed in: that button is gone, the sign-out one is now enabled
		assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.registration_button).getVisibility());
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.registration_button).isClickable());
		reg.findViewById(R.id.location_layout).performClick();
		PickOrShowMapActvity map = h.follow(PickOrShowMapActvity.class, 5000);
		com.amap.api.maps.AMap amap = AppHarness.find(map.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
		assertEquals("Lujiazui Ring Road 1, Shanghai", amap.getMapScreenMarkers().get(0).getSnippet());
		assertEquals(31.2397, amap.getCameraPosition().target.latitude, 1e-6);
	}


	/** The title menu's "subordinate signs" lists the reports (server); a tap opens that person's records. */
	@Test
	public void subordinateSigns() {
		signedToday("102", "00:00:03", "Client HQ", "31.2001", "121.4401");
		SignActivity sign = openSignTile();
		com.valberen.view.fragment.SignFragment f = null;
		for (android.support.v4.app.Fragment x : sign.getSupportFragmentManager().getFragments()) {
			if (x instanceof com.valberen.view.fragment.SignFragment) {
				f = (com.valberen.view.fragment.SignFragment) x;
			}
		}
		f.doTitle(sign.findViewById(R.id.title));
		android.widget.ListView menu = (android.widget.ListView) org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow()
				.getContentView().findViewById(R.id.poplist);
		menu.performItemClick(null, 1, 1);
		com.calvivik.view.widget.SwipeListView subs = sign.findViewById(R.id.userListView);
		assertTrue(h.until(() -> subs.getAdapter() != null && subs.getAdapter().getCount() > 3, 10000));
		subs.getSwipeListViewListener().onClickFrontView(1);
		SignActivity bobs = h.follow(SignActivity.class, 5000);
		assertEquals("102", bobs.getIntent().getStringExtra("operaterId"));
		assertTrue(h.until(() -> texts(bobs).contains("Client HQ"), 10000));
	}


	/** A location message clicked in a chat opens the map at its point with its place name (view mode). */
	@Test
	public void chatLocationShown() {
		h.signIn("alice", "alice123");
		io.rong.message.LocationMessage msg = io.rong.message.LocationMessage.obtain(31.2304, 121.4737, "People's Square",
				android.net.Uri.parse("http://127.0.0.1/map.png"));
		RongIMLocationActivity loc = h.launch(RongIMLocationActivity.class,
				new Intent(h.app, RongIMLocationActivity.class).putExtra("location", msg));
		com.amap.api.maps.AMap map = AppHarness.find(loc.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
		assertEquals("People's Square", map.getMapScreenMarkers().get(0).getSnippet());
		assertEquals(121.4737, map.getCameraPosition().target.longitude, 1e-6);
	}


	/** The filter screen: mobile signs only, any date -> the list asks again and shows just those. */
	@Test
	public void signFilter() {
		signedToday("101", "00:00:01", "Front Desk", "31.2301", "121.4701");
		h.server.store.getAsJsonObject("sign").getAsJsonArray("records").get(1).getAsJsonObject().addProperty("type", "checkin");
		com.google.gson.JsonObject old = h.server.store.getAsJsonObject("sign").getAsJsonArray("records").get(0).getAsJsonObject();
		old.addProperty("userid", "101");
		SignActivity sign = openSignTile();
		assertTrue(h.until(() -> texts(sign).contains("Front Desk"), 10000));
		sign.findViewById(R.id.advanced_search).performClick();
		Intent toFilter = h.nextStarted(2000);
		MapAdvancedActivity filter = h.launch(MapAdvancedActivity.class, toFilter);
		filter.findViewById(R.id.time_all_text).performClick();
		filter.findViewById(R.id.business_sign_text).performClick();
		filter.findViewById(R.id.search).performClick();
		org.robolectric.shadows.ShadowActivity fa = org.robolectric.Shadows.shadowOf(filter);
		org.robolectric.Shadows.shadowOf(sign).receiveResult(toFilter, fa.getResultCode(), fa.getResultIntent());
		assertTrue(h.until(() -> texts(sign).contains("People's Square") && !texts(sign).contains("Front Desk"), 10000));
	}


	/** The menu's preferences screen: choosing the map makes the sign screen open on the map. */
	@Test
	public void preferMapMode() {
		signedToday("101", "00:00:01", "North Gate", "31.2301", "121.4701");
		SignActivity sign = openSignTile();
		sign.findViewById(R.id.menu_layout).performClick();
		android.widget.ListView menu = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		menu.performItemClick(null, 0, 0);
		MapPreferencesActivity prefs = h.follow(MapPreferencesActivity.class, 5000);
		prefs.findViewById(R.id.map_layout).performClick();
		prefs.findViewById(R.id.sure).performClick();
		SignActivity again = h.launch(SignActivity.class, tile);
		com.amap.api.maps.AMap map = AppHarness.find(again.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
		assertTrue(h.until(() -> map.getMapScreenMarkers().size() == 1, 10000));
	}

}

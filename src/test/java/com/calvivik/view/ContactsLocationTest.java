package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import emserver.EMobileServer;
import emserver.ImServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.LocationMessage;

/** More contacts and location / sign-in checks: old pickers, chat location, sign photos, group chats. */
@RunWith(RobolectricTestRunner.class)
public class ContactsLocationTest {

	private AppHarness h;
	private ImServer im;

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
		if (im != null) {
			RongIMClient.getInstance().logout();
			im.stop();
		}
		h.close();
	}

	private static String texts(android.app.Activity a) {
		return AppHarness.texts(a.getWindow().getDecorView());
	}

	/** The rows of a list as its adapter builds them (Robolectric lays out no list), texts joined by '|'. */
	private static String rows(android.widget.ListView list) {
		StringBuilder b = new StringBuilder();
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			b.append(AppHarness.texts(list.getAdapter().getView(p, null, list))).append('|');
		}
		return b.toString();
	}

	private MainActivity signedInWithDirectory() {
		MainActivity main = h.signIn("alice", "alice123");
		assertTrue(h.until(() -> !ActivityUtil.isHResouceFirstNotLoaded(), 15000));
		return main;
	}

	/** The old pickers (opened by the old chat's member screen by pref hrmbtnshow 0 / 2 / 1) open and list people. */
	@Test
	public void oldPickersOpen() {
		signedInWithDirectory();
		HRAllActivity all = h.launch(HRAllActivity.class, new Intent(h.app, HRAllActivity.class));
		assertTrue(h.until(() -> rows(all.findViewById(R.id.userListView)).contains("Bob Li"), 10000));
		OrganizationActivity tree = h.launch(OrganizationActivity.class, new Intent(h.app, OrganizationActivity.class));
		assertFalse(tree.isFinishing());
		assertTrue(h.until(() -> rows(tree.findViewById(R.id.organiztion_list)).length() > 1, 10000));
		CommonGroupActivity groups = h.launch(CommonGroupActivity.class, new Intent(h.app, CommonGroupActivity.class));
		assertFalse(groups.isFinishing());
		// the title's menu: the user's group Project Phoenix (alice and bob) lists its members
		assertTrue(h.until(() -> groups.findViewById(R.id.contact_title).hasOnClickListeners(), 10000));
		groups.findViewById(R.id.contact_title).performClick();
		android.widget.ListView menu = org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		int phoenix = -1;
		for (int p = 0; p < menu.getAdapter().getCount(); p++) {
			if (AppHarness.texts(menu.getAdapter().getView(p, null, menu)).contains("Project Phoenix")) {
				phoenix = p;
			}
		}
		assertTrue(phoenix >= 0);
		menu.performItemClick(null, phoenix, phoenix);
		assertTrue(h.until(() -> rows(groups.findViewById(R.id.content_list)).contains("Bob Li"), 10000));
	}

	/**
	 * The chat's location plugin (the IM kit calls the app's LocationProvider) opens the map at the device's fix;
	 * the nearby places come from the map web service at the setting "amapWebApi" (the start points it at the server
 * stand-in);
	 * send hands the chat a location message of the point and address.
	 */
	@Test
	public void chatLocationPluginSharesThePlace() {
		h.signIn("alice", "alice123");
		AtomicReference<LocationMessage> sent = new AtomicReference<LocationMessage>();
		RongIM.getLocationProvider().onStartLocation(h.app, new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				sent.set(message);
			}

			@Override
			public void onFailure(String msg) {
			}
		});
		RongIMLocationActivity loc = h.follow(RongIMLocationActivity.class, 5000);
		assertTrue(h.until(() -> texts(loc).contains("Lujiazui Green"), 10000));
		assertTrue(texts(loc).contains("Oriental Pearl Tower"));
		assertFalse(texts(loc).contains("People's Square")); // 2.7 km away, outside the 1500 m asked
		loc.findViewById(R.id.send).performClick();
		assertNotNull(sent.get());
		assertEquals(31.2397, sent.get().getLat(), 1e-6);
		assertTrue(sent.get().getPoi().contains("Lujiazui Ring Road 1"));
		assertTrue(sent.get().getImgUri().toString().startsWith("http://127.0.0.1:" + h.server.port() + "/v3/staticmap"));
	}

	/** A sign's photos (document files from saveimage) show as thumbnails in the mark's detail (downloadpic.do?fileid=). */
	@Test
	public void signPhotoThumbnail() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		EMobileServer.Upload up = new EMobileServer.Upload();
		up.key = "u1";
		up.fileName = "gate.png";
		up.contentType = "image/png";
		up.owner = "alice";
		up.data = png.toByteArray();
		h.server.uploads.put(up.key, up);
		JsonObject file = new JsonObject();
		file.addProperty("fileid", "5001");
		file.addProperty("upload", "u1");
		JsonObject docs = h.server.store.has("docs") ? h.server.store.getAsJsonObject("docs") : new JsonObject();
		if (!docs.has("files")) {
			docs.add("files", new JsonArray());
		}
		docs.getAsJsonArray("files").add(file);
		h.server.store.add("docs", docs);

		h.signIn("alice", "alice123");
		MapMarkDetailActivity detail = h.launch(MapMarkDetailActivity.class, new Intent(h.app, MapMarkDetailActivity.class)
				.putExtra("address", "North Gate").putExtra("time", "10:00").putExtra("attachmentIds", "5001"));
		String url = Constants.serverAdd.replace("client", "downloadpic") + "?thumbnail=1&fileid=5001";
		File cached = new File(ImageLoader.getInstance(detail).getFileCache().getSavePath(url));
		assertTrue(h.until(() -> cached.length() > 0, 10000));
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(cached.getPath(), o);
		assertTrue(o.outWidth > 0);
	}

	/** Contacts tab -> group chats: the user's saved discussions (getgrouplist) with their IM names; a row opens the chat. */
	@Test
	public void groupChatTile() throws Exception {
		im = new ImServer(h.server, 0).start();
		System.setProperty("rong.im.port", String.valueOf(im.port()));
		im.discussion("102|emstub", "disc-1", "Launch Team", Arrays.asList("101|emstub", "102|emstub"));
		JsonObject book = new JsonObject();
		JsonArray mine = new JsonArray();
		mine.add("disc-1");
		book.add("101", mine);
		h.server.store.add("groupBook", book);

		MainActivity main = signedInWithDirectory();
		assertTrue(h.until(() -> im.isOnline("101|emstub"), 10000));
		h.tab(main, "3");
		assertTrue(h.until(() -> main.findViewById(R.id.address_gridview) != null, 10000));
		android.widget.GridView grid = main.findViewById(R.id.address_gridview);
		boolean clicked = false;
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			if (main.getString(R.string.wei_xin_group).equals(grid.getAdapter().getItem(p))) {
				grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
				clicked = true;
			}
		}
		assertTrue(clicked);
		AddressWeXinGroupActivity groups = h.follow(AddressWeXinGroupActivity.class, 5000);
		android.widget.ListView list = groups.findViewById(R.id.list_view);
		assertTrue(h.until(() -> rows(list).contains("Launch Team"), 10000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent chat = h.nextStarted(5000);
		assertNotNull(chat);
		assertTrue(chat.getData().toString().contains("/conversation/discussion"));
		assertEquals("disc-1", chat.getData().getQueryParameter("targetId"));
	}
}

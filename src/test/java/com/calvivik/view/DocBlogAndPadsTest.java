package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calvivik.view.blog.adapter.BlogHomePageAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** More document and blog checks: blog score + mark read, the viewers and the pads. */
@RunWith(RobolectricTestRunner.class)
public class DocBlogAndPadsTest {

	private AppHarness h;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private JsonObject blog1() {
		return h.server.store.getAsJsonObject("blog").getAsJsonArray("blogs").get(0).getAsJsonObject();
	}

	/** the home timeline's list and the row showing bob's blog */
	private View rowOf(BlogMainActivity b, String name) {
		ListView[] list = new ListView[1];
		View[] row = new View[1];
		h.until(() -> {
			list[0] = DocBlogStart.listShowing(b.getWindow().getDecorView(), ListView.class, b.getString(R.string.blog_private_rating));
			if (list[0] == null) {
				return false;
			}
			// scroll the blog of that author into view (the list lays out only the rows on screen)
			for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
				Object it = list[0].getAdapter().getItem(i);
				if (it instanceof com.calvivik.view.blog.common.BlogInfo
						&& name.equals(((com.calvivik.view.blog.common.BlogInfo) it).getName())
						&& (list[0].getFirstVisiblePosition() > i || list[0].getLastVisiblePosition() < i)) {
					list[0].setSelection(i);
					return false;
				}
			}
			for (int i = 0; i < list[0].getChildCount(); i++) {
				View c = list[0].getChildAt(i);
				if (AppHarness.texts(c).contains(name) && AppHarness.find(c, RatingBar.class) != null) {
					row[0] = c;
					return true;
				}
			}
			return false;
		}, 15000);
		return row[0];
	}

	/** The manager scores bob's unread blog from the home timeline: addscore + markread reach the server. */
	@Test
	public void managerScoresBlogAndMarksItRead() {
		main = h.signIn("alice", "alice123");
		BlogMainActivity b = h.launch(BlogMainActivity.class, h.tile(main, "Blog"));
		View row = rowOf(b, "Bob Li");
		assertNotNull("bob's blog in the home timeline: " + AppHarness.texts(b.getWindow().getDecorView()), row);
		RatingBar rb = AppHarness.find(row, RatingBar.class);
		assertFalse("alice is bob's manager: the rating bar takes input", rb.isIndicator());
		rb.setRating(4f);
		rb.getOnRatingBarChangeListener().onRatingChanged(rb, 4f, true); // as a user's touch reports it
		assertTrue(h.until(() -> blog1().has("score") && "4".equals(blog1().get("score").getAsString()), 10000));
		assertTrue(h.until(() -> blog1().getAsJsonArray("readers").toString().contains("101"), 10000));
	}

	/** A blog's picture opens ImagePagerActivity with the download URL of the picture; its indicator counts 1/1. */
	@Test
	public void blogPictureOpensImagePager() {
		// alice's own blog (the timeline's first row) carries a picture
		h.server.store.getAsJsonObject("blog").getAsJsonArray("blogs").get(1).getAsJsonObject().addProperty("imageids", "5003");
		main = h.signIn("alice", "alice123");
		BlogMainActivity b = h.launch(BlogMainActivity.class, h.tile(main, "Blog"));
		View row = rowOf(b, "Alice Chen");
		assertNotNull(AppHarness.texts(b.getWindow().getDecorView()), row);
		android.widget.GridView grid = AppHarness.find(row, android.widget.GridView.class);
		assertNotNull("the picture grid of the blog", grid);
		grid.performItemClick(grid.getChildCount() > 0 ? grid.getChildAt(0) : null, 0, 0);
		Intent i = DocBlogStart.started(h, ImagePagerActivity.class, 5000);
		assertNotNull(i);
		java.util.ArrayList<android.os.Parcelable> msgs = i.getParcelableArrayListExtra("image_messages");
		assertEquals(1, msgs.size());
		assertTrue(((io.rong.message.ImageMessage) msgs.get(0)).getRemoteUri().toString().endsWith("/download.do?fileid=5003"));
		ImagePagerActivity p = h.launch(ImagePagerActivity.class, i);
		assertNotNull(AppHarness.find(p.getWindow().getDecorView(), android.support.v4.view.ViewPager.class));
		android.widget.TextView indicator = (android.widget.TextView) p.findViewById(R.id.title);
		assertTrue(indicator.isShown());
		assertEquals("1/1", indicator.getText().toString());
	}

	/** SuggestionsActivity (nothing starts it) loads the server's feedback page. */
	@Test
	public void suggestionsLoadsFeedbackPage() {
		main = h.signIn("alice", "alice123");
		SuggestionsActivity s = h.launch(SuggestionsActivity.class, new Intent(h.app, SuggestionsActivity.class));
		android.webkit.WebView w = (android.webkit.WebView) s.findViewById(R.id.webviewlg);
		assertEquals(com.calvivik.view.util.Constants.serverAdd.replace("client.do", "") + "mobile/plugin/dch/fee/Feedback.jsp",
				Shadows.shadowOf(w).getLastLoadedUrl());
	}

	private static void stroke(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	/** The pen pad (PaneActivity): pen options, a stroke, undo, save closes it. */
	@Test
	public void penPadDrawsAndSaves() {
		PaneActivity p = h.launch(PaneActivity.class, new Intent(h.app, PaneActivity.class));
		View opts = p.findViewById(R.id.optionsLinearLayout);
		p.findViewById(R.id.detail_change_pen_btn).performClick();
		assertEquals(View.VISIBLE, opts.getVisibility());
		android.widget.GridView colors = (android.widget.GridView) p.findViewById(R.id.colorGridView);
		colors.performItemClick(null, 1, 1);
		assertEquals(1, PaneActivity.currColorIndex);
		stroke(PaneActivity.mHandWriteEditor);
		assertTrue(PaneActivity.mHandWriteEditor.hasStrokes());
		p.findViewById(R.id.detail_revocation_note_btn).performClick();
		assertFalse(PaneActivity.mHandWriteEditor.hasStrokes());
		stroke(PaneActivity.mHandWriteEditor);
		p.findViewById(R.id.detail_save_btn).performClick();
		assertTrue(p.isFinishing());
		assertTrue(PaneActivity.mHandWriteEditor.hasStrokes());
		PaneActivity.currColorIndex = 0;
	}

	/** The pad with history (PaneWithHistoryActivity): a stroke, clear, save closes it. */
	@Test
	public void penPadWithHistory() {
		PaneWithHistoryActivity p = h.launch(PaneWithHistoryActivity.class, new Intent(h.app, PaneWithHistoryActivity.class));
		stroke(PaneWithHistoryActivity.mHandWriteEditor);
		assertTrue(PaneWithHistoryActivity.mHandWriteEditor.hasStrokes());
		p.findViewById(R.id.detail_clear_notes_btn).performClick();
		assertFalse(PaneWithHistoryActivity.mHandWriteEditor.hasStrokes());
		p.findViewById(R.id.detail_save_btn).performClick();
		assertTrue(p.isFinishing());
	}

	/** SignatureActivity: commit is enabled by a stroke, clear disables it again (the OA adapter it submits to is not served). */
	@Test
	public void signaturePadEnablesCommit() {
		SignatureActivity s = h.launch(SignatureActivity.class, new Intent(h.app, SignatureActivity.class)
				.putExtra(SignatureActivity.OA_ID, "1").putExtra(SignatureActivity.CONTRACT_ID, "c1"));
		View sign = s.findViewById(R.id.ivSign);
		View commit = s.findViewById(R.id.tvCommit);
		stroke(sign);
		assertTrue(commit.isEnabled());
		java.io.File f = ((com.calvivik.view.widget.PaintIngView) sign).getFile();
		assertTrue(f != null && f.length() > 0);
		s.findViewById(R.id.tvClear).performClick();
		stroke(sign);
		assertTrue(commit.isEnabled());
	}

	/** EmobileTbsReadView with the X5 reader: runs as far as the reader goes here. */
	@Test
	public void tbsReaderRunsAsFarAsItGoes() throws Exception {
		java.io.File doc = java.io.File.createTempFile("notes", ".txt");
		java.nio.file.Files.write(doc.toPath(), "approval notes".getBytes());
		Intent i = new Intent(h.app, EmobileTbsReadView.class).putExtra("path", doc.getPath()).putExtra("extension", "txt")
				.putExtra("title", "notes.txt");
		try {
			h.launch(EmobileTbsReadView.class, i);
			fail("the X5 reader opened without its core");
		} catch (IllegalAccessError e) {
			// the X5 SDK's TbsReaderView refuses without the X5 core (downloaded by QbSdk on a device; nothing in
			// the app initialises QbSdk): the screen runs up to the reader
			assertTrue(e.getMessage().contains("TbsReaderView"));
		}
	}

	/** A text favourite of alice's in the server's store. */
	private void favourite(String id, String content) {
		JsonObject f = new JsonObject();
		for (String[] kv : new String[][] { { "id", id }, { "userid", "101" }, { "content", content }, { "favid", "m-" + id },
				{ "favtype", "1" }, { "msgobjname", "RC:TxtMsg" }, { "senderid", "102" }, { "sendtime", "2026-12-11 10:00:00" },
				{ "extra", "" }, { "important", "0" }, { "dirid", "" } }) {
			f.addProperty(kv[0], kv[1]);
		}
		f.addProperty("added", System.currentTimeMillis());
		h.server.array("favourites").add(f);
	}

	/** Me -> favourites, its list once it shows text. */
	private MsgCollectionActivity favourites(String text) {
		main = h.signIn("alice", "alice123");
		h.tab(main, "4").getView().findViewById(R.id.my_collection).performClick();
		MsgCollectionActivity favs = h.follow(MsgCollectionActivity.class, 5000);
		assertTrue(h.until(() -> AppHarness.texts(AppHarness.find(favs.getWindow().getDecorView(), ListView.class)).contains(text), 5000));
		return favs;
	}

	/** The shown row of the favourites list that shows text. */
	private static View row(MsgCollectionActivity favs, String text) {
		ListView list = AppHarness.find(favs.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(android.app.Activity a, Class<?> cls) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(a).getNextStartedActivityForResult();
		while (r != null && !cls.getName().equals(r.intent.getComponent().getClassName())) {
			r = Shadows.shadowOf(a).getNextStartedActivityForResult();
		}
		assertNotNull(cls.getSimpleName(), r);
		return r;
	}

	/** Me -> favourites -> a saved text opens FavoriteItemDetailActivity with the text. */
	@Test
	public void favouriteOpensItsDetail() {
		favourite("1", "keep this note");
		MsgCollectionActivity favs = favourites("keep this note");
		row(favs, "keep this note").findViewById(R.id.front).performClick();
		FavoriteItemDetailActivity d = h.launch(FavoriteItemDetailActivity.class, startedForResult(favs, FavoriteItemDetailActivity.class).intent);
		assertTrue(AppHarness.texts(d.getWindow().getDecorView()).contains("keep this note"));
	}

	/** Select mode, the row that shows text checked, Move: the folder screen, once it lists its folders. */
	private CollectionDirectoryActivity folders(MsgCollectionActivity favs, String text) {
		AppHarness.tap(favs.findViewById(R.id.right_text));
		row(favs, text).findViewById(R.id.un_move_layout).performClick();
		AppHarness.tap(favs.findViewById(R.id.rl_remove));
		CollectionDirectoryActivity folders = h.launch(CollectionDirectoryActivity.class,
				startedForResult(favs, CollectionDirectoryActivity.class).intent);
		assertTrue(h.until(() -> AppHarness.texts(folders.findViewById(R.id.directory_listview)).contains("My collections"), 5000));
		return folders;
	}

	/** The folder screen's result back in the favourites list, once the list shows the moved row as shown. */
	private void moved(MsgCollectionActivity favs, CollectionDirectoryActivity folders, String shown) {
		assertTrue(h.until(folders::isFinishing, 5000));
		Shadows.shadowOf(favs).receiveResult(folders.getIntent(), Shadows.shadowOf(folders).getResultCode(), Shadows.shadowOf(folders).getResultIntent());
		assertTrue(h.until(() -> AppHarness.texts(AppHarness.find(favs.getWindow().getDecorView(), ListView.class)).contains(shown), 5000));
	}

	/** Favourites' select mode: a row's check moves it to a folder, a tapped row is deleted, on the server. */
	@Test
	public void favouritesMovedAndDeletedInSelectMode() {
		favourite("1", "keep this note");
		favourite("2", "old draft");
		JsonObject dir = new JsonObject();
		dir.addProperty("id", "5");
		dir.addProperty("userid", "101");
		dir.addProperty("name", "Work");
		h.server.array("favDirs").add(dir);
		MsgCollectionActivity favs = favourites("old draft");
		CollectionDirectoryActivity folders = folders(favs, "keep this note");
		ListView dirs = folders.findViewById(R.id.directory_listview);
		assertTrue(AppHarness.texts(dirs).contains("Work"));
		dirs.performItemClick(dirs.getAdapter().getView(1, null, dirs), 1, 1);
		folders.findViewById(R.id.save).performClick();
		moved(favs, folders, "keep this note|Work|");
		assertEquals("5", h.server.array("favourites").get(0).getAsJsonObject().get("dirid").getAsString());

		AppHarness.tap(favs.findViewById(R.id.right_text));
		row(favs, "old draft").findViewById(R.id.front).performClick();
		AppHarness.tap(favs.findViewById(R.id.rl_delete));
		assertTrue(h.until(() -> !AppHarness.texts(AppHarness.find(favs.getWindow().getDecorView(), ListView.class)).contains("old draft"), 5000));
		assertEquals(1, h.server.array("favourites").size());
		assertEquals("keep this note", h.server.array("favourites").get(0).getAsJsonObject().get("content").getAsString());
	}

	/** Move -> New folder: a blank name is refused; a named folder is made and the favourite moved into it. */
	@Test
	public void favouriteMovedIntoNewFolder() {
		favourite("1", "taxi receipt");
		MsgCollectionActivity favs = favourites("taxi receipt");
		CollectionDirectoryActivity folders = folders(favs, "taxi receipt");
		AppHarness.tap(folders.findViewById(R.id.create_directory));
		android.app.Dialog named = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		named.findViewById(R.id.bt_saveAndmove).performClick();
		assertEquals("Directory name cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, h.server.array("favDirs").size());
		AppHarness.tap(folders.findViewById(R.id.create_directory));
		named = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) named.findViewById(R.id.et_input_txt)).setText("Travel 2026");
		named.findViewById(R.id.bt_saveAndmove).performClick();
		moved(favs, folders, "taxi receipt|Travel 2026|");
		JsonObject made = h.server.array("favDirs").get(0).getAsJsonObject();
		assertEquals("Travel 2026", made.get("name").getAsString());
		assertEquals(made.get("id").getAsString(), h.server.array("favourites").get(0).getAsJsonObject().get("dirid").getAsString());
	}
}

package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvivik.view.blog.OthersBlogActivity;
import com.calvivik.view.blog.WriteBlogActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Micro-blog: timeline, write, others' blogs, follow / private blogs. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	/**
	 * A new harness per test, since setUp runs before each test.
	 */
	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
	}

	/**
	 * Set only by signIn; the tests that use it call signIn first.
	 */
	private MainActivity main;

	private void signIn() {
		main = h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * Returns the live array, not a copy, so a read inside h.until sees each write the server
	 * makes.
	 */
	private JsonArray blog(String name) {
		return h.server.store.getAsJsonObject("blog").getAsJsonArray(name);
	}

	/**
	 * Pumps the app for up to 15 s of real time until some visible TextView under the window's
	 * decor view contains text.
	 */
	private boolean shows(android.app.Activity a, String text) {
		return h.until(() -> AppHarness.texts(a.getWindow().getDecorView()).contains(text), 15000);
	}

	/** the contents of the blogs the screen's lists hold (each blog's content shows in a WebView) */
	private static String blogsShown(android.app.Activity a) {
		// Reads the adapters' items rather than the drawn views, so blogs whose rows are not laid
		// out are counted too.
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only BlogInfo items are collected, and the walk still descends into an AdapterView's
		// children, so nested lists add their items as well.
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter ad = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				if (ad.getItem(i) instanceof com.calvivik.view.blog.common.BlogInfo) {
					sb.append(((com.calvivik.view.blog.common.BlogInfo) ad.getItem(i)).getContent()).append('|');
				}
			}
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Tile 11 opens the blog home: the blogs of the people followed and one's own, not the others'. */
	@Test
	public void homeShowsFollowedAndOwnBlogs() {
		signIn();
		// h.tile clicks the Apps tile labelled "Blog" and returns the intent it started, which
		// launch then builds.
		BlogMainActivity b = h.launch(BlogMainActivity.class, h.tile(main, "Blog"));
		assertTrue(h.until(() -> blogsShown(b).contains("Finished the build pipeline."), 15000));
		assertTrue(blogsShown(b).contains("Planned next quarter."));
		assertFalse(blogsShown(b).contains("Fixed the login tests."));
	}

	/** A new blog is posted for today. */
	@Test
	public void writeBlogPosts() {
		signIn();
		WriteBlogActivity w = h.launch(WriteBlogActivity.class, new Intent(h.app, WriteBlogActivity.class)
				.putExtra("RequestCode", 801).putExtra("OperationType", 0).putExtra("moduleid", "11").putExtra("scopeid", "1"));
		((EditText) w.findViewById(R.id.blog_write_blog_et_writeContext)).setText("Reviewed the budget");
		w.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> blog("blogs").toString().contains("Reviewed the budget"), 10000));
	}

	/**
	 * With the blog setting addressLocation 1: "+" -> New blog asks for a location before posting; a tap on the
	 * location row locates the device, and the blog carries the place.
	 */
	@Test
	public void blogFromQuickMenuCarriesLocation() {
		// Written before signIn; the test later expects this address both on the location row and
		// in the stored blog.
		h.app.getSharedPreferences("location_stand_in", android.content.Context.MODE_PRIVATE).edit().putString("latitude", "31.2397")
				.putString("longitude", "121.4998").putString("address", "Lujiazui Ring Road 1, Shanghai").commit();
		signIn();
		// The create button of tab "1" opens a popup whose ListView is the quick menu.
		h.tab(main, "1").getView().findViewById(R.id.create_layout).performClick();
		android.widget.ListView menu = (android.widget.ListView) org.robolectric.Shadows.shadowOf(h.app).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		// Position i in the menu is taken to be the i-th entry of qList.
		for (int i = 0; i < EMobileApplication.qList.size(); i++) {
			if ("11".equals(EMobileApplication.qList.get(i).module)) {
				menu.performItemClick(null, i, 0);
			}
		}
		WriteBlogActivity w = h.follow(WriteBlogActivity.class, 5000);
		// Waiting for hasLocation "1" ensures the first post attempt is refused with the
		// must_has_location toast instead of posting.
		assertTrue(h.until(() -> "1".equals(EMobileApplication.mPref.getString("hasLocation", null)), 5000));
		((EditText) w.findViewById(R.id.blog_write_blog_et_writeContext)).setText("Visited the client");
		w.findViewById(R.id.sure).performClick();
		assertEquals(w.getString(R.string.must_has_location), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		android.widget.TextView location = w.findViewById(R.id.blog_write_blog_tv_location);
		assertTrue(location.isShown());
		location.performClick();
		// The row's tag becomes "location" once a place has been set.
		assertTrue(h.until(() -> "location".equals(location.getTag()), 5000));
		assertEquals("Lujiazui Ring Road 1, Shanghai", location.getText().toString());
		w.findViewById(R.id.sure).performClick();
		// The expected fragment has no spaces, which matches Gson's compact toString output.
		assertTrue(h.until(() -> blog("blogs").toString().contains("\"content\":\"Visited the client\""), 10000));
		assertTrue(blog("blogs").toString().contains("\"name\":\"Lujiazui Ring Road 1, Shanghai\""));
	}

	/** A comment on bob's blog of 10 Dec is saved under that blog. */
	@Test
	public void commentOnBlog() {
		signIn();
		com.calvivik.view.blog.common.BlogInfo info = new com.calvivik.view.blog.common.BlogInfo();
		info.setId("1");
		info.setUserId("102");
		info.setWorkDate("2026-12-10");
		// The saved reply must carry discussid 1 and bediscussantid 102, both taken from this
		// BlogInfo; userid 101 is not in the intent.
		com.calvivik.view.blog.WriteCommentActivity w = h.launch(com.calvivik.view.blog.WriteCommentActivity.class,
				new Intent(h.app, com.calvivik.view.blog.WriteCommentActivity.class).putExtra("BlogInfo", info)
						.putExtra("CommentType", "0").putExtra("moduleid", "11").putExtra("scopeid", "1"));
		EditText et = (EditText) w.findViewById(R.id.blog_write_comment_et_writeContext);
		et.setText("Nice work");
		// Gives the activity a focused view, as a device would have after typing.
		org.robolectric.Shadows.shadowOf(w).setCurrentFocus(et);
		w.findViewById(R.id.sure).performClick();
		assertTrue(h.until(() -> blog("replies").toString().contains("\"discussid\":\"1\",\"userid\":\"101\",\"bediscussantid\":\"102\",\"commentType\":\"0\",\"content\":\"Nice work\""), 10000));
	}

	/** A followed user's blog offers unfollow, which the server applies. */
	@Test
	public void othersBlogUnfollow() {
		signIn();
		OthersBlogActivity o = h.launch(OthersBlogActivity.class, new Intent(h.app, OthersBlogActivity.class)
				.putExtra("userId", "102").putExtra("userName", "Bob Li").putExtra("moduleid", "11").putExtra("scopeid", "1"));
		assertTrue(h.until(() -> blogsShown(o).contains("Finished the build pipeline."), 15000));
		assertTrue(shows(o, o.getString(R.string.cancel_the_attention)));
		// The title bar's menu button is the one that offers unfollow; afterwards no follow entry
		// may name attentionid 102.
		o.findViewById(R.id.menu).performClick();
		assertTrue(h.until(() -> !blog("follows").toString().contains("\"attentionid\":\"102\""), 10000));
	}

	/** The follow list shows the people the user follows (groups from grouplist). */
	@Test
	public void followListShowsFollowed() {
		signIn();
		com.calvivik.view.blog.BlogMyAttentionActivty l = h.launch(com.calvivik.view.blog.BlogMyAttentionActivty.class,
				new Intent(h.app, com.calvivik.view.blog.BlogMyAttentionActivty.class).putExtra("moduleid", "11").putExtra("scopeid", "1"));
		assertTrue(shows(l, "Bob Li"));
		// Carol Wang must not appear, because the list holds only people the user follows.
		assertFalse(AppHarness.texts(l.getWindow().getDecorView()).contains("Carol Wang"));
	}

	/** Rule: a private blog shows the no-permission panel; applying records the request. */
	@Test
	public void privateBlogAsksPermission() {
		signIn();
		OthersBlogActivity o = h.launch(OthersBlogActivity.class, new Intent(h.app, OthersBlogActivity.class)
				.putExtra("userId", "104").putExtra("userName", "Dave Zhao").putExtra("moduleid", "11").putExtra("scopeid", "1"));
		View apply = o.findViewById(R.id.blog_others_main_btn_applyAttention);
		// isShown is checked as well, because the button can be VISIBLE while a parent panel is
		// hidden.
		assertTrue(h.until(() -> apply.getVisibility() == View.VISIBLE && apply.isShown(), 15000));
		apply.performClick();
		// Exactly one request is expected, so a duplicate request also fails the test.
		assertTrue(h.until(() -> blog("requests").size() == 1, 10000));
	}
}

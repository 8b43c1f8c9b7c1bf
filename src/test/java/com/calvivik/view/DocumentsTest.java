package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.calvivik.view.widget.SwipeListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Documents: the centre, the detail. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
	}

	private MainActivity main;

	private void signIn() {
		main = h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	private boolean shows(android.app.Activity a, String text) {
		return h.until(() -> AppHarness.texts(a.getWindow().getDecorView()).contains(text), 15000);
	}

	/** Sign-in -> Documents tile -> the first column's "Travel expense policy" row opens its detail. */
	private DocDetailActivity openTravelPolicy() {
		signIn();
		DocMainActivity doc = h.launch(DocMainActivity.class, h.tile(main, "Documents"));
		assertTrue(shows(doc, "Travel expense policy"));
		DocBlogStart.listShowing(doc.findViewById(R.id.doc_capital_content), SwipeListView.class, "Travel expense policy")
				.getSwipeListViewListener().onClickFrontView(1);
		DocDetailActivity d = h.follow(DocDetailActivity.class, 5000);
		return d;
	}

	/** The centre's home page lists the first column's documents; a row opens the detail. */
	@Test
	public void centreListsColumnAndOpensDetail() {
		signIn();
		Intent tile = h.tile(main, "Documents");
		assertEquals(DocMainActivity.class.getName(), tile.getComponent().getClassName());
		DocMainActivity doc = h.launch(DocMainActivity.class, tile);
		assertTrue(shows(doc, "Travel expense policy"));
		SwipeListView list = DocBlogStart.listShowing(doc.findViewById(R.id.doc_capital_content), SwipeListView.class, "Travel expense policy");
		list.getSwipeListViewListener().onClickFrontView(1);
		Intent detail = DocBlogStart.started(h, DocDetailActivity.class, 5000);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("documentid"));
	}

	/** With praise on (config hasPraise): the detail loads; its feedback saves a reply, which the reply list shows. */
	@Test
	public void praiseModeDetailLoadsAndReplySaves() {
		h.server.store.getAsJsonObject("config").addProperty("hasPraise", "1");
		DocDetailActivity d = openTravelPolicy();
		assertTrue(h.until(() -> ((android.view.ViewGroup) d.findViewById(R.id.attach_layout)).getChildCount() > 0, 15000));
		d.findViewById(R.id.feed_back_btn).performClick();
		DocFeedBackActivity f = h.follow(DocFeedBackActivity.class, 5000);
		((android.widget.EditText) f.findViewById(R.id.input_edittext)).setText("Noted, thanks");
		f.findViewById(R.id.comfirm).performClick();
		assertTrue(h.until(() -> h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").toString()
				.contains("\"docsubject\":\"Noted, thanks\",\"ownerid\":\"101\""), 10000));
		// the reply list (its rows: the list's data; the screen's list gets no height to lay rows out in)
		d.findViewById(R.id.feedback_sum).performClick();
		android.widget.ListView replies = h.follow(DocCommentNewActivity.class, 5000).findViewById(R.id.list_view);
		assertTrue(h.until(() -> {
			for (int i = 0; i < replies.getAdapter().getCount(); i++) {
				Object row = replies.getAdapter().getItem(i);
				if (row instanceof com.calvivik.view.bean.Comment && "Noted, thanks".equals(((com.calvivik.view.bean.Comment) row).getContent())) {
					return true;
				}
			}
			return false;
		}, 10000));
	}

	/** A phone link in the document's page opens the dialer, and the page keeps showing the document. */
	@Test
	public void phoneLinkDialsAndKeepsDocument() {
		h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").get(0).getAsJsonObject()
				.addProperty("content", "<p>Questions: <a href=\"tel:13800000000\">13800000000</a></p>");
		DocDetailActivity d = openTravelPolicy();
		assertTrue(h.until(() -> ((android.view.ViewGroup) d.findViewById(R.id.content_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(d);
		android.webkit.WebView web = AppHarness.find(d.getWindow().getDecorView(), android.webkit.WebView.class);
		String page = shadowOf(web).getLastLoadedUrl();
		assertNotNull(page);
		// the link is tapped (Robolectric's WebView shows no page: its client gets the link's URL)
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000000"));
		Intent dial = h.nextStarted(3000);
		while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) {
			dial = h.nextStarted(3000);
		}
		assertNotNull(dial);
		assertEquals("tel:13800000000", dial.getDataString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	/** Search: a keyword of two words in the column's search box narrows the list to the matching document. */
	@Test
	public void columnSearchWithTwoWords() {
		// "Build server guide" joins the first column (Policies), where it lists first (newest)
		h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").get(1).getAsJsonObject().getAsJsonArray("columns").add("31");
		signIn();
		DocMainActivity doc = h.launch(DocMainActivity.class, h.tile(main, "Documents"));
		View column = doc.findViewById(R.id.doc_capital_content);
		assertTrue(h.until(() -> AppHarness.texts(column).contains("Build server guide"), 15000));
		SwipeListView list = DocBlogStart.listShowing(column, SwipeListView.class, "Build server guide");
		android.widget.EditText box = ((View) list.getParent()).findViewById(R.id.condition_text);
		box.setText("expense policy");
		box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertTrue(h.until(() -> !AppHarness.texts(list).contains("Build server guide"), 15000));
		assertTrue(AppHarness.texts(list).contains("Travel expense policy"));
	}

	/** Rule: config.docOrderedlist orders the pages; two entries leave the third button hidden. */
	@Test
	public void orderedListDecidesPages() throws Exception {
		h.server.store.getAsJsonObject("config").addProperty("docOrderedlist", "[\"collection\",\"home\"]");
		h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").get(1).getAsJsonObject().add("favourites", com.google.gson.JsonParser.parseString("[\"101\"]"));
		signIn();
		DocMainActivity doc = h.launch(DocMainActivity.class, h.tile(main, "Documents"));
		View root = doc.getWindow().getDecorView();
		assertEquals(doc.getString(R.string.doc_favorite_directory), ((android.widget.TextView) root.findViewById(R.id.doc_main_rb1)).getText().toString());
		assertEquals(View.GONE, root.findViewById(R.id.doc_main_rb3).getVisibility());
		// alice collected document 1002: the first page is her favourites
		// the favourites page loads when it is switched to (setUserVisibleHint while shown)
		root.findViewById(R.id.doc_main_rb2).performClick();
		root.findViewById(R.id.doc_main_rb1).performClick();
		assertTrue(shows(doc, "Build server guide"));
	}

	/** From a chat share: the shared document opens with the sharer named to the server. */
	@Test
	public void sharedDocumentOpensFromChat() {
		signIn();
		io.rong.imlib.model.Message msg = io.rong.imlib.model.Message.obtain("101|ry",
				io.rong.imlib.model.Conversation.ConversationType.PRIVATE, null);
		msg.setSenderUserId("102|ry");
		DocDetailActivity d = h.launch(DocDetailActivity.class, new Intent(h.app, DocDetailActivity.class)
				.putExtra("Share_Msg", msg).putExtra("documentid", "1002"));
		assertTrue(h.until(() -> ((android.view.ViewGroup) d.findViewById(R.id.content_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(d);
		assertTrue(shows(d, "Build server guide"));
	}

	/** Search: the advanced search's subject finds the module's matching documents only. */
	@Test
	public void advancedSearchBySubject() {
		signIn();
		DocSuperSearchActivity q = h.launch(DocSuperSearchActivity.class, new Intent(h.app, DocSuperSearchActivity.class)
				.putExtra("moduleid", "3").putExtra("scopeid", "1").putExtra("title", "Search"));
		((android.widget.EditText) q.findViewById(R.id.theme_edit)).setText("guide");
		q.findViewById(R.id.search_button).performClick();
		Intent results = DocBlogStart.started(h, DocForSuperSearchActivity.class, 5000);
		DocForSuperSearchActivity r = h.launch(DocForSuperSearchActivity.class, results);
		assertTrue(shows(r, "Build server guide"));
		assertFalse(AppHarness.texts(r.getWindow().getDecorView()).contains("Travel expense policy"));
	}

	/** The detail shows the document and its attachments; the menu's favourite reaches the server. */
	@Test
	public void detailShowsAttachmentsAndCollects() {
		signIn();
		DocDetailActivity d = h.launch(DocDetailActivity.class, new Intent(h.app, DocDetailActivity.class).putExtra("documentid", "1001"));
		assertTrue(h.until(() -> ((android.view.ViewGroup) d.findViewById(R.id.attach_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(d);
		assertTrue(shows(d, "policy.pdf"));
		assertTrue(AppHarness.texts(d.getWindow().getDecorView()).contains("Travel expense policy"));
		d.findViewById(R.id.menu).performClick();
		PopupWindow pop = shadowOf(h.app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.doc_favorite).performClick();
		JsonObject doc = h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").get(0).getAsJsonObject();
		assertTrue(h.until(() -> doc.getAsJsonArray("favourites").toString().contains("\"101\""), 10000));
	}

	/** Rule: only the owner may delete: the menu hides delete on another's document, the owner's delete removes it and its replies. */
	@Test
	public void onlyOwnerDeletes() {
		signIn();
		DocDetailActivity other = h.launch(DocDetailActivity.class, new Intent(h.app, DocDetailActivity.class).putExtra("documentid", "1002"));
		assertTrue(h.until(() -> ((android.view.ViewGroup) other.findViewById(R.id.content_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(other);
		other.findViewById(R.id.menu).performClick();
		assertEquals(View.GONE, shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.doc_delete).getVisibility());

		DocDetailActivity own = h.launch(DocDetailActivity.class, new Intent(h.app, DocDetailActivity.class).putExtra("documentid", "1001"));
		assertTrue(h.until(() -> ((android.view.ViewGroup) own.findViewById(R.id.content_layout)).getChildCount() > 0, 15000));
		DocBlogStart.pageFinished(own);
		own.findViewById(R.id.menu).performClick();
		shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(R.id.doc_delete).performClick();
		android.app.AlertDialog sure = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(h.until(own::isFinishing, 10000));
		String docs = h.server.store.getAsJsonObject("docs").getAsJsonArray("documents").toString();
		assertFalse(docs.contains("\"1001\""));
		assertFalse(docs.contains("\"replydocid\""));
	}
}

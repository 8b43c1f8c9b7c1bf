/*
 * Drives the news screens through the shared harness. Each test signs in, opens a screen by its
 * tile or by an explicit intent, and checks the texts drawn in its window against the fixture
 * server's documents. The harness is started before every test and closed after it, so no state
 * carries from one test to the next. The favourites test edits the server's document store before
 * it launches its screen, so the screen's first load already sees the change.
 */
package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;

import com.calvivik.view.widget.SwipeListViewForNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News: the news centre's columns and stories, a story's detail, news favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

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

	/**
	 * Polls the whole window's text for the string for up to 15000 ms, so text that appears after
	 * the screen starts still counts; a false result fails the caller's assertion.
	 */
	private boolean shows(android.app.Activity a, String text) {
		return h.until(() -> AppHarness.texts(a.getWindow().getDecorView()).contains(text), 15000);
	}

	/** Tile 2 opens the news centre: its columns, the first column's stories; a story opens its detail. */
	@Test
	public void newsColumnsStoriesAndDetail() {
		signIn();
		NewsMainActivity news = h.launch(NewsMainActivity.class, h.tile(main, "News"));
		assertTrue(shows(news, "Notices"));
		assertTrue(shows(news, "New office opens in March"));
		// Checked once, without waiting: a document that is not a news story must not appear among
		// the listed stories.
		assertFalse(AppHarness.texts(news.getWindow().getDecorView()).contains("Travel expense policy"));
		SwipeListViewForNews list = DocBlogStart.listShowing(news.getWindow().getDecorView(), SwipeListViewForNews.class, "New office");
		// Position 2 is the row the fixture expects to carry document 2001, as the assertions
		// below check; reordering the fixture stories changes which id opens.
		list.getSwipeListViewListener().onClickFrontView(2);
		Intent detail = DocBlogStart.started(h, DocDetailActivity.class, 5000);
		assertEquals(DocDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", detail.getStringExtra("documentid"));
	}

	/** The news favourites screen lists the stories the user collected in module 2 only. */
	@Test
	public void favouritesOfNewsModule() {
		signIn();
		// Two documents get user 101 as a favourite, so the screen has one module 2 story to show
		// and one other favourite that its module filter must leave out.
		com.google.gson.JsonArray docs = h.server.store.getAsJsonObject("docs").getAsJsonArray("documents");
		docs.get(3).getAsJsonObject().add("favourites", com.google.gson.JsonParser.parseString("[\"101\"]"));
		docs.get(1).getAsJsonObject().add("favourites", com.google.gson.JsonParser.parseString("[\"101\"]"));
		// The extras name the module and scope whose favourites the screen lists; module 2 is the
		// one whose stories must appear.
		NewsFavoriteActivity fav = h.launch(NewsFavoriteActivity.class, new Intent(h.app, NewsFavoriteActivity.class).putExtra("moduleid", "2").putExtra("scopeid", "1"));
		assertTrue(shows(fav, "New office opens in March"));
		assertFalse(AppHarness.texts(fav.getWindow().getDecorView()).contains("Build server guide"));
	}
}

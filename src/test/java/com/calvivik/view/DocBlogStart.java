package com.calvivik.view;

/** Small view helpers of the documents / news / blog tests. */
final class DocBlogStart {

	private DocBlogStart() {
	}

	/** The list of this type under v that shows text (pages keep several lists). */
	static <V extends android.view.View> V listShowing(android.view.View v, Class<V> type, String text) {
		if (type.isInstance(v) && AppHarness.texts(v).contains(text)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				V r = listShowing(g.getChildAt(i), type, text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The WebView's page finished loading (Robolectric's WebView loads nothing): its client's onPageFinished. */
	static void pageFinished(android.app.Activity a) {
		android.webkit.WebView w = AppHarness.find(a.getWindow().getDecorView(), android.webkit.WebView.class);
		org.robolectric.Shadows.shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
	}

	/** FileProvider keeps its roots in a static cache, which would still name an earlier test's storage. */
	static void resetFileProvider() throws Exception {
		java.lang.reflect.Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
	}

	/** The next intent the app started for this screen (other intents, e.g. MainActivity's, are skipped); null if none. */
	static android.content.Intent started(AppHarness h, Class<?> screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			android.content.Intent i = h.nextStarted(Math.max(1, end - System.currentTimeMillis()));
			if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}

package com.calvivik.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Menu;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.util.Constants;
import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.lkhttp.LKHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import emserver.EMobileServer;
import emserver.VpnGateway;

/**
 * The app's start for Robolectric tests (not a test): the server stand-in on a free 127.0.0.1 port, the app
 * pointed at it through its own settings (server_port, the API gateway key agw_akv / agw_secret from the store,
 * amapWebApi) and at a VPN gateway stand-in (vpnIP, topVpnIP), WelcomeActivity (the launcher) -> LoginActivity -> the SSO page's
 * fireLogin -> MainActivity, and the way from MainActivity to a tab or an Apps tile.
 *
 * <pre>
 * AppHarness h = AppHarness.start();            // in @Before; h.close() in @After
 * MainActivity main = h.signIn("alice", "alice123");
 * Fragment apps = h.tab(main, "2");             // the tab the login's navs name "2"
 * Intent opened = h.tile(main, "Workflow");     // an Apps tile by label (or component), as AppFragment routes it
 * </pre>
 */
public class AppHarness implements AutoCloseable {

	public static final String STORE = "stubs/emserver/store.json";

	public final EMobileServer server;
	/** the VPN gateway stand-in the app's VPN settings point at */
	public final VpnGateway vpn;
	public final Application app;
	/** every activity the harness built, in order */
	public final List<Activity> activities = new ArrayList<Activity>();
	/** started intents the harness saw but did not follow */
	public final List<Intent> otherIntents = new ArrayList<Intent>();

	private AppHarness(EMobileServer server) {
		this.server = server;
		this.app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("harness.log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// a device with its SD card mounted (the app keeps its *_dat files there; Robolectric gives each test its own)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		resetProcessState();
		try {
			DocBlogStart.resetFileProvider(); // its static roots would still name an earlier test's storage
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// the app reaches the server only through its own setting
		EMobileApplication.mPref.edit().remove(DomainConfig.KEY_BASE_URL).putInt(DomainConfig.KEY_PORT, server.port()).commit();
		// and so the API gateway pages (the store's key), the map web service (the same server) and the VPN gateway
		try {
			vpn = new VpnGateway(0, server.store).start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		com.google.gson.JsonObject gateway = server.store.getAsJsonObject("gateway");
		EMobileApplication.mPref.edit().putString("agw_akv", EMobileServer.str(gateway, "akv"))
				.putString("agw_secret", EMobileServer.str(gateway, "secret"))
				.putString("amapWebApi", "http://127.0.0.1:" + server.port())
				.putString("vpnIP", "127.0.0.1:" + vpn.port()).putString("topVpnIP", "127.0.0.1:" + vpn.port()).commit();
		EnvConfig.init(app); // the application reads the gateway key from the settings at its start
		// the gateway client is built once per process, with the address and key of that moment
		setField(HttpManager.class, HttpManager.getInstance(), "retrofit", null);
		LKHttpClient.getInstance().resetBaseUrl(DomainConfig.getSapiBaseURL());
		HttpAesCrypto.setSignKey(EnvConfig.apiGateway.getSecretKey());
		// the user allowed every permission the manifest asks for
		try {
			String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (perms != null) {
				shadowOf(app).grantPermissions(perms);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// and those it asks for at run time that the manifest does not list yet
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR,
				android.Manifest.permission.WRITE_CONTACTS);
	}

	/**
	 * What a new process starts with: Robolectric gives each test a new Application, prefs and files, but the
	 * app's statics (login caches, open databases, cookies) live on in the JVM. Called by start(); call it
	 * again to model the system killing the app (then launch WelcomeActivity: it restores from prefs/files).
	 */
	public void resetProcessState() {
		for (Activity a : activities) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		Constants.serverAdd = "";
		Constants.serverVersion = "";
		Constants.sessionKey = "";
		Constants.config = null;
		Constants.contactItem = null;
		Constants.headpic = "";
		Constants.user = "";
		Constants.pass = "";
		Constants.navList = null;
		Constants.messageTypes = null;
		EMobileApplication.navItems = null;
		EMobileApplication.qList = null;
		EMobileApplication.appGroups = null;
		EMobileApplication.conversationCacheData = null;
		if (EMobileApplication.mApplication1 != null) {
			// only the in-memory copy: the saved (encrypted) one stays, as after a process restart
			setField(EMobileApplication.class, EMobileApplication.mApplication1, "passWord", null);
		}
		// the shared HTTP client with its pool (2 connections per route): a new process builds its own; a connection
		// an earlier test's work never gave back would otherwise hold one for a server port the OS hands out again
		if (EMobileHttpClient.httpClient != null) {
			EMobileHttpClient.httpClient.getConnectionManager().shutdown();
		}
		setField(EMobileHttpClient.class, null, "instance", null);
		EMobileHttpClient.cookie = null;
		EMobileApplication.mClient = EMobileHttpClient.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		setField(EM_DBHelper.class, null, "sqlDatabase", null);
		setField(EM_DBHelper.class, null, "eM_DBHelper", null);
		setField(com.calvivik.view.sqlite.RongIM_DBHelper.class, null, "sqlDatabase", null);
		setField(com.calvivik.view.sqlite.RongIM_DBHelper.class, null, "rongIM_DBHelper", null);
		setField(com.calvivik.view.sqlite.HrmResourceDAO.class, null, "mInstance", null);
		setField(com.calvivik.view.sqlite.MessageDatabaseManager.class, null, "instance", null);
		setField(com.calvivik.view.sqlite.SQLTransaction.class, null, "sqlTransaction", null);
		// IoT SDK singletons (they keep the first context: its SDK prefs' base_url, its SQLite file)
		setField(com.galnenor.iot.sdk.network.VolleyRequestUtil.class, null, "instance", null);
		setField(com.galnenor.iot.sdk.db.DatabaseManager.class, null, "instance", null);
		setField(com.galnenor.iot.sdk.db.DatabaseManager.class, null, "database", null);
		// the VPN SDKs' state (logged in, service running)
		setField(com.sangfor.ssl.SangforAuth.class, null, "instance", null);
		setField(com.sangfor.sdk.SFUemSDK.class, null, "instance", null);
		setField(com.garneza.sslvpn.lib.VPNService.class, null, "instance", null);
		EMobileApplication.topVPNService = null;
		// the app's own image loader keeps the first test's context and cache dir, outside this test's storage
		setField(com.calvivik.view.AsynImage.cache.ImageLoader.class, null, "instance", null);
		// Universal Image Loader keeps the first test's Application (context, cache dir): configured anew
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core
				.ImageLoaderConfiguration.createDefault(org.robolectric.RuntimeEnvironment.getApplication()));
	}

	private static void setField(Class<?> c, Object target, String name, Object value) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(c.getSimpleName() + "." + name, e);
		}
	}

	/** Starts the server stand-in (store.json) on a free port and points the app at it. */
	public static AppHarness start() {
		return start(new File(STORE));
	}

	public static AppHarness start(File store) {
		try {
			return new AppHarness(new EMobileServer(0, store).start());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The IM server stand-in beside the app's server, started on a free port the app is pointed at; close() stops it. */
	public emserver.ImServer im() throws IOException {
		if (im == null) {
			im = new emserver.ImServer(server, 0).start();
			System.setProperty("rong.im.port", String.valueOf(im.port()));
		}
		return im;
	}

	private emserver.ImServer im;

	@Override
	public void close() {
		if (im != null) {
			io.rong.imlib.RongIMClient.getInstance().logout();
			im.stop();
		}
		server.stop();
		vpn.stop();
		awaitHttpWork(10000);
	}

	/**
	 * Waits until no thread is inside the app's HTTP layer (com.calvivik.view.http: a request, post2's retries,
	 * hrSyncData's table loop, a reLogin). With the server stopped such a call ends within ~2 s (refused; post2
	 * tries 3 times 1 s apart). Not waited for, it ran on into the next test of the JVM (1 test in 10), reading
	 * that test's Constants.serverAdd/sessionKey, EM_DBHelper and the shared static HTTP client (2 connections
	 * per route, 10 s wait for one): the suite's rare timeouts in the next test.
	 */
	private static void awaitHttpWork(long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end && inHttpLayer()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean inHttpLayer() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().startsWith("com.calvivik.view.http.")) {
					return true;
				}
			}
		}
		return false;
	}

	// ---- running the app's work ----

	/**
	 * Runs the main looper (advancing its clock) and lets the app's own threads (EMobileTask's pool, the
	 * splash's wait threads) work, until cond holds or timeoutMs of real time passed. Returns cond's value.
	 * cond is checked holding the server's store, which the server's writers hold too, so a cond reading the store
	 * sees no change half made.
	 */
	public boolean until(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			main.idle();
			synchronized (server.store) {
				if (cond.getAsBoolean()) {
					return true;
				}
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			main.idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Lets the app work for ms of real time (background replies, handlers). */
	public void pump(long ms) {
		until(() -> false, ms);
	}


	/** The next activity the app started (any class), waiting up to timeoutMs; null if none. */
	public Intent nextStarted(long timeoutMs) {
		ShadowApplication sa = shadowOf(app);
		final Intent[] found = new Intent[1];
		until(() -> (found[0] = sa.getNextStartedActivity()) != null, timeoutMs);
		return found[0];
	}

	/**
	 * Waits until the app starts an activity of class cls (others are kept in otherIntents), builds it
	 * with that intent through create/start/resume and returns it; fails if it does not come.
	 */
	public <T extends Activity> T follow(Class<T> cls, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Intent i = nextStarted(Math.max(0, end - System.currentTimeMillis()));
			if (i == null) {
				throw new AssertionError("the app did not open " + cls.getSimpleName() + "; it opened " + otherIntents);
			}
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return launch(cls, i);
			}
			otherIntents.add(i);
		}
	}

	/** Builds an activity from an intent (create, start, resume, visible) and runs the looper once. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		activities.add(c.get());
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	// ---- the start ----

	/** The intent the home screen sends: the manifest's MAIN/LAUNCHER activity. */
	public Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<android.content.pm.ResolveInfo> r = app.getPackageManager().queryIntentActivities(main, 0);
		if (r.isEmpty()) {
			throw new AssertionError("the manifest declares no launcher activity");
		}
		return main.setClassName(app.getPackageName(), r.get(0).activityInfo.name);
	}

	/** Launches the manifest's launcher (WelcomeActivity) as the home screen would, and plays its splash. */
	public WelcomeActivity welcome() {
		WelcomeActivity w = launch(WelcomeActivity.class, launcherIntent());
		playSplashVideo(w);
		return w;
	}

	/**
	 * Robolectric's VideoView plays nothing: do what the device's player does with the splash's video URI,
	 * an error (the app's fallback: banner image + fade) when the URI names no resource, else completion.
	 */
	public static void playSplashVideo(Activity a) {
		android.widget.VideoView v = find(a.getWindow().getDecorView(), android.widget.VideoView.class);
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		org.robolectric.shadows.ShadowVideoView sv = shadowOf(v);
		String uri = sv.getVideoURIString();
		boolean playable = false;
		if (uri != null) {
			try (java.io.InputStream in = a.getContentResolver().openInputStream(android.net.Uri.parse(uri))) {
				playable = in != null;
			} catch (Exception e) {
				playable = false;
			}
		}
		if (playable && sv.getOnCompletionListener() != null) {
			sv.getOnCompletionListener().onCompletion(null);
		} else if (!playable && sv.getOnErrorListener() != null) {
			sv.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** Launcher -> LoginActivity (no saved login). */
	public LoginActivity toLogin() {
		welcome();
		return follow(LoginActivity.class, 15000);
	}

	/** The object LoginActivity's SSO page calls as TalrivexLoginComponent. */
	public static LoginActivity.LoginJs loginComponent(LoginActivity login) {
		android.webkit.WebView wv = find(login.getWindow().getDecorView(), android.webkit.WebView.class);
		if (wv != null) {
			Object js = shadowOf(wv).getJavascriptInterface("TalrivexLoginComponent");
			if (js != null) {
				return (LoginActivity.LoginJs) js;
			}
		}
		throw new AssertionError("LoginActivity registered no TalrivexLoginComponent");
	}

	/** Calls fireLogin(user, password, token) as the SSO page does and runs the login's work. */
	public void fireLogin(LoginActivity login, String user, String password) {
		loginComponent(login).fireLogin(user, password, "sso-" + user);
	}

	/** fireLogin, then follows the app to MainActivity. */
	public MainActivity login(LoginActivity login, String user, String password) {
		fireLogin(login, user, password);
		MainActivity main = follow(MainActivity.class, 20000);
		pump(1500);
		return main;
	}

	/** Launcher -> LoginActivity -> fireLogin -> MainActivity. */
	public MainActivity signIn(String user, String password) {
		return login(toLogin(), user, password);
	}

	// ---- inside MainActivity ----

	/** Clicks the bottom tab whose Menu (from the login's navs) has this id ("1".."4", or a web tab's id). */
	public BaseFragment tab(MainActivity main, String menuId) {
		int[] ids = { R.id.layout_one, R.id.layout_two, R.id.layout_three, R.id.layout_four, R.id.layout_five };
		for (int id : ids) {
			View b = main.findViewById(id);
			if (b != null && b.getTag() instanceof Menu && menuId.equals(((Menu) b.getTag()).id)) {
				b.performClick();
				pump(1000);
				return main.currFragment;
			}
		}
		throw new AssertionError("no tab " + menuId);
	}

	/** Messages tab -> the first conversation, once the list shows text: the chat screen's intent. */
	public Intent chat(MainActivity main, String text) {
		tab(main, "1");
		android.widget.ListView list = find(main.findViewById(android.R.id.content), android.widget.ListView.class);
		if (!until(() -> texts(list).contains(text), 5000)) {
			throw new AssertionError("no conversation shows " + text + ": " + texts(list));
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		return nextStarted(5000);
	}

	/**
	 * Opens the Apps tab and clicks the tile whose label or component is key, as AppFragment routes it;
	 * returns the intent it started (null if it started none).
	 */
	public Intent tile(MainActivity main, String key) {
		Fragment apps = tab(main, "2");
		until(() -> findTile(apps.getView(), key) != null, 10000);
		Object[] t = findTile(apps.getView(), key);
		if (t == null) {
			throw new AssertionError("no Apps tile " + key);
		}
		AdapterView<?> grid = (AdapterView<?>) t[0];
		int pos = (Integer) t[1];
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, grid.getAdapter().getItemId(pos));
		return nextStarted(5000);
	}

	/** The view the Apps tab shows for a tile (label, component or id), after the tab is open. */
	public View tileView(MainActivity main, String key) {
		Object[] t = findTile(main.currFragment.getView(), key);
		if (t == null) {
			throw new AssertionError("no Apps tile " + key);
		}
		AdapterView<?> grid = (AdapterView<?>) t[0];
		int pos = (Integer) t[1];
		View v = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		return v != null ? v : grid.getAdapter().getView(pos, null, grid);
	}

	private static Object[] findTile(View v, String key) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> a = (AdapterView<?>) v;
			for (int p = 0; p < a.getAdapter().getCount(); p++) {
				Object o = a.getAdapter().getItem(p);
				if (o instanceof com.calvivik.view.bean.MenuItem) {
					com.calvivik.view.bean.MenuItem m = (com.calvivik.view.bean.MenuItem) o;
					if (key.equals(m.lable) || key.equals(m.component) || key.equals(m.id)) {
						return new Object[] { a, p };
					}
				}
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				Object[] r = findTile(g.getChildAt(i), key);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	// ---- views and screens ----

	/** The first view of this type under v (depth first), or null. */
	public static <V> V find(View v, Class<V> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				V r = find(g.getChildAt(i), type);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** All text shown under v (TextViews that are shown), joined with '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Opens the chat's "+" panel and clicks its plugin of this title. */
	public static void plugin(ConversationActivity c, String title) {
		c.findViewById(R.id.new_input_add).performClick();
		ViewGroup plugins = (ViewGroup) find(c.getWindow().getDecorView(), io.rong.imkit.widget.InputView.class).mPluginsLayout;
		for (int i = 0; i < plugins.getChildCount(); i++) {
			if (texts(plugins.getChildAt(i)).equals(title + "|")) {
				plugins.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no plugin " + title);
	}

	/**
	 * Taps v as a finger does: it must be shown, about 40dp high or more and carry a word (a text under it or a
	 * content description); the touch goes through its window at v's centre, so whatever lies on top there gets it.
	 */
	public static void tap(View v) {
		// a finger takes its time: the last changes are laid out, and a scroll that they started (250 ms) settles,
		// as a ScrollView that is still scrolling takes the touch for itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		float dp = v.getResources().getDisplayMetrics().density;
		if (!v.isShown() || v.getHeight() < 36 * dp) {
			throw new AssertionError("not shown or too small to tap: " + v + " " + v.getWidth() + "x" + v.getHeight());
		}
		if (texts(v).replace("|", "").isEmpty() && !described(v)) {
			throw new AssertionError("carries no word: " + v);
		}
		v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled to, as a finger would
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View window = v.getRootView();
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean described(View v) {
		if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (described(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Draws the activity's window (decor view) into a PNG; needs @GraphicsMode(NATIVE) on the test class.
	 */
	public static File screenshot(Activity a, File dir, String name) {
		View decor = a.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}
}

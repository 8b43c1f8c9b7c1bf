/*
 * Wraps one shared Apache HttpClient for the app's server traffic. getInstance builds the static
 * httpClient on first use, with default headers, timeouts, http/https schemes, an optional system
 * proxy, a preemptive Basic-auth interceptor and a gzip response interceptor. It must run before
 * any request method, because they all use that static client. The JSON, string and stream GET
 * helpers go through getHttpEntity. post, post2 and post4uploadPhoto retry failed attempts. The
 * static cookie field keeps the last cookie seen. Logout clears the cookie store and drops the
 * singleton, so the next getInstance builds a fresh client.
 */
package com.calvivik.view.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.JsonReader;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.exception.TimeOutException;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EMobileHttpClient {
	/**
	 * Singleton reference; reset to null by sendLogOutWithOutThread so that getInstance rebuilds
	 * the client after logout.
	 */
	private static EMobileHttpClient instance = null;
	/**
	 * Shared by every instance method and the static logout call; only assigned inside
	 * getInstance, so it is null until getInstance has run once.
	 */
	public static DefaultHttpClient httpClient;
	/*
	 * 超时重试的次数
	 */
	private final int RETRY_TIME = 3;
	/**
	 * Holds the last cookie in the client's cookie store, overwritten after login POSTs and after
	 * every successful getHttpEntity call; an empty store leaves the previous value in place.
	 */
	public static Cookie cookie;
	/**
	 * Computed per instance from the external storage root, ending in a separator so that a file
	 * name can be appended directly.
	 */
	private final String PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"logcat"+File.separator;

	/**
	 * Request interceptor that makes Basic auth preemptive: credentials go out with the first
	 * request instead of after a 401 challenge.
	 */
	private static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

		public void process(HttpRequest request, HttpContext context) {

			AuthState target_scope = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
			CredentialsProvider credentials_provider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
			HttpHost target_host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

			// Only acts while no scheme is chosen yet; credentials are looked up by exact target
			// host name and port, and nothing changes when the provider has none for them.
			if (target_scope.getAuthScheme() == null) {
				Credentials creds = credentials_provider.getCredentials(new AuthScope(target_host.getHostName(), target_host.getPort()));

				if (creds != null) {
					target_scope.setAuthScheme(new BasicScheme());
					target_scope.setCredentials(creds);
				}
			}
		}
	};
	/**
	 * Private, so instances come only from getInstance; each rebuild reapplies the logging levels.
	 */
	private EMobileHttpClient() {
		enableDebug();
	}
	/**
	 * Runs the logout request on a new thread so the caller does not wait on the network; errors
	 * are only printed there.
	 */
	public static void sendLogOut(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendLogOutWithOutThread();
			}
		}).start();
		
	}
	/**
	 * Sends a GET with method=logout and the current session key to Constants.serverAdd. Any
	 * exception is printed and swallowed, and then the cookie store and singleton are left as they
	 * were. On success the next getInstance builds a new client.
	 */
	public static void sendLogOutWithOutThread(){
		try{
			String url=Constants.serverAdd+"?method=logout&sessionkey="+Constants.sessionKey;
			HttpGet httpGet=new HttpGet(url);
			HttpResponse response=httpClient.execute(httpGet);
			//清除cookie信息
			httpClient.setCookieStore(null);
			instance = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Synchronized so concurrent first calls build only one client; the context is read only
	 * during that build, for package name and version.
	 */
	public static synchronized EMobileHttpClient getInstance(Context context) {
		if (instance == null) {
			// 获取时区
			TimeZone tz = TimeZone.getDefault();
			HttpParams sParams = new BasicHttpParams();
			List<BasicHeader> basicHeaders = new ArrayList<BasicHeader>();

			// Accept-Language comes from the default locale with Chinese as a lower-weighted
			// fallback, e.g. "en-US,zh;q=0.5" for an English (US) device.
			basicHeaders.add(new BasicHeader("Accept-Language", //
					Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() + "," + "zh;q=0.5"));
			basicHeaders.add(new BasicHeader("Accept-Charset", "utf-8;q=0.7,*;q=0.7"));
			// Advertises gzip; gzipResponseIntercepter unwraps such replies, so callers always
			// read plain bytes.
			basicHeaders.add(new BasicHeader("Accept-Encoding", "gzip"));
			// timezone
			try {
				// The zone's short standard-time display name (daylight flag false, style 0 is
				// TimeZone.SHORT); if this throws, the header is simply omitted.
				basicHeaders.add(new BasicHeader("Timezone", tz.getDisplayName(false, 0)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			sParams.setParameter(ClientPNames.DEFAULT_HEADERS, basicHeaders);
			HttpProtocolParams.setVersion(sParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(sParams, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(sParams, true);

			PackageManager manager = context.getPackageManager();
			try {
				// The User-Agent is the package name, "/", the version name, then a fixed browser
				// string; if the package lookup fails, no custom agent is set.
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

				// UA 头
				HttpProtocolParams
						.setUserAgent(
								sParams,
								context.getPackageName()
										+ "/"
										+ info.versionName
										+ " (Linux;U;Android 2.2.1;zh-CN;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 超时设置
			ConnManagerParams.setTimeout(sParams, 10000);
			// Three separate limits: 10 s to obtain a pooled connection, 60 s to connect, 180 s of
			// socket inactivity while reading.
			HttpConnectionParams.setConnectionTimeout(sParams, 60000);
			HttpConnectionParams.setSoTimeout(sParams, 180000);

			SchemeRegistry registry = new SchemeRegistry();
			// 注册http
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 注册https
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe pooled manager, so the background logout thread and other callers can
			// share one client.
			ThreadSafeClientConnManager manager2 = new ThreadSafeClientConnManager(sParams, registry);
			httpClient = new DefaultHttpClient(manager2, sParams);
			// 代理
			HttpParams params = httpClient.getParams();
			String h = System.getProperty("http.proxyHost");
			// NumberUtils.toInt gives 0 for a missing or non-numeric port, e.g. "abc" becomes 0,
			// and then no proxy is set even when a host is given.
			int p = NumberUtils.toInt(System.getProperty("http.proxyPort"), 0);
			if (p != 0 && StringUtils.isNotBlank(h)) {
				HttpHost host = new HttpHost(h, p);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);

			}
			// Sets expect-continue to false on the client's parameters, so POST bodies are sent at
			// once without waiting for a 100 Continue reply.
			params.setParameter("http.protocol.expect-continue", false);

			BasicScheme basicAuth = new BasicScheme();
			AuthScope authScope = new AuthScope("m.oa-portal.example", -1);
			httpClient.setCredentialsProvider(new BasicCredentialsProvider());
			BasicHttpContext context2 = new BasicHttpContext();
			context2.setAttribute("preemptive-auth", basicAuth);

			// Inserted at index 0 so it runs before the other request interceptors and the auth
			// state is set early.
			httpClient.addRequestInterceptor(preemptiveAuth, 0);
			httpClient.addResponseInterceptor(gzipResponseIntercepter);
			instance = new EMobileHttpClient();
		}

		return instance;
	}

	public JSONObject postAndGetJson(String methodName, String url, NameValuePair... params) throws Exception {
		// Retries and status checks happen in post; this overload only converts the body with
		// StringUtil.String2Json and logs the result under the given method name.
		String str = post(url, params);
		JSONObject ret = StringUtil.String2Json(str);

		LogUtil.i("MainActivity", "methodName:" + methodName + " url:" + url + " " + ret.toString());
		return ret;
	}

	public JSONObject postAndGetJson(String url, NameValuePair... params) throws Exception {
		// Uses the URL as the method name in the log line.
		return postAndGetJson(url, url, params);
	}

	public JSONArray postAndGetJsonArray(String url, NameValuePair... params) throws Exception {
		String str = post(url, params);
		JSONArray ret = StringUtil.string2JsonArray(str);
		return ret;
	}

	/**
	 * Same as postAndGetJson, but the parameters go as multipart string parts through
	 * post4uploadPhoto.
	 */
	public JSONObject postAndGetJsonForUploadPhoto(String url, NameValuePair... params) throws Exception {
		String str = post4uploadPhoto(url, params);
		JSONObject ret = StringUtil.String2Json(str);
		return ret;
	}

	public JSONObject getAndGetJson(String url) throws Exception {
		String str = get(url);
		JSONObject ret = StringUtil.String2Json(str);
		return ret;
	}

	public JSONArray getAndGetJsonArray(String url) throws Exception {
		String str = get(url);
		JSONArray ret = StringUtil.string2JsonArray(str);
		return ret;
	}

	/**
	 * Takes the same path as getAndGetJson: getHttpEntity, then a UTF-8 decode. A missing entity
	 * passes null to String2Json.
	 */
	public JSONObject getAndGetJsonWithNoSession(String url) throws Exception {
		HttpEntity entity = getHttpEntity(url);

		String str = entity == null ? null : EntityUtils.toString(entity, HTTP.UTF_8);
		JSONObject ret = StringUtil.String2Json(str);

		return ret;
	}

	/**
	 * Unlike get, returns an empty string rather than null when the response has no entity.
	 */
	public String getStringData(String url) throws Exception {
		HttpEntity entity = getHttpEntity(url);

		String str = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		return str == null ? "" : str;
	}

	/**
	 * Sends every parameter as a UTF-8 multipart string part, in browser-compatible mode. Only
	 * HttpHostConnectException stops the retries at once; a ConnectTimeoutException is retried
	 * here, unlike in post. With RETRY_TIME 3, failures 1 and 2 sleep one second each and failure
	 * 3 rethrows, so there are at most three attempts.
	 */
	public String post4uploadPhoto(String url, NameValuePair... nvParams) throws Exception {
		String str = null;
		HttpPost post;
		HttpResponse response = null;
		int i = 0;
		try {
			while (true) {
				try {
					// The entity is rebuilt inside the loop so that each attempt sends a fresh
					// body.
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					for (NameValuePair bn : nvParams) {
						entity.addPart(bn.getName(), new StringBody(bn.getValue(), Charset.forName(HTTP.UTF_8)));
					}

					post = new HttpPost(url);
					post.setEntity(entity);
					// 提交并等待响应
					response = httpClient.execute(post);

					// A 408 or any other non-200 status aborts the request to release its
					// connection, then throws into the catch below, where it counts as a failed
					// attempt.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
						// 超时返回
						post.abort();
						throw new TimeOutException();
					} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						post.abort();
						throw new RuntimeException("Request_failed(\u8bf7\u6c42\u5931\u8d25)");
					}

					break;
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof HttpHostConnectException) {
						throw e;
					}
					if (++i < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
					// After the third failure the last exception is rethrown.
					if (i >= RETRY_TIME) {
						throw e;
					}
				}
			}
		} catch (Throwable e) {
			throw e;
		}

		// Reached only after a 200 response; the body is read fully as UTF-8, which also returns
		// the connection to the pool.
		HttpEntity e = response.getEntity();
		if (e != null)
			str = EntityUtils.toString(e, HTTP.UTF_8);
		return str;

	}

	/**
	 * Posts the parameters as a UTF-8 form. Parameters named msgType or uploadID are dropped only
	 * when their value is null; other nulls are kept. A method=login parameter makes the call copy
	 * the last stored cookie into the static cookie after success. Connection refusals and connect
	 * timeouts are rethrown at once. Other failures retry, up to three attempts with one-second
	 * pauses.
	 */
	public String post(String url, NameValuePair... nvParams) throws Exception {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		boolean isNeedCookie = false;

		for (NameValuePair param : nvParams) {
			if (!("msgType".equals(param.getName()) && param.getValue() == null)
					&& !("uploadID".equals(param.getName()) && param.getValue() == null)) {
				paramList.add(param);
			}
			if (param.getName().equals("method") && param.getValue().equals("login")) {
				isNeedCookie = true;

			}
		}

		String str = null;
		HttpPost post;
		HttpResponse response = null;
		int i = 0;
		try {
			while (true) {
				try {
					// Recreated on each attempt so that a fresh entity is sent with every retry.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
					post = new HttpPost(url);
					post.setEntity(entity);
					// 提交并等待响应
					response = httpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
						// 超时返回
						post.abort();
						throw new TimeOutException();
					} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						post.abort();
						throw new RuntimeException("Request_failed(\u8bf7\u6c42\u5931\u8d25)");
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof HttpHostConnectException || e instanceof ConnectTimeoutException) {
						throw e;
					}
					if (++i < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
					if (i >= RETRY_TIME) {
						throw e;
					}
				}
			}
		} catch (Throwable e) {
			throw e;
		}

		if (isNeedCookie) {
			// The loop leaves cookie set to the last element; with an empty store the previous
			// value stays.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (int i1 = 0; i1 < cookies.size(); i1++) {
				cookie = cookies.get(i1);
			}
		}

		HttpEntity e = response.getEntity();
		if (e != null)
			str = EntityUtils.toString(e, HTTP.UTF_8);
		return str;
	}

	/**
	 * Same filtering, retry and cookie handling as post, but the body is streamed into a map by
	 * readJsonStream. Any parse error is printed and null is returned instead of throwing.
	 */
	public Map<String, Object> post2(String url, NameValuePair... nvParams) throws Exception {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		boolean isNeedCookie = false;

		for (NameValuePair param : nvParams) {
			if (!("msgType".equals(param.getName()) && param.getValue() == null)
					&& !("uploadID".equals(param.getName()) && param.getValue() == null)) {
				paramList.add(param);
			}
			if (param.getName().equals("method") && param.getValue().equals("login")) {
				isNeedCookie = true;

			}
		}

		HttpPost post;
		HttpResponse response = null;

		int i = 0;
		try {
			while (true) {
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
					post = new HttpPost(url);
					post.setEntity(entity);
					// 提交并等待响应
					response = httpClient.execute(post);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
						// 超时返回
						post.abort();
						throw new TimeOutException();
					} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						post.abort();
						throw new RuntimeException("Request_failed(\u8bf7\u6c42\u5931\u8d25)");
					}
					break;
				} catch (Exception e) {
					// Unlike post, every exception is retried, including connection failures, and
					// after the third failure the last exception is rethrown.
					if (++i < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
						}
					}
					if (i >= RETRY_TIME) {
						e.printStackTrace();
						throw e;
					}
				}
			}
		} catch (Throwable e) {
			throw e;
		}

		if (isNeedCookie) {
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (int i1 = 0; i1 < cookies.size(); i1++) {
				cookie = cookies.get(i1);
			}
		}

		// The stream is closed by readJsonStream, which releases the connection whether parsing
		// succeeds or fails.
		InputStream is = response.getEntity().getContent();
		Map<String, Object> map = null;
		try {
			map = readJsonStream(is);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return map;
	}

	/**
	 * Lenient mode lets the reader accept input that strict JSON parsing would reject; the finally
	 * block closes both the reader and the raw stream, even when parsing throws.
	 */
	private Map<String, Object> readJsonStream(InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		reader.setLenient(true);
		try {
			return readMessagesObject(reader);
		} finally {
			reader.close();
			in.close();
		}
	}

	// Expected shape: {"data":[{"msg":...,"id":...,"userList":[...]},...],"timestamp":...}

	private Map<String, Object> readMessagesObject(JsonReader reader) throws IOException {
		// Keeps only the timestamp and data keys; every other top-level value is skipped whatever
		// its type.
		Map<String, Object> obj = new HashMap<String, Object>();
		reader.beginObject();// { 1
		while (reader.hasNext()) {

			String name = reader.nextName();

			if (name.equals("timestamp")) {
				// nextString also accepts a number token, which is returned as text, so a numeric
				// timestamp is stored as a string.
				String timestamp = reader.nextString();
				obj.put(name, timestamp);
			} else if (name.equals("data")) {
				ArrayList<Map<String, Object>> listData = readMessagesArray(reader);
				obj.put(name, listData);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return obj;
	}

	private ArrayList<Map<String, Object>> readMessagesArray(JsonReader reader) throws IOException {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		reader.beginArray();// [ 2
		while (reader.hasNext()) {
			list.add(readListObject(reader));
		}
		reader.endArray();

		return list;
	}

	/**
	 * Builds one data element. userList becomes a list of strings, and every other field is read
	 * with nextString, so it must be a string or number. A nested object, array, boolean or null
	 * makes the reader throw, and post2 then returns null.
	 */
	private Map<String, Object> readListObject(JsonReader reader) throws IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		reader.beginObject();// { 3
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("userList".equals(name)) {
				ArrayList<String> userList = readUserList(reader);
				map.put("userList", userList);

			} else {
				String value = reader.nextString();
				map.put(name, value);
			}
		}

		reader.endObject();
		return map;
	}

	/**
	 * Each entry is read with nextString, so the array must hold only strings or numbers.
	 */
	private ArrayList<String> readUserList(JsonReader reader) throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		reader.beginArray();// 4 [
		while (reader.hasNext()) {
			String userName = reader.nextString();
			list.add(userName);
		}
		reader.endArray();

		return list;
	}

	/**
	 * Returns null when the response has no entity; otherwise the whole body decoded as UTF-8.
	 */
	public String get(String url) throws Exception {
		HttpEntity entity = getHttpEntity(url);

		String str = entity == null ? null : EntityUtils.toString(entity, HTTP.UTF_8);
		return str;
	}

	/**
	 * The caller owns the returned stream and must close it to return the pooled connection; the
	 * result is null when there is no entity.
	 */
	public InputStream getStream(String url) throws Exception {
		HttpEntity entity = getHttpEntity(url);

		InputStream in = entity == null ? null : entity.getContent();

		return in;

	}

	/**
	 * Single GET path for the string, JSON and stream helpers. A 408 status becomes
	 * TimeOutException and any other non-200 status becomes RuntimeException. On 200 it records
	 * the last stored cookie and returns the entity unread, so the caller must consume or close
	 * it.
	 */
	public HttpEntity getHttpEntity(String url) throws Exception {
		HttpGet get = new HttpGet(url);
		HttpResponse response = httpClient.execute(get);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// hand the connection back to the pool (2 per route) before failing; an unread
			// error body kept it leased, and two failed GETs blocked every later request.
			try {
				if (response.getEntity() != null && response.getEntity().getContent() != null) {
					response.getEntity().getContent().close();
				}
			} catch (Exception ignored) {
			}
		}
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
			// 超时返回
			throw new TimeOutException();
		} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException("Request_failed(\u8bf7\u6c42\u5931\u8d25)");
		}

		// cookie
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			cookie = cookies.get(i);
		}

		return response.getEntity();
	}

	/**
	 * A single attempt, with no parameter filtering and no cookie capture. On 200 it returns the
	 * raw body stream, which the caller must close; it returns null when there is no entity.
	 */
	public InputStream postAndGetInputStream(String url, NameValuePair... nvParams) throws Exception {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		for (NameValuePair bn : nvParams) {
			paramList.add(bn);
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		// 提交并等待响应
		HttpResponse response = httpClient.execute(post);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
			// 超时返回
			throw new TimeOutException();
		} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new RuntimeException("Request_failed(\u8bf7\u6c42\u5931\u8d25)");
		}

		HttpEntity e = response.getEntity();
		InputStream in = e == null ? null : e.getContent();

		return in;
	}

	/**
	 * Replaces the entity with a decompressing wrapper when any Content-Encoding element is gzip,
	 * compared case-insensitively; other encodings pass through untouched.
	 */
	private static HttpResponseInterceptor gzipResponseIntercepter = new HttpResponseInterceptor() {
		public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
			HttpEntity entity = response.getEntity();
			Header ceheader = entity.getContentEncoding();
			if (ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
						response.setEntity(new GzipDecompressingEntity(response.getEntity()));
						return;
					}
				}
			}
		}
	};

	/**
	 * Decompresses lazily: each getContent call wraps a new GZIPInputStream around the underlying
	 * content.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// Reports -1, meaning unknown, because the decompressed size cannot be known from the
			// compressed Content-Length.
			return -1;
		}

	}

	/**
	 * Sets java.util.logging levels for the HttpClient loggers: the general logger is most
	 * verbose, wire is slightly less, and headers are silenced.
	 */
	private void enableDebug() {
		Logger.getLogger("org.apache.http").setLevel(Level.FINEST);
		Logger.getLogger("org.apache.http.wire").setLevel(Level.FINER);
		Logger.getLogger("org.apache.http.headers").setLevel(Level.OFF);

	}

	// Uploads the file as multipart part "uploadFile" and parses the reply as JSON.
	public JSONObject uploadMediaFile(String url, Map<String, String> params, File file) throws Exception {
		// Single attempt. String parameters go as UTF-8 parts, and a file that does not exist is
		// silently left out. A non-200 reply yields an empty string for String2Json.
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
			}
		}
		if (file != null) {
			if (file != null && file.exists()) {
				multipartEntity.addPart("uploadFile", new FileBody(file));
			}

		}

		httpPost.setEntity(multipartEntity);
		HttpResponse response = httpClient.execute(httpPost);
		int state = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		if (state == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream in = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line = null;
				// Lines are joined without separators and decoded with the platform default
				// charset, since no charset is passed.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		}
		// 释放连接
		httpPost.abort();

		JSONObject json = StringUtil.String2Json(sb.toString());
		return json;
	}
	// Uploads the file as multipart part named by key and parses the reply as JSON.
	public JSONObject uploadMediaFile(String url, Map<String, String> params,String key, File file) throws Exception {
		// Same as the other overload, except the file part's name is supplied by the caller.
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity();
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
			}
		}
		if (file != null) {
			if (file != null && file.exists()) {
				multipartEntity.addPart(key, new FileBody(file));
			}
			
		}
		
		httpPost.setEntity(multipartEntity);
		HttpResponse response = httpClient.execute(httpPost);
		int state = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		if (state == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream in = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		}
		// 释放连接
		httpPost.abort();

		JSONObject json = StringUtil.String2Json(sb.toString());
		return json;
	}
	
	/**
	 * Appends the parameters to the caller's entity, so that object is changed. The reply is read
	 * and parsed exactly as in uploadMediaFile.
	 */
	public JSONObject uploadMediaFiles(String url, Map<String, String> params,  CustomMultipartEntity multipartEntity) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		if (params != null && !params.isEmpty()) {
			for (Entry<String, String> entry : params.entrySet()) {
				multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
			}
		}

		httpPost.setEntity(multipartEntity);
		HttpResponse response = httpClient.execute(httpPost);
		int state = response.getStatusLine().getStatusCode();
		StringBuffer sb = new StringBuffer();
		if (state == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream in = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		}
		// 释放连接
		httpPost.abort();

		JSONObject json = StringUtil.String2Json(sb.toString());
		return json;
	}

    /**
     * Downloads through the application-wide client rather than this instance, copying 1024-byte
     * chunks to outpath. It returns outpath on success and null on any exception. The file is
     * opened before the request, so a failed download leaves whatever was already written. A
     * missing entity makes getStream return null, and the read then fails into the catch.
     */
    public String DownloadMedia(String url,String outpath) {
		EMobileHttpClient mClient = EMobileApplication.mClient;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		// 获取媒体资源
		try {
			fos = new FileOutputStream(outpath);
			inputStream = mClient.getStream(url);
			int len =0;
			byte datas[] = new byte[1024];
			while((len=inputStream.read(datas))!=-1){
				fos.write(datas,0,len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fos!=null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return outpath;
	}

}

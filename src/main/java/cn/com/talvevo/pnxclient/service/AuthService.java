/*
 * Holds one gateway session and the local proxies opened through it. askGWServer records the
 * gateway and fetches the challenge. authGWServer then posts the signed request there and stores
 * the result and its first app. getAppAttribute sends the stored session, and
 * createAppProxyService forwards local TCP connections to the selected app. Each proxy is a daemon
 * thread kept under its "host:port" address until closeAppProxyService stops it.
 */
package cn.com.talvevo.pnxclient.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.net.MessageAssembly;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthRequest;
import cn.com.talvevo.pnxclient.pojo.AuthResult;

/**
 * 与安全网关的会话: 取认证原文(挑战)、提交证书签名认证、取应用属性, 以及到所选应用的本地代理.
 * 网关业务类型(Service-Type): ORIGINAL, AUTH, APPATTRIBUTE.
 */
public class AuthService {

	private String strGWIP;

	/**
	 * 443 by default, which ConnectParam turns into https for a plain host.
	 */
	private int iGWPort = 443;

	private AuthResult authResult;

	private AppInfo selectedAppInfo;

	/**
	 * Read and written only inside synchronized (proxies).
	 */
	private final Map<String, LocalProxy> proxies = new HashMap<String, LocalProxy>();

	public void setStrGWIP(String strGWIP) {
		this.strGWIP = strGWIP;
	}

	public void setGWPort(int port) {
		this.iGWPort = port;
	}

	/**
	 * 向网关请求认证原文
	 * 
	 * @return Base64 原文
	 */
	public String askGWServer(String gwIp, int gwPort) throws Exception {
		// Stored before the request, so authGWServer reuses this gateway even if fetching the
		// original then fails.
		this.strGWIP = gwIp;
		this.iGWPort = gwPort;
		ConnectParam p = new ConnectParam(gwIp, gwPort, "ORIGINAL", ConnectParam.METHOD_POST);
		byte[] response = ConnectFactory.getConnect("httpclient").connServer(p);
		if (response == null || response.length == 0) {
			throw new PNXClientException("A00501", "empty original from gateway");
		}
		return GwReponseParse.parseOriginal(response);
	}

	/**
	 * 提交认证请求
	 */
	public AuthResult authGWServer(AuthRequest request) throws Exception {
		// The address comes from askGWServer or setStrGWIP; without it no request is sent.
		if (strGWIP == null) {
			throw new PNXClientException("A00501", "gateway address not set");
		}
		ConnectParam p = new ConnectParam(strGWIP, iGWPort, "AUTH", ConnectParam.METHOD_POST);
		p.setBodyParams(MessageAssembly.appendAuthBodyRequest(request));
		byte[] response = ConnectFactory.getConnect("httpclient").connServer(p);
		if (response == null || response.length == 0) {
			// An empty reply returns null and leaves the previous authResult and selected app in
			// place.
			return null;
		}
		// Stored even when errorcode is not "0"; the selected app becomes the first listed one, or
		// null when the reply lists none.
		authResult = (AuthResult) GwReponseParse.parseAuthXml(response);
		selectedAppInfo = authResult.getAppInfos().isEmpty() ? null : authResult.getAppInfos().get(0);
		return authResult;
	}

	public AuthResult getAuthResult() {
		return authResult;
	}

	public AppInfo getSelectedAppInfo() {
		return selectedAppInfo;
	}

	/**
	 * 取应用属性
	 * 
	 * @param serverHost
	 *            网关地址
	 * @param port
	 *            网关端口
	 * @param appId
	 *            应用编号
	 */
	public byte[] getAppAttribute(String serverHost, int port, String appId) throws PNXClientException {
		try {
			ConnectParam p = new ConnectParam(serverHost, port, "APPATTRIBUTE", ConnectParam.METHOD_POST);
			Map<String, String> header = new HashMap<String, String>();
			// The Session header is added only after an authentication that returned a session.
			if (authResult != null && authResult.getSession() != null) {
				header.put("Session", authResult.getSession());
			}
			p.setHeaderParams(header);
			// appId goes into the body as given; null becomes "appid=".
			p.setBodyParams("appid=" + (appId == null ? "" : appId));
			return ConnectFactory.getConnect("httpclient").connServer(p);
		} catch (IOException e) {
			throw new PNXClientException("A00501", e);
		}
	}

	/**
	 * 在本机 localHost:localPort 起到所选应用的TCP转发
	 * 
	 * @return 本地代理地址 host:port(页面经它访问, 关闭代理时用)
	 */
	public String createAppProxyService(String localHost, int localPort) throws PNXClientException {
		if (selectedAppInfo == null || selectedAppInfo.getUrl() == null) {
			// A00602 means no app is selected or the app has no url, for example before
			// authGWServer has run.
			throw new PNXClientException("A00602");
		}
		try {
			String host;
			int port = selectedAppInfo.getPort();
			if (selectedAppInfo.getUrl().contains("://")) {
				URL u = new URL(selectedAppInfo.getUrl());
				host = u.getHost();
				if (port <= 0) {
					port = u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
				}
			} else {
				host = selectedAppInfo.getUrl();
			}
			LocalProxy proxy = new LocalProxy(localHost, localPort, host, port);
			proxy.start();
			// getLocalPort gives the port actually bound, so localPort 0 lets the system choose
			// one and the returned address reports it.
			String address = localHost + ":" + proxy.server.getLocalPort();
			synchronized (proxies) {
				LocalProxy old = proxies.put(address, proxy);
				// One proxy per address: an earlier proxy under the same key is closed.
				if (old != null) {
					old.close();
				}
			}
			return address;
		} catch (IOException e) {
			// Bind failures and malformed urls, both IOExceptions, become A00603.
			throw new PNXClientException("A00603", e);
		}
	}

	/**
	 * @return 0 已关闭, -1 没有该代理
	 */
	public int closeAppProxyService(String address) {
		LocalProxy p;
		synchronized (proxies) {
			p = proxies.remove(address);
		}
		// Returns -1 for an unknown address. Otherwise only the listening socket closes, and
		// connections already being piped continue until one side ends.
		if (p == null) {
			return -1;
		}
		p.close();
		return 0;
	}

	/**
	 * Binds in the constructor, so bind errors reach createAppProxyService before the thread
	 * starts; as a daemon it does not keep the VM running.
	 */
	private static class LocalProxy extends Thread {

		private final ServerSocket server;

		private final String host;

		private final int port;

		LocalProxy(String localHost, int localPort, String host, int port) throws IOException {
			this.server = new ServerSocket();
			this.server.bind(new InetSocketAddress(localHost, localPort));
			this.host = host;
			this.port = port;
			setDaemon(true);
		}

		public void run() {
			while (!server.isClosed()) {
				try {
					final Socket client = server.accept();
					// Each accepted client gets its own remote socket and two pipe threads, one
					// per direction. The remote connect runs on this thread, so further accepts
					// wait until it finishes.
					final Socket remote = new Socket(host, port);
					pipe(client, remote);
					pipe(remote, client);
				} catch (IOException e) {
					// After close, accept throws, and that exception is not logged.
					if (!server.isClosed()) {
						Log.e("LocalProxy", e.toString());
					}
				}
			}
		}

		/**
		 * Copies until end of stream, then closes both sockets, which makes the opposite pipe's
		 * read fail and ends the pair.
		 */
		private static void pipe(final Socket from, final Socket to) {
			Thread t = new Thread() {
				public void run() {
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) >= 0) {
							out.write(buf, 0, n);
							out.flush();
						}
					} catch (IOException e) {
						// connection closed
					} finally {
						try {
							from.close();
							to.close();
						} catch (IOException e) {
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}

		void close() {
			try {
				// Closing the server socket makes the blocked accept throw, which ends run.
				server.close();
			} catch (IOException e) {
			}
		}
	}
}

/*
 * Sends one HTTP(S) request described by a ConnectParam and returns the response body. getConnect
 * is the factory: the only accepted type is "httpclient", which yields an HttpConnect. HttpConnect
 * opens a new HttpURLConnection for each call, applies the timeout, method and headers, writes a
 * form body for POST, and turns any status other than 200 into an IOException.
 */
package cn.com.talvevo.pnxclient.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 与网关/RA通讯的连接. "httpclient": HTTP(S) 请求, 返回应答体.
 */
public class ConnectFactory {

	public interface Connect {
		/** 发送请求, 返回应答体; HTTP错误状态抛 IOException */
		byte[] connServer(ConnectParam param) throws IOException;
	}

	public static Connect getConnect(String type) {
		// Any other type, including null, fails here instead of returning null.
		if (!"httpclient".equals(type)) {
			throw new IllegalArgumentException("unknown connect type " + type);
		}
		return new HttpConnect();
	}

	static class HttpConnect implements Connect {

		public byte[] connServer(ConnectParam param) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(param.getUrl()).openConnection();
			try {
				conn.setConnectTimeout(param.getTimeout());
				conn.setReadTimeout(param.getTimeout());
				boolean post = param.getMethod() == ConnectParam.METHOD_POST;
				conn.setRequestMethod(post ? "POST" : "GET");
				if (param.getServiceType() != null && param.getServiceType().length() > 0) {
					// Header map entries are applied after Service-Type, so a map entry with that
					// name replaces it.
					conn.setRequestProperty("Service-Type", param.getServiceType());
				}
				if (param.getHeaderParams() != null) {
					for (Map.Entry<String, String> e : param.getHeaderParams().entrySet()) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
				if (post) {
					conn.setDoOutput(true);
					// Set after the header map, so for POST this Content-Type wins over one given
					// in headerParams; a null body is sent as zero bytes.
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					byte[] body = param.getBodyParams() == null ? new byte[0] : param.getBodyParams().getBytes("UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " from " + param.getUrl());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				in.close();
				return bos.toByteArray();
			} finally {
				// Disconnect runs on success, on HTTP errors and on I/O failures alike.
				conn.disconnect();
			}
		}
	}
}

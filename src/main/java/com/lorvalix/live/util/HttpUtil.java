/*
 * Sends blocking HTTP requests through HttpURLConnection: a URL-encoded form POST, a multipart
 * POST carrying text fields and files, and a GET, each returning the body decoded as UTF-8 on
 * status 200 and null on any other status. Each has an async overload that runs the blocking call
 * on a shared two-thread pool and reports to an HttpListener, converting a null result into an
 * IOException for onError. Listener callbacks therefore run on a pool thread, not the caller's.
 */
package com.lorvalix.live.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {

    /**
     * Used as both connect and read timeout by every request method.
     */
    private final static Integer TIME_OUT = 10000; //请求超时时间10s

    /**
     * The closing line at the end of multiPost spells out this boundary text literally instead of
     * using the constant, so the two must change together.
     */
    private static final String BOUNDARY = "---------------------------123821742118716"; // 边界标识

    private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);

    /**
     * Called on a pool thread; onError receives IOExceptions, including the one created for a
     * non-200 status.
     */
    public interface HttpListener {

        void onSuccess(String response);

        void onError(Exception e);

    }

    public static void post(final String strUrl, final Map<String, String> httpHeader, final Map<String, String> httpParams, final HttpListener httpListener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = post(strUrl, httpHeader, httpParams);
                    // Null means a non-200 status; wrapping it as an IOException sends it down the
                    // same onError path as network failures.
                    if (response == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    // The listener is optional: with null the request still runs and its result is
                    // dropped.
                    if (httpListener != null) {
                        httpListener.onSuccess(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (httpListener != null) {
                        httpListener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Builds the body as key=value pairs joined by '&', URL-encoding only the values in UTF-8, so
     * {a: "x y", b: "1"} gives a=x+y&b=1 (order follows the map). Connection failures propagate as
     * IOException.
     */
    public static String post(String strUrl, Map<String, String> httpHeader, Map<String, String> httpParams) throws IOException {
        HttpURLConnection httpUrlConnection = null;

        try {
            URL url = new URL(strUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setConnectTimeout(TIME_OUT);
            httpUrlConnection.setReadTimeout(TIME_OUT);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setUseCaches(false);
            setHeaders(httpUrlConnection, httpHeader);
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuffer sb = null;
            // With no params sb stays null, Content-Length is sent as 0 and the output stream is
            // never opened.
            if (httpParams != null && !httpParams.isEmpty()) {
                boolean isFrist = true;
                Iterator<Map.Entry<String, String>> it = httpParams.entrySet().iterator();
                sb = new StringBuffer();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    if (isFrist) {
                        isFrist = false;
                    } else {
                        sb.append("&");
                    }
                    // Keys go in unencoded, so they must already be form-safe; values must be
                    // non-null for URLEncoder.
                    sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
            int length = 0;
            if (sb != null) {
                length = sb.length();
            }
            // The character count equals the bytes written below only while the body is ASCII;
            // encoded values always are, so keys must be too.
            httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(length));
            if (sb != null) {
                DataOutputStream outStream = new DataOutputStream(httpUrlConnection.getOutputStream());
                outStream.write(sb.toString().getBytes());
                outStream.flush();
                outStream.close();
            }
            // Blocks until the status arrives; any code other than 200, even another 2xx such as
            // 201, falls through to return null.
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getResponse(httpUrlConnection);
            }
        } finally {
            // Runs on every path, after getResponse has already copied the whole body into memory.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return null;
    }

    /**
     * Same threading and error mapping as the async post; files are opened on the pool thread, so
     * a missing file reaches onError.
     */
    public static void multiPost(final String strUrl, final Map<String, String> httpHeader, final Map<String, Object> httpParams, final HttpListener httpListener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = multiPost(strUrl, httpHeader, httpParams);
                    if (response == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (httpListener != null) {
                        httpListener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Writes every non-null, non-File value as a text part using its toString form, then each File
     * as an octet-stream part named after the file, then the closing boundary; null values are
     * skipped. Returns the body on 200, null otherwise.
     */
    public static String multiPost(String strUrl, Map<String, String> httpHeader, Map<String, Object> httpParams) throws IOException {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(strUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setConnectTimeout(TIME_OUT);
            httpUrlConnection.setReadTimeout(TIME_OUT);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setUseCaches(false);
            setHeaders(httpUrlConnection, httpHeader);
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Opened unconditionally, so a body is always sent; with no params it holds only the
            // closing boundary.
            OutputStream outputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
            // 普通表单数据
            if (httpParams != null && !httpParams.isEmpty()) {
                Iterator<Map.Entry<String, Object>> iter = httpParams.entrySet().iterator();
                StringBuffer strBuf = new StringBuffer();
                Map.Entry<String, Object> entry1;
                while (iter.hasNext()) {
                    entry1 = iter.next();
                    if (entry1.getValue() != null && (entry1.getValue() instanceof File) == false) {
                        // Each part opens with CRLF before its delimiter, so the body starts with
                        // an empty line that multipart parsers treat as preamble.
                        strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                        strBuf.append("Content-Disposition: form-data; name=\"" + entry1.getKey() + "\"" + "\r\n\r\n");
                        strBuf.append(entry1.getValue());
                    }
                }
                // All text parts are written in one go before any file, so text fields always
                // precede files regardless of map order.
                outputStream.write(strBuf.toString().getBytes());
                // 文件数据
                iter = httpParams.entrySet().iterator();
                while (iter.hasNext()) {
                    entry1 = iter.next();
                    if (entry1.getValue() != null && entry1.getValue() instanceof File) {
                        File file = (File) entry1.getValue();
                        strBuf = new StringBuffer();
                        strBuf.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
                        strBuf.append("Content-Disposition: form-data; name=\"" + entry1.getKey() + "\"; filename=\"" + file.getName() + "\"").append("\r\n");
                        strBuf.append("Content-Type:application/octet-stream\r\n\r\n");
                        outputStream.write(strBuf.toString().getBytes());
                        // Copies the file in 1 KB chunks rather than loading it whole; a missing
                        // file throws FileNotFoundException, which is an IOException.
                        DataInputStream in = new DataInputStream(new FileInputStream(file));
                        int bytes = 0;
                        byte[] bufferOut = new byte[1024];
                        while ((bytes = in.read(bufferOut)) != -1) {
                            outputStream.write(bufferOut, 0, bytes);
                        }
                        in.close();
                    }
                }
            }
            // Ends the last part and the body; written even when there were no parts.
            byte[] endData = ("\r\n-----------------------------" + "123821742118716--\r\n").getBytes();
            outputStream.write(endData);
            outputStream.flush();
            outputStream.close();
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getResponse(httpUrlConnection);
            }
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }

        return null;
    }

    public static void get(final String strUrl, final Map<String, String> httpHeader, final HttpListener httpListener) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = get(strUrl, httpHeader);
                    if (response == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (httpListener != null) {
                        httpListener.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Sends no body; timeouts and header handling match post.
     */
    public static String get(String strUrl, Map<String, String> httpHeader) throws IOException {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(strUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setConnectTimeout(TIME_OUT);
            httpUrlConnection.setReadTimeout(TIME_OUT);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("GET");
            setHeaders(httpUrlConnection, httpHeader);
            int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getResponse(httpUrlConnection);
            }
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * A null or empty map adds nothing; setRequestProperty replaces earlier values for a key, so a
     * Content-Type set after this call overrides any caller-supplied one.
     */
    private static void setHeaders(HttpURLConnection httpUrlConnection, Map<String, String> httpHeader) {
        if (httpHeader != null && !httpHeader.isEmpty()) {
            for (Map.Entry<String, String> entry : httpHeader.entrySet()) {
                httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Collects the whole stream in 1 KB chunks and decodes once at the end, so multi-byte
     * characters split across chunks decode correctly; any charset the response declares is
     * ignored and UTF-8 assumed.
     */
    private static String getResponse(HttpURLConnection httpUrlConnection) throws IOException {
        InputStream inputStream = httpUrlConnection.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        inputStream.close();
        baos.close();
        byte[] data = baos.toByteArray();
        return new String(data, "UTF-8");
    }

}

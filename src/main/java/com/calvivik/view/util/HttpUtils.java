/*
 * Blocking HTTP helpers built on HttpURLConnection, each paired with an async wrapper that runs it
 * on a shared two-thread pool and reports to an HttpListener. post sends form-urlencoded
 * parameters, multiPost sends multipart/form-data with text fields first and files after, and get
 * sends no body. All three apply caller headers through setHeaders, use 10-second timeouts, return
 * the UTF-8 decoded body only for status 200 and null otherwise, and disconnect in finally. The
 * wrappers turn null into an IOException, so a listener hears either onSuccess or onError, on a
 * pool thread.
 */
package com.calvivik.view.util;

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

public class HttpUtils {
    /**
     * Separates multipart parts; each part starts with "--" plus this value, and the body ends
     * with this value followed by "--".
     */
    private final static String BOUNDARY = "---------------------------123821742118716";//数据分隔线
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private final static Integer TIME_OUT = 10000;

   /**
    * Shared by all async methods: at most two requests run at once, and further ones wait in the
    * queue.
    */
   private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);

   /*
   *
   * post方法调用，分装成线程去请求
   *
   *  */

    public static void post(String strUrl, Map<String,String> httpHeader,Map<String,String> httpParams, HttpListener httpListener){
        // Listener calls happen on this pool thread, so any UI work has to be moved to the main
        // thread by the caller.
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // This is null for any non-200 status, which then goes to onError.
                    String result = post( strUrl, httpHeader, httpParams);
                    if (result == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(result);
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

    /*
     *
     *url:地址
     *httpHeader: 请求头部参数 注意不需要ContentType:form/urlencoded 该方法自动加上了该值
     *httpParams: 请求参数
     * */
    public static String post(String url, Map<String,String> httpHeader,Map<String,String> httpParams) throws IOException {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 设置允许输出
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // Caller headers go first so that the fixed Content-Type set next replaces any
            // Content-Type the caller passed.
            setHeaders(conn, httpHeader);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuffer sb = null;

            boolean flag = true;
            int length = 0;
            // With no parameters, Content-Length is 0 and no output stream is opened.
            if(httpParams == null || httpParams.isEmpty()) {
                length = 0;
            } else {
                //使用StringBuffer对象来动态添加参数
                Iterator<Map.Entry<String, String>> it = httpParams.entrySet().iterator();
                sb = new StringBuffer();
                while (it.hasNext()) {

                    Map.Entry<String, String> map = it.next();
                    if (flag) {
                        flag = false;
                    } else {
                        // Pairs are joined with "&" in the map's iteration order.
                        sb.append("&");
                    }
                    sb.append(map.getKey());
                    sb.append("=");
                    String value = map.getValue();
                    //对这些参数进行URLEncoder
                    value = URLEncoder.encode(value, "UTF-8");
                    sb.append(value);
                }

                // Content-Length is the char count, which matches the bytes written only while
                // keys are ASCII; encoded values are always ASCII.
                length = sb.length();
            }
            conn.setRequestProperty("Content-Length", String.valueOf(length));//注意内容的长度
            if(sb != null) {
                //使用DataOutPutStream
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                //将要上传的内容写入流中
                out.write(sb.toString().getBytes());
                //刷新、关闭
                out.flush();
                out.close();
            }

            //获取连接状态
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                String response = getResponse(conn);
                return response;
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /*
     *
     *url:地址
     *httpHeader: 请求头部参数 注意不需要ContentType 该方法自动加上了multipart/form-data
     *httpParams: 请求参数
     * */
    public static void multiPost(String strUrl, Map<String,String> httpHeader,Map<String,Object> httpParams, HttpListener httpListener){
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    String result = multiPost( strUrl, httpHeader, httpParams);
                    if (result == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(result);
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
     * Writes the multipart body in two passes over httpParams: first each non-null non-File value
     * as a text part, then each File as a file part streamed from disk.
     */
    public static String multiPost(String url, Map<String,String> httpHeader,Map<String,Object> httpParams) throws IOException {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            setHeaders(conn, httpHeader);
            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // The output stream is opened even without parameters, so an empty map still sends a
            // body holding only the closing boundary.
            OutputStream outStream = new DataOutputStream(conn.getOutputStream());

            if(!(httpParams == null || httpParams.isEmpty())) {

                Iterator<Map.Entry<String, Object>> it = httpParams.entrySet().iterator();

                StringBuffer sb = new StringBuffer();
                while (it.hasNext()) {

                    Map.Entry<String, Object> map = it.next();
                    if(map.getValue() == null || (map.getValue() instanceof File)) continue;
                    // Each part is CRLF, "--" and the boundary, CRLF, the disposition header, a
                    // blank line, then the content; the CRLF before the next boundary ends the
                    // previous part's content.
                    sb.append("\r\n");
                    sb.append("--").append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + map.getKey() +"\"\r\n\r\n");
                    // Appending an Object writes its toString(), so numbers and other non-String
                    // values are sent as text.
                    sb.append(map.getValue());
                }

                // All text parts are buffered and written in one go before any file part.
                byte[] end_data = sb.toString().getBytes();
                outStream.write(end_data);

                for(Map.Entry<String, Object> map : httpParams.entrySet()){

                    if(map.getValue() == null || !(map.getValue() instanceof File)) continue;
                    File tmpFile = (File)map.getValue();
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append("\r\n");
                    sb1.append("--").append(BOUNDARY);
                    sb1.append("\r\n");
                    sb1.append("Content-Disposition: form-data; name=\""+map.getKey()+"\"; filename=\"" + tmpFile.getName() + "\"\r\n");
                    // Each file is sent as application/octet-stream, with the filename taken from
                    // File.getName() rather than from the map key.
                    sb1.append("Content-Type:application/octet-stream\r\n\r\n");

                    outStream.write(sb1.toString().getBytes());

                    // Copies the file in 1 KB chunks; the last read may be shorter, so only the
                    // bytes actually read are written.
                    DataInputStream in = new DataInputStream(new FileInputStream(tmpFile));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        outStream.write(bufferOut, 0, bytes);
                    }
                    in.close();
                }
            }

            // The final boundary carries a trailing "--", which marks the end of the multipart
            // body.
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
            outStream.write(end_data);

            //刷新、关闭
            outStream.flush();
            outStream.close();

            //获取连接状态
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                String response = getResponse(conn);
                return response;
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void get(String strUrl, Map<String,String> httpHeader,  HttpListener httpListener){
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    String result = get( strUrl, httpHeader);
                    if (result == null) {
                        throw new IOException("Request failed with non-OK response code");
                    }
                    if (httpListener != null) {
                        httpListener.onSuccess(result);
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
     * Sends a GET without a body; the request goes out when getResponseCode is first called.
     */
    public static String get(String url, Map<String,String> httpHeader) throws IOException {
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            setHeaders(conn, httpHeader);
            //获取连接状态
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = getResponse(conn);
                return response;
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies each header with setRequestProperty, which replaces any earlier value for the same
     * key; a null or empty map adds nothing.
     */
    private static void setHeaders(HttpURLConnection conn,  Map<String,String> header) {
        if (header != null && !header.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = header.entrySet().iterator();
            if (it != null) {
                while(it.hasNext()) {
                    Map.Entry<String, String> m = it.next();
                    conn.setRequestProperty(m.getKey(), m.getValue());
                }
            }
        }
    }

    /*************************************************************
    * function:回应消息解析
    * @param connection HttpURLConnection
    * @return 回应字符串
    **************************************************************/
    private static String getResponse(HttpURLConnection connection) throws IOException {
        // Reads the whole stream into memory in 1 KB chunks and decodes it as UTF-8, whatever
        // charset the server declares.
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];

        int count = -1;
        while((count = inputStream.read(data, 0 , 1024)) != -1) {
            bos.write(data, 0 , count);
        }
        inputStream.close();
        bos.close();

       byte[] result = bos.toByteArray();
        return new String(result, "UTF-8");
    }

    /**
     * onSuccess receives the body of a 200 response, and onError receives the IOException for a
     * failed request or a non-200 status; both run on a pool thread.
     */
    public interface HttpListener {
        public void onSuccess(String result);
        public void onError(Exception e);
    }
}

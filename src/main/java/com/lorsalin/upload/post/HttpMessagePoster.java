/*
 * Sends message maps to the server as one form-encoded HTTP POST per call. A real-time call sends
 * its single map as a JSON object to the insert path. A batch call sends the serialized list to
 * the batch path. The JSON text is compressed, then encrypted, and sent as the data field along
 * with platform and appKey fields. Success requires HTTP 200 and a JSON reply whose code is 1, and
 * the result goes to the callback on the calling thread.
 */
package com.lorsalin.upload.post;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorsalin.upload.UploadOption;
import com.lorsalin.upload.utils.AESHttpUtil;
import com.lorsalin.upload.utils.IntegrationUtil;
import com.lorsalin.upload.utils.LogUtil;
import com.zuche.framework.netty.util.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The type Http message poster. 基于http上报
 */
public class HttpMessagePoster extends BaseMessagePoster {

    private static final String TAG = "HttpMessagePoster";

    private static final String PLATFORM_KEY = "platform";
    private static final String PLATFORM_VALUE = "2";// 平台标识,android:2

    private static final String APP_KEY = "appKey";

    private int connectTimeOut = 30 * 1000;
    private static final String HTTP_INSERT_PATH = "/luckyhmonitor/track/insert";
    private static final String HTTP_PATCH_INESERT_PATH = "/luckyhmonitor/track/batchinsert";

    private static final String POST_SUCCESS_CODE_KEY = "code";
    private static final int POST_SUCCESS_CODE_VALUE = 1;

    private static final int HTTP_RESPONSE_OK = 200;

    public HttpMessagePoster() {

    }

    @Override
    protected void postMsgList(List<Map<String, String>> dataList, boolean isRealTimeMsg, IPostCallback callback) {

        // Logs the batch size, or notes that the batch is empty.
        LogUtil.i(TAG, "posting data: " + (dataList.size() > 0 ? "数据量:" + dataList.size() : "空数据"));
        // An empty batch counts as a failure, so with an empty store the base loop polls again
        // every upload interval.
        if(dataList.size() <= 0){
            callback.complete(false);
            return;
        }
        // The real-time path posts only the first map. Batches go through msgListToJson, which
        // subclasses may override.
        String msg = isRealTimeMsg ? JSON.toJSONString(dataList.get(0)) : msgListToJson(dataList);

        boolean postSuc = false;

        try {
            // The URL is the host, then ":" plus the port when one is set, then the path. For host
            // H, port P and a real-time call, this gives H + ":" + P + HTTP_INSERT_PATH. With an
            // empty port it gives H + HTTP_INSERT_PATH.
            String port = TextUtils.isEmpty(UploadOption.getInstance().getPort()) ? "" : ":" + UploadOption.getInstance().getPort();
            String urlStr = UploadOption.getInstance().getHost() + port + (isRealTimeMsg ? HTTP_INSERT_PATH : HTTP_PATCH_INESERT_PATH);
            URL url = new URL(urlStr);
            LogUtil.d(TAG, "url:" + urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set here.
            conn.setConnectTimeout(connectTimeOut);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);

            OutputStream out = conn.getOutputStream();
            // Compression comes before encryption, so the server has to decrypt and then
            // decompress.
            String zip=ZipUtil.compress(msg);
            String encData=AESHttpUtil.getInstance().encrypt(zip);

            out.write(
                    new StringBuffer().append("data").append("=").append(encData)
                            .append("&")
                            .append(PLATFORM_KEY).append("=").append(PLATFORM_VALUE)
                            .append("&").append(APP_KEY).append("=").append(UploadOption.getInstance().getAppKey())
                            .toString().getBytes());

            int responseCode = conn.getResponseCode();
            LogUtil.d(TAG, "http response, "+responseCode);
            // Any status other than 200 leaves postSuc false, and the response body is not read.
            if (responseCode == HTTP_RESPONSE_OK) {
                String responseStr = streamToString(conn.getInputStream());
                Map result = (Map) JSON.parse(responseStr);
                LogUtil.d(TAG, "response msg: "+responseStr);
                // The code must be the number 1, which fastjson parses as an Integer. A reply of
                // {"code":1} succeeds, while {"code":"1"} or a missing code fails.
                postSuc = result != null && Integer.valueOf(POST_SUCCESS_CODE_VALUE).equals(result.get(POST_SUCCESS_CODE_KEY));
            }
        } catch (MalformedURLException e) {
            postSuc = false;
            e.printStackTrace();
        } catch (IOException e) {
            postSuc = false;
            e.printStackTrace();
        } catch (JSONException e) {
            postSuc = false;
            e.printStackTrace();
        }

        // Reached after any of the caught exceptions too, which then report false.
        callback.complete(postSuc);
    }

    protected String msgListToJson(List<Map<String, String>> dataList){
        return IntegrationUtil.intergate(dataList);
    }

    /**
     * stream to string
     * @param in InputStream
     * @return String
     */
    public String streamToString(InputStream in) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            in.close();
            byte[] data = outStream.toByteArray();
            String result = new String(data);
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            return null;
        }
    }
}

// Stand-in for the face kit's internal core library (internal.core.*), which no registry serves.
// Small HTTP client of the kit: a GET or a form POST on a worker thread, the JSON reply handed to
// the callback on the main thread (onNetworkError when the server can't be reached or answers
// no JSON).
package internal.core.network.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequester {

    public interface RequestCallback {
        void onResponse(JSONObject response);

        void onNetworkError();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void get(String url, RequestCallback callback) {
        request("GET", url, null, callback);
    }

    public static void post(String url, Map<String, String> form, RequestCallback callback) {
        request("POST", url, form, callback);
    }

    private static void request(final String method, final String url, final Map<String, String> form,
                                final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    if (form != null) {
                        StringBuilder body = new StringBuilder();
                        for (Map.Entry<String, String> e : form.entrySet()) {
                            if (body.length() > 0) {
                                body.append('&');
                            }
                            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                        }
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                    }
                    InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) > 0) {
                            buffer.write(b, 0, n);
                        }
                        in.close();
                    }
                    conn.disconnect();
                    json = new JSONObject(buffer.toString("UTF-8"));
                } catch (Exception e) {
                    json = null;
                }
                final JSONObject reply = json;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (reply == null) {
                            callback.onNetworkError();
                        } else {
                            callback.onResponse(reply);
                        }
                    }
                });
            }
        }).start();
    }
}

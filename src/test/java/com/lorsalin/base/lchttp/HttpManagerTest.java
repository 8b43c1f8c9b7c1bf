package com.lorsalin.base.lchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.lorsalin.base.lchttp.exception.ApiException;
import com.lorsalin.base.lchttp.listener.HttpOnNextListener;
import com.lorsalin.base.lchttp.model.BaseApiRequest;
import com.lorsalin.base.lchttp.model.BaseResponse;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.lorsalin.lib.update.http.UpdateApiStore;
import com.lorsalin.lib.update.http.api.UpdateResponse;

import emserver.EMobileServer;

import io.reactivex.Observable;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * One request through HttpManager (Retrofit, DecodeConverterFactory, RxJava, the request's apply) against
 * the server stand-in; the answer reaches the listener on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * The same Base64 value goes to the server through a system property and to the client through
     * setSignKey, so the two sides share one key.
     */
    private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    private EMobileServer server;

    /** The old update check, sent to an absolute url so the manager's base url does not matter. */
    static class CheckRequest extends BaseApiRequest<UpdateResponse> {
        public Integer version;
        public String empId;
        /**
         * Transient and listed in the skip list passed to setNoInRequestFields, since the url is
         * the call's target rather than a parameter.
         */
        private transient String url;

        CheckRequest(HttpOnNextListener listener, String url, int version) {
            super(listener, RuntimeEnvironment.getApplication());
            this.url = url;
            this.version = version;
            this.empId = "alice";
            java.util.ArrayList<String> skip = new java.util.ArrayList<>();
            skip.add("url");
            setNoInRequestFields(skip);
        }

        @Override
        public Observable getObservable(Retrofit retrofit) {
            return retrofit.create(UpdateApiStore.class).checkVersion(url, getRequsetParams());
        }

        @Override
        public String getUid() {
            return "";
        }

        @Override
        public void onError(Throwable e) {
        }

        /**
         * Any code other than 1 is thrown as an ApiException with the reply's code, message and
         * business code, which reaches Result.onError.
         */
        @Override
        public UpdateResponse apply(BaseResponse<UpdateResponse> response) {
            if (response.getCode() != 1) {
                throw new ApiException(response.getCode(), response.getMsg(), response.getBusiCode());
            }
            return response.getContent();
        }
    }

    static class Result extends HttpOnNextListener<UpdateResponse> {
        volatile UpdateResponse data;
        volatile Throwable error;

        @Override
        public void onNext(UpdateResponse data) {
            this.data = data;
        }

        @Override
        public void onError(Throwable e) {
            this.error = e;
        }

        /**
         * Either callback ends the wait in send.
         */
        boolean done() {
            return data != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("emserver.agwSecret", KEY);
        server = new EMobileServer(0, new File("stubs/emserver/store.json")).start();
        HttpManager manager = HttpManager.getInstance();
        // The singleton outlives a test, so only the first test sets the base url, and later tests
        // keep its port; requests carry absolute urls, so this does not matter.
        if (manager.getBaseUrl() == null) {
            manager.setBaseUrl("http://127.0.0.1:" + server.port() + "/");
        }
        manager.setCid("610100");
        manager.setAppVersion("842");
        manager.setRetryTime(0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("emserver.agwSecret");
        // Resets the key so the next test starts without one.
        HttpAesCrypto.setSignKey(null);
    }

    private Result send(int version) throws InterruptedException {
        Result result = new Result();
        HttpManager.getInstance().doHttpDeal(new CheckRequest(result,
                "http://127.0.0.1:" + server.port() + "/resource/s/sys/oaStart", version));
        // Delivery is posted to the main looper, which Robolectric runs only when idled; 500
        // rounds of 10 ms wait about 5 s, and an unfinished result is returned for the assertions
        // to fail.
        for (int i = 0; i < 500 && !result.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void answerIsDecryptedAndDelivered() throws Exception {
        HttpAesCrypto.setSignKey(KEY);
        Result result = send(841);
        assertNull(result.error);
        assertNotNull(result.data);
        assertTrue(result.data.version.upgrade);
        // Version 841 is sent, so the stored 842 counts as an upgrade.
        assertEquals(842, result.data.version.newver);
    }

    @Test
    public void refusedRequestEndsInApiException() throws Exception {
        HttpAesCrypto.setSignKey(Base64.encodeToString("fedcba9876543210".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        Result result = send(841);
        assertNull(result.data);
        assertTrue(result.error instanceof ApiException);
        assertEquals(-1, ((ApiException) result.error).getCode());
    }
}

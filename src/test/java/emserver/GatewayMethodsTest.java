package emserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsalin.base.lchttp.HttpManager;
import com.lorsalin.base.lchttp.converter.DecodeConverterFactory;
import com.lorsalin.base.lchttp.model.BaseResponse;
import com.lorsalin.base.lchttp.util.HttpAesCrypto;
import com.google.gson.JsonObject;
import com.lorsalin.lib.downloader.ProgressBean;
import com.lorsalin.lib.downloader.SingleDownloader;
import com.lorsalin.lib.update.FileMd5Util;
import com.lorsalin.lib.update.http.api.UpdateResponse;
import com.lorsalin.lib.update.http.api.UpdateResponse4AMS;
import com.lorsalin.lib.update.model.UpdateRequestBean;
import com.lorsalin.lib.update.model.UpdateRequestBean4AMS;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old update check (oaStart) as the app builds it (UpdateRequestBean: q + sign) against the gateway
 * pages of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayMethodsTest {

    private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    private EMobileServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("emserver.agwSecret", KEY);
        server = new EMobileServer(0, new File("stubs/emserver/store.json")).start();
        HttpManager.getInstance().setCid("YOUR_APP_ID");
        HttpManager.getInstance().setAppVersion("842");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("emserver.agwSecret");
        System.clearProperty("emserver.packageDir");
        HttpAesCrypto.setSignKey(null);
    }

    private String post(String path, Map<String, String> params) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(body.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private BaseResponse<UpdateResponse> check(int version) throws Exception {
        String raw = post("/resource/s/sys/oaStart", new UpdateRequestBean(version, "alice").getRequsetParams());
        return JSON.parseObject(DecodeConverterFactory.decode(raw),
                new TypeReference<BaseResponse<UpdateResponse>>() {}.getType());
    }

    @Test
    public void olderVersionIsOfferedTheRelease() throws Exception {
        HttpAesCrypto.setSignKey(KEY);
        BaseResponse<UpdateResponse> response = check(841);
        assertEquals(1, response.getCode());
        assertTrue(response.getContent().version.upgrade);
        assertEquals(842, response.getContent().version.newver);
    }

    @Test
    public void currentVersionIsNotOfferedAnUpdate() throws Exception {
        HttpAesCrypto.setSignKey(KEY);
        BaseResponse<UpdateResponse> response = check(842);
        assertEquals(1, response.getCode());
        assertFalse(response.getContent().version.upgrade);
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        HttpAesCrypto.setSignKey(Base64.encodeToString("fedcba9876543210".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        BaseResponse<UpdateResponse> response = check(841);
        assertEquals(-1, response.getCode());
        assertEquals(null, response.getContent());
    }

    @Test
    public void amsReleaseIsDownloadedAndMatchesItsMd5() throws Exception {
        File packages = Files.createTempDirectory("packages").toFile();
        byte[] apk = new byte[100 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        Files.write(new File(packages, "lk_oa8.4.3.apk").toPath(), apk);
        System.setProperty("emserver.packageDir", packages.getPath());
        JsonObject release = server.store.getAsJsonObject("gateway").getAsJsonObject("release");
        release.addProperty("versionName", "8.4.3");
        release.addProperty("downloadUrl", "/resource/ams/package/lk_oa8.4.3.apk");

        HttpAesCrypto.setSignKey(KEY);
        UpdateRequestBean4AMS request = new UpdateRequestBean4AMS("luckyoaandroid", "8.4.2", 0.0, 0.0,
                "com.calvivik.view", "device-1", "alice", null);
        String raw = post("/resource/ams/version/client", request.getRequsetParams());
        BaseResponse<UpdateResponse4AMS> response = JSON.parseObject(DecodeConverterFactory.decode(raw),
                new TypeReference<BaseResponse<UpdateResponse4AMS>>() {}.getType());
        assertEquals(1, response.getCode());
        UpdateResponse4AMS info = response.getContent();
        assertTrue(info.upgrade);
        assertEquals("8.4.3", info.latestVersion);
        assertEquals("http://127.0.0.1:" + server.port() + "/resource/ams/package/lk_oa8.4.3.apk", info.downloadUrl);

        File downloads = Files.createTempDirectory("downloads").toFile();
        List<ProgressBean> progress = new SingleDownloader(new OkHttpClient(), info.downloadUrl,
                downloads.getPath(), "lk_oa8.4.3.apk").start().toList().blockingGet();
        assertEquals(apk.length, progress.get(progress.size() - 1).getCurrentPosition());
        File file = new File(downloads, "lk_oa8.4.3.apk");
        assertTrue(file.isFile());
        assertFalse(new File(downloads, "lk_oa8.4.3.apk.tmp").exists());
        assertTrue(info.md5.equalsIgnoreCase(FileMd5Util.getMd5ByFile(file)));
    }
}

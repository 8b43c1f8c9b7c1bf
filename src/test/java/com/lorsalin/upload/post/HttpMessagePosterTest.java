/*
 * Runs HttpMessagePoster.postMsgList against a local EMobileServer and reads back what the server
 * recorded through GatewayMethodsAccess.tracked. setUp starts the server, empties the tracked list
 * and points the UploadOption singleton at the server's host, port and app key; tearDown stops it.
 * Each test builds event maps with event, posts them and checks two things: the callback's result,
 * and the fields the server saw, including _platform, which the poster adds itself.
 */
package com.lorsalin.upload.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lorsalin.upload.UploadOption;

import emserver.EMobileServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The track SDK's HTTP upload (gzip + AES, form data) against the stand-in's /luckyhmonitor pages.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMessagePosterTest {

    /**
     * A new server is started for each test from the same store file and stopped in tearDown.
     */
    private EMobileServer server;

    @Before
    public void setUp() throws Exception {
        // The constructor is given port 0, and the port actually in use is read back with
        // server.port() when UploadOption is set.
        server = new EMobileServer(0, new File("stubs/emserver/store.json")).start();
        // The tracked list is reached through static calls, so it is emptied here; the size and
        // index checks then count only this test's events.
        emserver.GatewayMethodsAccess.clearTracked();
        UploadOption.getInstance().setHost("http://127.0.0.1");
        UploadOption.getInstance().setPort(String.valueOf(server.port()));
        // App key 7 matches the app_key that every event map from event carries.
        UploadOption.getInstance().setAppKey(7);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> event(String code, String page) {
        Map<String, String> m = new HashMap<>();
        m.put("event_code", code);
        m.put("app_key", "7");
        m.put("current_page_code", page);
        return m;
    }

    @Test
    public void batchIsUploadedAndKeptEventByEvent() {
        List<Map<String, String>> batch = new ArrayList<>();
        batch.add(event("app_start", "Welcome"));
        batch.add(event("entry_click", "Main"));
        final AtomicBoolean ok = new AtomicBoolean();
        // ok is read as soon as postMsgList returns, so the callback must already have run by
        // then.
        new HttpMessagePoster().postMsgList(batch, false, postSuc -> ok.set(postSuc));
        assertTrue(ok.get());
        List<JsonObject> tracked = emserver.GatewayMethodsAccess.tracked();
        assertEquals(2, tracked.size());
        assertEquals("app_start", tracked.get(0).get("event_code").getAsString());
        assertEquals("7", tracked.get(1).get("app_key").getAsString());
        assertEquals("Main", tracked.get(1).get("current_page_code").getAsString());
        // _platform is not in the event map; the poster adds it to each event, here as "2".
        assertEquals("2", tracked.get(0).get("_platform").getAsString());
    }

    @Test
    public void realTimeEventGoesToInsert() {
        List<Map<String, String>> one = new ArrayList<>();
        one.add(event("web_error", "Web"));
        final AtomicBoolean ok = new AtomicBoolean();
        // The second argument true sends the list as real-time, and the server must still record
        // the single event.
        new HttpMessagePoster().postMsgList(one, true, postSuc -> ok.set(postSuc));
        assertTrue(ok.get());
        assertEquals("web_error", emserver.GatewayMethodsAccess.tracked().get(0).get("event_code").getAsString());
    }
}

/*
 * Checks two gateway crypto classes that each keep a sign key in static state: the lorsalin
 * HttpAesCrypto with HttpSignUtils and DecodeConverterFactory, and the talrivex HttpAesCrypto with
 * Decryptor. Each test sets the key with setSignKey before it encrypts, signs or decodes, and
 * tearDown clears the key in both classes. Without a key the lorsalin class gives empty strings,
 * while the talrivex class throws. With the same key both classes produce the same q text, and an
 * answer whose content is a q string is turned back into JSON before it is parsed.
 */
package com.lorsalin.base.lchttp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorsalin.base.lchttp.converter.DecodeConverterFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gateway crypto of the SDK parts: q encryption, the request signature and the decoding of answers.
 * The test key is made here; the app reads its key from the setting agw_secret.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAesCryptoTest {

    /**
     * The sign key is handed over Base64-encoded, URL-safe and without line breaks; every test
     * that needs a key sets this one, except for the key switch in signDependsOnKeyAndParameters.
     */
    private static final String KEY = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

    @After
    public void tearDown() {
        // Both classes keep the key statically, so it is cleared after every test; otherwise a
        // later test that expects no key would still find one set.
        HttpAesCrypto.setSignKey(null);
        com.talrivex.http.security.HttpAesCrypto.setSignKey(null);
    }

    @Test
    public void withoutKeyNothingIsEncryptedOrSigned() {
        HttpAesCrypto.setSignKey(null);
        // With no key, encrypt and getSign both return an empty string rather than throwing,
        // unlike the talrivex class in talrivexEncryptWithoutKeyFails.
        assertEquals("", HttpAesCrypto.encrypt("{\"a\":1}"));
        assertEquals("", HttpSignUtils.getSign("610100", "", "x", 1));
    }

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        HttpAesCrypto.setSignKey(KEY);
        String q = HttpAesCrypto.encrypt("{\"empNo\":\"alice\",\"中\":\"文\"}");
        assertTrue(q.length() > 0);
        // The pattern allows only letters, digits, '_', '-' and '=', so q can go into a URL
        // without escaping.
        assertTrue("URL-safe Base64", q.matches("[A-Za-z0-9_=-]+"));
        // The Chinese key and value must come back unchanged, which checks that both directions
        // use the same text encoding.
        assertEquals("{\"empNo\":\"alice\",\"中\":\"文\"}", HttpAesCrypto.decrypt(q));
    }

    @Test
    public void signDependsOnKeyAndParameters() {
        HttpAesCrypto.setSignKey(KEY);
        String sign = HttpSignUtils.getSign("610100", "", "abc", 1);
        // The signature for these parameters is 32 characters long.
        assertEquals(32, sign.length());
        // A null second parameter must sign the same as an empty one, so callers may pass either.
        assertEquals(sign, HttpSignUtils.getSign("610100", null, "abc", 1));
        assertNotEquals(sign, HttpSignUtils.getSign("610100", "", "abd", 1));
        HttpAesCrypto.setSignKey(Base64.encodeToString("fedcba9876543210".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        // Only the key differs from the first call, so a matching signature here would mean the
        // key had no part in it.
        assertNotEquals(sign, HttpSignUtils.getSign("610100", "", "abc", 1));
    }

    @Test
    public void encryptedContentIsDecodedBeforeParsing() {
        HttpAesCrypto.setSignKey(KEY);
        // The answer imitates the gateway: code and msg are plain, and content holds the encrypted
        // JSON as a string.
        String body = "{\"code\":1,\"msg\":\"ok\",\"content\":\"" + HttpAesCrypto.encrypt("{\"token\":\"t1\"}") + "\"}";
        // decode replaces the encrypted content string with the object it decrypts to and keeps
        // code; the plain answer below shows that content which is already an object is left as it
        // is.
        JSONObject decoded = JSON.parseObject(DecodeConverterFactory.decode(body));
        assertEquals(1, decoded.getIntValue("code"));
        assertEquals("t1", decoded.getJSONObject("content").getString("token"));
        // a plain answer passes unchanged
        assertEquals("t2", JSON.parseObject(DecodeConverterFactory.decode("{\"code\":1,\"content\":{\"token\":\"t2\"}}"))
                .getJSONObject("content").getString("token"));
    }

    @Test
    public void talrivexCryptoReadsTheSameFormat() throws Exception {
        HttpAesCrypto.setSignKey(KEY);
        com.talrivex.http.security.HttpAesCrypto.setSignKey(KEY);
        String q = com.talrivex.http.security.HttpAesCrypto.encrypt("{\"loginid\":\"bob\"}");
        // Equal output from the two classes needs encryption to be deterministic for a given key
        // and text, with no random part in q.
        assertEquals(HttpAesCrypto.encrypt("{\"loginid\":\"bob\"}"), q);
        String body = "{\"code\":1,\"msg\":\"\",\"content\":\"" + q + "\"}";
        // The talrivex decrypt takes the whole answer body and decodes its content field, while
        // Decryptor.decrypt below takes the bare q string.
        JSONObject decoded = JSON.parseObject(com.talrivex.http.security.HttpAesCrypto.decrypt(body));
        assertEquals("bob", decoded.getJSONObject("content").getString("loginid"));
        assertEquals("{\"loginid\":\"bob\"}", com.talrivex.http.security.Decryptor.decrypt(q, false));
    }

    /**
     * The talrivex class throws EncryptionAndSignException when no key is set, where the lorsalin
     * class returns an empty string.
     */
    @Test(expected = com.talrivex.http.security.EncryptionAndSignException.class)
    public void talrivexEncryptWithoutKeyFails() {
        com.talrivex.http.security.HttpAesCrypto.setSignKey(null);
        com.talrivex.http.security.HttpAesCrypto.encrypt("{}");
    }
}

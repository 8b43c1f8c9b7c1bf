/*
 * Runs with no app harness and checks helpers that read local data. EmobileSK must round-trip with
 * its key and give null otherwise, the StringUtil and JSonUtil JSON readers must give empty or
 * null results for null, non-JSON, BOM-prefixed text and JSON nulls, and StringUtil must compare
 * times, filter digits and extract an image from XML.
 */
package com.calvivik.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The local-data rules the start path rests on: the encrypted cookie / account store (EmobileSK), the
 * tolerant JSON readers and the time / media helpers of StringUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {

	@Test
	public void emobileSkRoundTripAndWrongKey() {
		String plain = "{\"name\":\"JSESSIONID\",\"value\":\"abc123\"}";
		String enc = EmobileSK.encryptEmobileSK("key-one", plain);
		assertNotNull(enc);
		// The cookie name must not appear in the encrypted text.
		assertFalse(enc.contains("JSESSIONID"));
		assertEquals(plain, EmobileSK.decryptEmobileSK("key-one", enc));
		// another key or a damaged text gives null, never garbage
		assertNull(EmobileSK.decryptEmobileSK("key-two", enc));
		assertNull(EmobileSK.decryptEmobileSK("key-one", "not base64 at all"));
		assertNull(EmobileSK.decryptEmobileSK("key-one", null));
	}

	@Test
	public void jsonReadersTolerateBadInput() throws Exception {
		assertEquals(0, StringUtil.String2Json(null).length());
		assertEquals(0, StringUtil.String2Json("<html>error</html>").length());
		// A leading byte-order mark is skipped, and the number 1 read with getString comes back as
		// "1".
		assertEquals("1", StringUtil.String2Json("\ufeff{\"a\":1}").getString("a"));
		assertEquals(0, StringUtil.string2JsonArray("oops").length());
		JSONObject o = new JSONObject("{\"a\":null,\"b\":\"x\",\"arr\":\"[1,2]\"}");
		// A JSON null and a missing key both read as "", not null or "null".
		assertEquals("", JSonUtil.getString(o, "a"));
		assertEquals("", JSonUtil.getString(o, "missing"));
		assertEquals("x", JSonUtil.getString(o, "b"));
		// "arr" is a string that holds an array; getJSONArray parses it, giving two elements.
		assertEquals(2, JSonUtil.getJSONArray(o, "arr").length());
		// "b" holds a plain string, not an object, so the result is null rather than an exception.
		assertNull(JSonUtil.getJSONObject(o, "b"));
	}

	@Test
	public void compareTimeAndMediaParsing() {
		// A 5-minute gap with limit 3 gives true, a 2-minute gap gives false, and a null first
		// time gives true.
		assertTrue(StringUtil.compareTime("2024-01-01 10:00:00", "2024-01-01 10:05:00", 3));
		assertFalse(StringUtil.compareTime("2024-01-01 10:00:00", "2024-01-01 10:02:00", 3));
		assertTrue(StringUtil.compareTime(null, "2024-01-01 10:02:00", 3));
		// Every non-digit is dropped, leaving only the eleven digits.
		assertEquals("13800138000", StringUtil.getFilterNum("tel:138-0013-8000"));
		String path = StringUtil.XmlParser("<img filename='a.jpg'>aGVsbG8=</img>");
		assertNotNull(path);
		// An eight-character Base64 body with one padding character decodes to 6 - 1 = 5 bytes,
		// and that is the size of the written file.
		assertEquals(5, new File(path).length());
		// Input without an img element gives null and no file.
		assertNull(StringUtil.XmlParser("<TextFlow>hi</TextFlow>"));
	}
}

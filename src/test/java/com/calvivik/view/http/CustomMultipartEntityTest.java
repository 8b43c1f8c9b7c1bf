/*
 * Checks that CustomMultipartEntity reports upload progress to its ProgressListener while writeTo
 * runs. The reports must rise strictly, the last one must equal the bytes actually written, and
 * that count must also match getContentLength.
 */
package com.calvivik.view.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Upload progress: every byte written is counted once, and the last report equals the body length. */
public class CustomMultipartEntityTest {

	@Test
	public void reportsEveryByteWritten() throws Exception {
		final List<Long> reports = new ArrayList<Long>();
		CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				reports.add(num);
			}
		});
		StringBuilder big = new StringBuilder();
		// 5000 copies of ten digits make a 50,000-character part, large enough that writing it
		// gives more than one progress report.
		for (int i = 0; i < 5000; i++) {
			big.append("0123456789");
		}
		entity.addPart("method", new StringBody("upload", Charset.forName("UTF-8")));
		entity.addPart("uploadFile", new StringBody(big.toString(), Charset.forName("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		assertTrue(reports.size() > 1);
		for (int i = 1; i < reports.size(); i++) {
			// Strictly rising: a repeated value would be a report with no new bytes behind it.
			assertTrue(reports.get(i) > reports.get(i - 1));
		}
		// Reports are running totals, so a final total equal to the stream size means no byte was
		// counted twice or skipped.
		assertEquals(out.size(), reports.get(reports.size() - 1).longValue());
		assertEquals(entity.getContentLength(), out.size());
	}
}

/*
 * Stand-in for the MuPDF viewer activity (com.artifex.mupdfdemo.MuPDFActivity), a native PDF
 * renderer/annotator that no registry serves. This plain stand-in renders no page: it shows the file given
 * in the "pdfPath" extra (or the intent data) plainly - its name, its size and its page count, read from the
 * file's page objects. It cannot annotate, so it never reports an edited file: it finishes with
 * RESULT_CANCELED and the caller's "edited PDF" path (result code 1111) is not taken.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFActivity extends Activity {

	/** a page object of the file's page tree ("/Type /Page", not "/Type /Pages") */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private int pageCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout info = new LinearLayout(this);
		info.setOrientation(LinearLayout.VERTICAL);
		info.setBackgroundColor(Color.WHITE);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		info.setPadding(pad, pad, pad, pad);
		setContentView(info);

		String path = getIntent().getStringExtra("pdfPath");
		if (path == null) {
			Uri data = getIntent().getData();
			path = data == null ? null : data.getPath();
		}
		setResult(RESULT_CANCELED);
		try {
			File file = new File(path == null ? "" : path);
			pageCount = countPages(file);
			line(info, file.getName(), 20);
			line(info, Formatter.formatFileSize(this, file.length()), 16);
			line(info, "Pages: " + pageCount, 16);
		} catch (IOException e) {
			line(info, "PDF: " + e.getMessage(), 16);
		}
	}

	/** Number of pages of the file, or -1 when it could not be opened */
	public int getPageCount() {
		return pageCount;
	}

	private static int countPages(File file) throws IOException {
		if (!file.isFile()) {
			throw new IOException("no file " + file.getName());
		}
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException(file.getName() + " is no PDF file");
		}
		int pages = 0;
		for (Matcher m = PAGE.matcher(text); m.find();) {
			pages++;
		}
		return pages;
	}

	private void line(LinearLayout parent, String text, int sp) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(Color.BLACK);
		parent.addView(tv);
	}
}

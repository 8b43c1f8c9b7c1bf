/*
 * Stand-in for the MuPDF viewer activity (com.artifex.mupdfdemo.MuPDFActivity), a native PDF
 * renderer/annotator that no registry serves. This plain stand-in shows the PDF read-only: it renders
 * each page of the file given in the "pdfPath" extra (or the intent data) with Android's PdfRenderer
 * into a scrolling list. It cannot annotate, so it never reports an edited file: it finishes with
 * RESULT_CANCELED and the caller's "edited PDF" path (result code 1111) is not taken.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	/** Largest page width rendered, in pixels */
	private static final int MAX_PAGE_WIDTH = 1080;

	private int pageCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		pages.setBackgroundColor(Color.LTGRAY);
		scrollView.addView(pages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scrollView);

		String path = getIntent().getStringExtra("pdfPath");
		if (path == null) {
			Uri data = getIntent().getData();
			path = data == null ? null : data.getPath();
		}
		setResult(RESULT_CANCELED);
		try {
			renderPages(path, pages);
		} catch (Exception e) {
			TextView error = new TextView(this);
			error.setText("PDF: " + e.getMessage());
			pages.addView(error);
		}
	}

	/** Number of pages rendered, or -1 when the file could not be opened */
	public int getPageCount() {
		return pageCount;
	}

	private void renderPages(String path, LinearLayout pages) throws Exception {
		if (path == null) {
			throw new IllegalArgumentException("no file");
		}
		File file = new File(path);
		ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		PdfRenderer renderer = new PdfRenderer(fd);
		try {
			pageCount = renderer.getPageCount();
			for (int i = 0; i < pageCount; i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				int width = Math.min(MAX_PAGE_WIDTH, Math.max(1, page.getWidth() * 2));
				int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();
				ImageView iv = new ImageView(this);
				iv.setAdjustViewBounds(true);
				iv.setImageBitmap(bitmap);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = 8;
				pages.addView(iv, params);
			}
		} finally {
			renderer.close();
			fd.close();
		}
	}
}

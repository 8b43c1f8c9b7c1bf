/*
 * Stand-in for com.almetix.iapppdf.ui.viewer.IAppPDFActivity, the reader activity of the almetix iAppPDF
 * SDK (a vendor engine that opens, annotates, signs and saves PDF files under a licence key; no registry
 * serves it). Only the members the app's IappPdfActivity uses are here. The stand-in has no engine and
 * cannot verify the licence key (copyRight), so initPDFView never opens the document: it shows a notice
 * in the reader frame and every document operation does nothing. The licence check stays in force.
 */
package com.almetix.iapppdf.ui.viewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;

public class IAppPDFActivity extends AbstractActionActivity {

	/** Tap on the page while adding a text annotation */
	public interface OnViewTouchAddAnnotListener {
		void onTouch(float xPos, float yPos);
	}

	/** Tap on an existing annotation */
	public interface OnViewTouchShowAnnotListener {
		void onTouchTextAnnot(Annotation annot);

		void onTouchSoundAnnot(Annotation annot);
	}

	/** The reader's page view */
	public static class DocumentView {
		private boolean scrollFinished = true;

		public boolean isScrollFinished() {
			return scrollFinished;
		}

		public void forceFinishScroll() {
			scrollFinished = true;
		}
	}

	/** Controls the open document */
	public static class DocumentController {
		private final DocumentView view = new DocumentView();

		public DocumentView getView() {
			return view;
		}
	}

	// Opening parameters, set by the subclass before initPDFView
	protected String copyRight;
	protected String userName = "";
	protected String fileName;
	protected byte[] fileData;
	protected PageViewMode pageViewMode = PageViewMode.VSCROLL;
	protected boolean loadPDFReaderCache = true;
	protected boolean isSupportEbenT7Mode;
	protected boolean isUseEbenSDK;
	protected boolean isSaveVector = true;
	protected boolean isVectorSign;

	/** 1 while a page is loading */
	protected int progressBarStatus;
	/** Non-zero while a handwriting annotation is being inserted */
	protected int insertVertorFlag;
	/** Set while the next page tap adds a text annotation */
	protected boolean isAnnotation;
	protected boolean touchEnable = true;

	private final DocumentController controller = new DocumentController();
	private FrameLayout readerFrame;
	private OnViewTouchAddAnnotListener addAnnotListener;
	private OnViewTouchShowAnnotListener showAnnotListener;
	private PDFHandWriteView t7HandwriteView;
	private boolean documentOpen;

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
	}

	/**
	 * Opens the document (fileName or fileData) in the given frame. The stand-in cannot verify the
	 * licence key, so it shows a notice instead of the document.
	 */
	public void initPDFView(FrameLayout frame) {
		readerFrame = frame;
		documentOpen = false;
		if (frame == null) {
			return;
		}
		TextView notice = new TextView(this);
		notice.setGravity(Gravity.CENTER);
		notice.setText(TextUtils.isEmpty(copyRight) ? "iAppPDF: no licence key" : "iAppPDF: licence key cannot be verified");
		frame.addView(notice, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isDocumentOpen() {
		return documentOpen;
	}

	public void setOnViewTouchAddAnnotListener(OnViewTouchAddAnnotListener listener) {
		addAnnotListener = listener;
	}

	public void setOnViewTouchShowAnnotListener(OnViewTouchShowAnnotListener listener) {
		showAnnotListener = listener;
	}

	public DocumentController getController() {
		return controller;
	}

	/** Lays the handwriting layer over the reader */
	public void openHandwriteAnnotation(View layout, PDFHandWriteView handWriteView) {
		showViewToPDF(layout);
	}

	/** Arms the next page tap to add a text annotation */
	public void openTextAnnotation() {
		isAnnotation = documentOpen;
	}

	public void doSaveHandwriteInfo(boolean close, boolean isVector, PDFHandWriteView handWriteView) {
		// no open document to write into
	}

	public void doCloseHandwriteInfo(View layout, PDFHandWriteView handWriteView) {
		if (handWriteView != null) {
			handWriteView.doClearHandwriteInfo();
		}
		hiddenViewFromPDF(layout);
	}

	public PDFHandWriteView getT7ModePDFHandwriteView() {
		if (t7HandwriteView == null) {
			t7HandwriteView = new PDFHandWriteView(this);
		}
		return t7HandwriteView;
	}

	public void setAllAnnotationsOnlyRead(boolean onlyRead) {
	}

	/** Saves the document; nothing is open in the stand-in */
	public boolean saveDocument() {
		return documentOpen;
	}

	public void savePDFReadSettings() {
	}

	public void closeDocument() {
		documentOpen = false;
	}

	public void refreshDocument() {
		if (readerFrame != null) {
			readerFrame.invalidate();
		}
	}

	public void showViewToPDF(View view) {
		if (readerFrame != null && view != null && view.getParent() == null) {
			readerFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void hiddenViewFromPDF(View view) {
		if (readerFrame != null && view != null && view.getParent() == readerFrame) {
			readerFrame.removeView(view);
		}
	}

	public void doSaveTextAnnot(Annotation annot, float x, float y) {
		if (annot != null) {
			annot.setPosition(x, y);
		}
	}

	public void doUpdateTextAnnotation(Annotation annot) {
	}

	public void doDeleteTextAnnotation(Annotation annot) {
	}
}

package com.calvivik.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Documents: comments, feedback and create; attachments and the office licence branch. */
@RunWith(RobolectricTestRunner.class)
public class DocWorkTest {

	private AppHarness h;

	@Before
	public void setUp() throws Exception {
		h = AppHarness.start();
	}

	private MainActivity main;

	private void signIn() {
		main = h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() throws Exception {
		h.close();
		DocBlogStart.resetFileProvider(); // leaves no root of this test's storage for the next test
	}

	private JsonArray documents() {
		return h.server.store.getAsJsonObject("docs").getAsJsonArray("documents");
	}

	private boolean hasDoc(String subject, String key, String value) {
		for (JsonElement e : documents()) {
			if (EmserverAccess.str(e, "docsubject").equals(subject) && EmserverAccess.str(e, key).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The comment screen shows the reply tree of a document. */
	@Test
	public void commentsShowReplyTree() {
		signIn();
		DocCommentActivity c = h.launch(DocCommentActivity.class, new Intent(h.app, DocCommentActivity.class).putExtra("documentid", "1001"));
		assertTrue(h.until(() -> AppHarness.texts(c.getWindow().getDecorView()).contains("Reply: which class for 7 hours?"), 15000));
	}

	/** A feedback is saved as a reply document of the one it answers. */
	@Test
	public void feedbackBecomesReply() {
		signIn();
		DocFeedBackActivity f = h.launch(DocFeedBackActivity.class, new Intent(h.app, DocFeedBackActivity.class)
				.putExtra("id", "1001").putExtra("documentid", "1001"));
		((EditText) f.findViewById(R.id.input_edittext)).setText("Agreed");
		f.findViewById(R.id.comfirm).performClick();
		assertTrue(h.until(() -> hasDoc("Agreed", "replydocid", "1001"), 10000));
	}

	/** Create: a category that allows it gets the document; one that does not refuses and the screen stays. */
	@Test
	public void createOnlyWhereAllowed() {
		signIn();
		DocCreateActivity ok = h.launch(DocCreateActivity.class, new Intent(h.app, DocCreateActivity.class).putExtra("id", "2"));
		((EditText) ok.findViewById(R.id.doc_title)).setText("Leave rules");
		ok.findViewById(R.id.comfirm).performClick();
		assertTrue(h.until(ok::isFinishing, 10000));
		assertTrue(hasDoc("Leave rules", "seccategory", "2"));

		DocCreateActivity no = h.launch(DocCreateActivity.class, new Intent(h.app, DocCreateActivity.class).putExtra("id", "3"));
		((EditText) no.findViewById(R.id.doc_title)).setText("Budget");
		no.findViewById(R.id.comfirm).performClick();
		h.pump(1500);
		assertFalse(no.isFinishing());
		assertFalse(hasDoc("Budget", "seccategory", "3"));
	}

	/** A PDF attachment is downloaded with the session and opened in the PDF viewer. */
	@Test
	public void pdfAttachmentOpensInViewer() throws Exception {
		signIn();
		DocBlogStart.resetFileProvider();
		String url = com.calvivik.view.util.Constants.serverAdd.replace("/client.do", "") + "/download.do?fileid=5001&filename=policy.pdf";
		DownLoadActivity d = h.launch(DownLoadActivity.class, new Intent(h.app, DownLoadActivity.class).putExtra("url", url));
		Intent viewer = DocBlogStart.started(h, com.artifex.mupdfdemo.MuPDFActivity.class, 15000);
		assertNotNull(viewer);
		assertEquals(com.artifex.mupdfdemo.MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		java.io.File pdf = new java.io.File(viewer.getStringExtra("pdfPath"));
		assertTrue(pdf.length() > 0);
		// the viewer shows the file plainly: its name, size and page count
		String shown = AppHarness.texts(h.launch(com.artifex.mupdfdemo.MuPDFActivity.class, viewer).getWindow().getDecorView());
		assertTrue(shown, shown.startsWith("policy.pdf|") && shown.contains("|Pages: 1|")
				&& shown.contains("|" + android.text.format.Formatter.formatFileSize(h.app, pdf.length()) + "|"));
	}

	/** Licence: no office key from the server (getSignType) -> the no-permission branch, no office engine. */
	@Test
	public void officeWithoutLicenceKeyIsRefused() throws Exception {
		signIn();
		DocBlogStart.resetFileProvider();
		String url = com.calvivik.view.util.Constants.serverAdd.replace("/client.do", "") + "/download.do?fileid=5002&filename=rates.docx";
		h.launch(DownLoadActivity.class, new Intent(h.app, DownLoadActivity.class).putExtra("url", url).putExtra("isOpenByIappOffice", true));
		String refused = h.app.getString(R.string.you_no_permission_to_sign_by_JinGe);
		assertTrue(h.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}
}

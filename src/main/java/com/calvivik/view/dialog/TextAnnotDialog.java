/*
 * Edits a PDF text annotation in a dialog whose layout is built in code and which shows itself
 * from its constructor. setDeleteBtnGone and the listener setters therefore run while it is
 * already visible; the listeners are read only when a button is clicked. Save writes the edited
 * text back into the same Annotation object before calling the save listener. Delete only calls
 * the delete listener, and Cancel just closes the dialog.
 */
package com.calvivik.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetix.pdfservice.Annotation;
import com.calvivik.view.R;

/**
 * PDF 文字批注的编辑框：创建即显示，显示批注人和内容；保存时把内容写回批注并回调 OnSaveAnnotListener，
 * 删除时回调 OnDeleteAnnotListener(新建的批注可用 setDeleteBtnGone 隐藏删除按钮)。
 */
public class TextAnnotDialog extends Dialog {

	/**
	 * This dialog calls only onAnnotSave(Annotation), but implementers must still provide the
	 * bitmap overload.
	 */
	public interface OnSaveAnnotListener {
		void onAnnotSave(Annotation annot);

		void onAnnotSave(Bitmap bm, String ZwAnnotContent);
	}

	public interface OnDeleteAnnotListener {
		void onAnnotDelete();
	}

	private final Annotation annot;
	private final EditText content;
	private final Button deleteBtn;
	private OnSaveAnnotListener saveAnnotListener;
	private OnDeleteAnnotListener deleteAnnotListener;

	public TextAnnotDialog(Context context, Annotation annotation) {
		super(context);
		// A new Annotation replaces null, so the author and content reads below and
		// setAnnotContent on save have an object to work on.
		this.annot = annotation == null ? new Annotation() : annotation;
		// Converts 12 dp to pixels for the current screen density; for example, a density of 2.0
		// gives 24 px of padding on every side.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView author = new TextView(context);
		author.setText(annot.getAuthorName());
		root.addView(author);

		content = new EditText(context);
		content.setMinLines(3);
		content.setText(annot.getAnnotContent());
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		deleteBtn = new Button(context);
		deleteBtn.setText(R.string.delete);
		Button cancelBtn = new Button(context);
		cancelBtn.setText(R.string.cancel);
		Button saveBtn = new Button(context);
		saveBtn.setText(R.string.sure);
		// Each button gets width 0 and weight 1, so the three share the row equally. Hiding Delete
		// with GONE lets Cancel and Save split the whole row between them.
		LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(deleteBtn, weight);
		buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(saveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString();
				// Blank or whitespace-only text keeps the dialog open and leaves the annotation
				// unchanged. Otherwise the untrimmed text is what gets stored.
				if (TextUtils.isEmpty(text.trim())) {
					return;
				}
				annot.setAnnotContent(text);
				if (saveAnnotListener != null) {
					saveAnnotListener.onAnnotSave(annot);
				}
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes even when no delete listener is set. Removing the annotation
				// from the document is left to the listener.
				if (deleteAnnotListener != null) {
					deleteAnnotListener.onAnnotDelete();
				}
				dismiss();
			}
		});
		// The dialog appears as soon as it is constructed. Callers configure it afterwards on a
		// dialog that is already showing.
		show();
	}

	public void setDeleteBtnGone() {
		deleteBtn.setVisibility(View.GONE);
	}

	public void setSaveAnnotListener(OnSaveAnnotListener listener) {
		this.saveAnnotListener = listener;
	}

	public void setDeleteAnnotListener(OnDeleteAnnotListener listener) {
		this.deleteAnnotListener = listener;
	}
}

/*
 * Plugs a person card into AlertDialog through the addContent() hook, so the card's views are
 * created inside builder(), between the message and the buttons. The name, job and department
 * setters go through set(), which builds the dialog first when needed and hides any line whose
 * text is null or empty. setImageIcon passes the url to the avatar's RemoteImageView. Every setter
 * returns this, so calls chain from builder().
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AlertDialog that shows a person card under the title: avatar (loaded from a url), name, job
 * and two department lines. Used to confirm a switch to another account.
 */
public class AlertImageDialog extends AlertDialog {

	private RemoteImageView imageIcon;
	private TextView userName;
	private TextView userJob;
	private TextView userdept1;
	private TextView userdept2;

	public AlertImageDialog(Context context) {
		super(context);
	}

	/**
	 * The override only narrows the return type, so a chain started with builder() keeps access to
	 * the card setters.
	 */
	@Override
	public AlertImageDialog builder() {
		super.builder();
		return this;
	}

	/**
	 * Adds a single-line text view to the end of parent and returns it, hidden; the order of calls
	 * sets the order of the lines.
	 */
	private TextView line(LinearLayout parent, float sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setSingleLine(true);
		tv.setVisibility(View.GONE);
		parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	@Override
	protected void addContent(LinearLayout root) {
		// A horizontal card holds a 50dp avatar on the left and a text column that takes the
		// remaining width through weight 1, with 10dp of space after the avatar.
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.HORIZONTAL);
		card.setGravity(Gravity.CENTER_VERTICAL);
		card.setPadding(dp(15), dp(10), dp(15), dp(15));
		imageIcon = new RemoteImageView(context);
		imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		card.addView(imageIcon, new LinearLayout.LayoutParams(dp(50), dp(50)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(dp(10), 0, 0, 0);
		userName = line(texts, 16, Color.BLACK);
		userJob = line(texts, 13, Color.GRAY);
		userdept1 = line(texts, 13, Color.GRAY);
		userdept2 = line(texts, 13, Color.GRAY);
		card.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void set(TextView tv, String text) {
		// The text views exist only after builder() has run addContent(), hence the build first.
		// For example, set(userJob, "") leaves the job line empty and GONE.
		if (dialog == null) {
			builder();
		}
		tv.setText(text == null ? "" : text);
		tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public AlertImageDialog setImageIcon(String url) {
		// imageIcon is created in addContent(), so the dialog must be built before the url is
		// handed over.
		if (dialog == null) {
			builder();
		}
		imageIcon.setImageUrl(url, true);
		return this;
	}

	public AlertImageDialog setUserName(String name) {
		set(userName, name);
		return this;
	}

	public AlertImageDialog setUserJob(String job) {
		set(userJob, job);
		return this;
	}

	public AlertImageDialog setUserdept1(String dept) {
		set(userdept1, dept);
		return this;
	}

	public AlertImageDialog setUserdept2(String dept) {
		set(userdept2, dept);
		return this;
	}
}

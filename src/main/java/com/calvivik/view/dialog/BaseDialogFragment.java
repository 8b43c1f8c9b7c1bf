/*
 * Builds each dialog's view in code: onCreateDialog makes a titleless Dialog, passes a fresh
 * Builder to the subclass's build, and uses the view from Builder.create as the content, on a
 * transparent window. The Builder only stores texts, a custom view and button listeners until
 * create turns them into a vertical layout. A button without a listener dismisses the fragment. A
 * button with one does not, so that listener must dismiss the dialog itself if it should close.
 */
package com.calvivik.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Base of the styled dialog fragments: a subclass fills a Builder in build() (title, message or
 * its own view, up to three buttons) and the fragment shows the dialog the Builder lays out.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// Android requires window features to be requested before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A new Builder is made each time the dialog is created, so nothing carries over from an
		// earlier creation.
		Builder builder = new Builder(this, getActivity(), LayoutInflater.from(getActivity()));
		dialog.setContentView(build(builder).create());
		Window window = dialog.getWindow();
		if (window != null) {
			// The window background is made transparent so only the rounded white background from
			// create shows.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	/** Fills the builder with the dialog's content and returns it. */
	protected abstract Builder build(Builder initialBuilder);

	/**
	 * Collects the parts of the dialog and lays them out: title on top, then the message or the
	 * custom view, then the buttons (negative, neutral, positive from left to right).
	 */
	public static class Builder {

		/**
		 * Kept so that buttons without a listener can dismiss the fragment.
		 */
		private final DialogFragment mDialogFragment;
		private final Context mContext;
		private final LayoutInflater mInflater;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveButtonText;
		private View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;
		private CharSequence mNeutralButtonText;
		private View.OnClickListener mNeutralButtonListener;

		public Builder(DialogFragment dialogFragment, Context context, LayoutInflater inflater) {
			this.mDialogFragment = dialogFragment;
			this.mContext = context;
			this.mInflater = inflater;
		}

		public LayoutInflater getLayoutInflater() {
			return mInflater;
		}

		/**
		 * Resource ids are resolved at once through getText, so any styling in the resource is
		 * kept.
		 */
		public Builder setTitle(int titleId) {
			this.mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * When a message is also set, this view is placed below it.
		 */
		public Builder setView(View view) {
			this.mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, View.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, View.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, View.OnClickListener listener) {
			return setNeutralButton(mContext.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
			mNeutralButtonText = text;
			mNeutralButtonListener = listener;
			return this;
		}

		/**
		 * Converts dp to px and truncates: 8 dp at density 2.0 gives 16 px.
		 */
		private int dp(float v) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
					mContext.getResources().getDisplayMetrics());
		}

		private void addButton(LinearLayout bar, CharSequence text, final View.OnClickListener listener) {
			if (text == null) {
				return;
			}
			// Dividers go only between buttons: three buttons give button, line, button, line,
			// button.
			if (bar.getChildCount() > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(0xffdddddd);
				bar.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView button = new TextView(mContext);
			button.setText(text);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setTextColor(0xff037bff);
			button.setClickable(true);
			// A given listener replaces the default dismissal rather than adding to it.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						mDialogFragment.dismiss();
					}
				}
			});
			// A width of 0 with weight 1 makes the buttons share the bar equally.
			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		/** Lays out the dialog's content view. */
		public View create() {
			LinearLayout root = new LinearLayout(mContext);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(dp(8));
			root.setBackgroundDrawable(bg);
			// The dialog is at least 80% of the screen width, so 1080 px becomes 864 px.
			root.setMinimumWidth((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
			// An empty title is skipped just like a null one.
			if (!TextUtils.isEmpty(mTitle)) {
				TextView title = new TextView(mContext);
				title.setText(mTitle);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				title.setTextColor(Color.BLACK);
				title.setGravity(Gravity.CENTER);
				title.setPadding(dp(15), dp(15), dp(15), dp(5));
				root.addView(title);
			}
			if (!TextUtils.isEmpty(mMessage)) {
				ScrollView scroll = new ScrollView(mContext);
				TextView message = new TextView(mContext);
				message.setText(mMessage);
				message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				message.setTextColor(Color.DKGRAY);
				message.setPadding(dp(15), dp(10), dp(15), dp(15));
				scroll.addView(message);
				// A height of 0 with weight 1 gives the message only the space that is left, so
				// long text scrolls instead of pushing the buttons off the dialog.
				root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
			if (mView != null) {
				// A view can have only one parent and addView throws if it already has one, so a
				// view reused from an earlier creation is detached first.
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				root.addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The divider and bar appear only if some button text is set; addButton skips null
			// texts, giving left-to-right order negative, neutral, positive.
			if (mPositiveButtonText != null || mNegativeButtonText != null || mNeutralButtonText != null) {
				View line = new View(mContext);
				line.setBackgroundColor(0xffdddddd);
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout bar = new LinearLayout(mContext);
				bar.setOrientation(LinearLayout.HORIZONTAL);
				addButton(bar, mNegativeButtonText, mNegativeButtonListener);
				addButton(bar, mNeutralButtonText, mNeutralButtonListener);
				addButton(bar, mPositiveButtonText, mPositiveButtonListener);
				// The button bar is fixed at 48 dp high.
				root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			}
			return root;
		}
	}
}

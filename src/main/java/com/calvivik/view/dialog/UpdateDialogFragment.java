/*
 * Builds the version-check dialog: when an update is available it shows a changelog read from a
 * local text file as HTML, with upgrade and cancel buttons, and otherwise it shows a fixed
 * no-update message with a close button. The shared checkbox writes the noCheckVersion preference,
 * and its meaning is flipped when the host is WorkCenterSettingActivity. getLog turns the
 * changelog file into HTML line by line. It uses the listMode field and the sb buffer, which it
 * shares with openList and closeList, so that consecutive list lines end up in one list element.
 */
package com.calvivik.view.dialog;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterSettingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

//检查更新

@SuppressLint("ValidFragment")
public class UpdateDialogFragment extends SimpleDialogFragment {

	/**
	 * Set by the caller; the no-argument constructor leaves it false, so an instance made that way
	 * shows the no-update branch.
	 */
	private boolean isUpdate; // 是否需要更新
	@SuppressLint("ValidFragment")
	public UpdateDialogFragment(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	
	public UpdateDialogFragment() {
	}
	public static final UpdateDialogFragment newInstance() {
		return new UpdateDialogFragment();
	}

	/**
	 * Made non-cancelable right after show, so back press or an outside touch cannot close it;
	 * only its buttons dismiss it.
	 */
	public static void show(FragmentActivity activity, boolean isUpdate) {
		UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(
				isUpdate);
		updateDialogFragment.show(activity.getSupportFragmentManager(), "jayne");
		updateDialogFragment.setCancelable(false);
	}

	@Override
	public BaseDialogFragment.Builder build(Builder builder) {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.check_update_version, null);

		CheckBox checkAnymore = (CheckBox) view
				.findViewById(R.id.no_check_anymore);

		SharedPreferences pref = EMobileApplication.mPref;

		// In the settings screen the box reads as an automatic-check switch, so it starts checked
		// when noCheckVersion is false; elsewhere it keeps the layout's text and default state.
		if (getActivity() instanceof WorkCenterSettingActivity) {
			checkAnymore.setText(getActivity().getResources().getString(
					R.string.check_auto));
			checkAnymore.setChecked(!(pref.getBoolean("noCheckVersion", false)));
		}

		checkAnymore
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Editor editor = EMobileApplication.mPref
								.edit();
						// Same inversion as above: in settings, checking the box clears
						// noCheckVersion; elsewhere, checking it sets it true. commit writes
						// synchronously.
						if (getActivity() instanceof WorkCenterSettingActivity) {
							editor.putBoolean("noCheckVersion", !isChecked);
						} else {
							editor.putBoolean("noCheckVersion", isChecked);
						}
						editor.commit();
					}
				});
		WebView webView = (WebView) view.findViewById(R.id.webview);
		builder.setView(view);
		webView.setBackgroundColor(Color.WHITE);
		String text = null;

		// Empty when the log file does not exist.
		String localpath = getLog();

		if (isUpdate) {
			builder.setTitle(R.string.changelog_full_title);
			text = localpath;
			
			// A blank changelog hides the web view, so only the title and buttons remain.
			if (StringUtils.isBlank(text)) {
				webView.setVisibility(View.GONE);
			} else {
				webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8",
						null);
			}
			
			// Upgrade calls downLoadFun and then firstClick on the listener, if one is found;
			// cancel calls only firstClick. Both dismiss either way.
			builder.setPositiveButton(R.string.upgrade, new OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.downLoadFun();
						listener.firstClick();
					}
					dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.firstClick();
					}
					dismiss();
				}
			});
		} else {
			
			// The string resource is loaded as HTML, so any markup in it is rendered.
			text = getActivity().getResources().getString(R.string.no_need_to_update);
			webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			builder.setTitle(R.string.prompt);
			
			builder.setPositiveButton(R.string.close, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		return builder;
	}

	private enum Listmode {
		NONE, ORDERED, UNORDERED
	}

	/**
	 * Parser state shared by getLog, openList and closeList; getLog replaces the buffer on each
	 * call, and the final closeList of a completed parse returns listMode to NONE.
	 */
	private Listmode listMode = Listmode.NONE;
	private StringBuffer sb = null;

	/**
	 * Each trimmed line's first character picks the output: '%' title div, '_' subtitle div, '!'
	 * free-text div, '#' ordered item, '*' unordered item, '$' only ends an open list. Any other
	 * line is copied as is. For example '#a', '#b', '*c' give one ol with two items, then a ul
	 * holding c.
	 */
	private String getLog() {
		sb = new StringBuffer();
		try {
			String filepath = Environment.getExternalStorageDirectory()
					+ "/Android/data/com.calvivik.view/download/log.txt";
			File file = new File(filepath);

			if (!file.exists())
				return sb.toString();

			FileInputStream fis = new FileInputStream(file);

			// The file is decoded as GBK rather than the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis, "gbk"));
			String line = null;

			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// An empty line yields 0, which matches no marker and falls through to the
				// plain-text branch.
				char marker = line.length() > 0 ? line.charAt(0) : 0;
				if (marker == '$') {
					closeList();
				} else if (marker == '%') {
					closeList();
					sb.append("<div class='title'>"
							+ line.substring(1).trim() + "</div>\n");
				} else if (marker == '_') {
					closeList();
					sb.append("<div class='subtitle'>"
							+ line.substring(1).trim() + "</div>\n");
				} else if (marker == '!') {
					closeList();
					sb.append("<div class='freetext'>"
							+ line.substring(1).trim() + "</div>\n");
				} else if (marker == '#') {
					openList(Listmode.ORDERED);
					sb.append("<li>" + line.substring(1).trim() + "</li>\n");
				} else if (marker == '*') {
					openList(Listmode.UNORDERED);
					sb.append("<li>" + line.substring(1).trim() + "</li>\n");
				} else {
					closeList();
					sb.append(line + "\n");
				}
			}
			// Closes a list still open when the file ends on list lines.
			closeList();

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Opens a list only when the mode changes, so a second '#' line in a row joins the same ol;
	 * switching from ordered to unordered closes the old list first.
	 */
	private void openList(Listmode listMode) {
		if (this.listMode != listMode) {
			closeList();
			if (listMode == Listmode.ORDERED) {
				sb.append("<div class='list'><ol>\n");
			} else if (listMode == Listmode.UNORDERED) {
				sb.append("<div class='list'><ul>\n");
			}
			this.listMode = listMode;
		}
	}

	/**
	 * Appends the closing tags for the current mode, if any, and resets to NONE, so it appends
	 * nothing when no list is open.
	 */
	private void closeList() {
		if (listMode == Listmode.ORDERED) {
			sb.append("</ol></div>\n");
		} else if (listMode == Listmode.UNORDERED) {
			sb.append("</ul></div>\n");
		}
		listMode = Listmode.NONE;
	}

}

/*
 * Pen settings dialog built in code, with a size slider, four colour buttons and two pen types.
 * Starting values come from the "pen_info" preferences. Every change writes all three values back
 * with commit and passes them to the PDFHandWriteView's setPenInfo. The caller opens it with
 * showSettingWindow, which sizes the window after it is shown.
 */
package com.calvivik.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;

/**
 * 手写签批的画笔设置：粗细(1..maxSize)、颜色、笔型。设置保存在 SharedPreferences "pen_info" 中
 * (键名由调用方给出)，并立即应用到手写视图。
 */
public class SignConfigDialog extends Dialog {

	private static final String PREF_NAME = "pen_info";
	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.BLUE, Color.GREEN };
	private static final String[] COLOR_NAMES = { "黑", "红", "蓝", "绿" };

	private final PDFHandWriteView handWriteView;
	private final String sizeKey, colorKey, typeKey;
	private final int maxSize;
	private final SharedPreferences pref;
	private float size;
	private int color;
	private int type;

	public SignConfigDialog(Context context, PDFHandWriteView handWriteView, String sizeKey, String colorKey, String typeKey,
			int maxSize) {
		super(context);
		this.handWriteView = handWriteView;
		this.sizeKey = sizeKey;
		this.colorKey = colorKey;
		this.typeKey = typeKey;
		// Keeping maxSize at least 1 stops the seek bar maximum, maxSize - 1, from going negative.
		this.maxSize = Math.max(1, maxSize);
		this.pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Without saved values the pen starts at size 8, black, type 0.
		size = pref.getFloat(sizeKey, 8f);
		color = pref.getInt(colorKey, Color.BLACK);
		type = pref.getInt(typeKey, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContent(context));
	}

	private View createContent(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		final TextView sizeText = new TextView(context);
		sizeText.setText(String.valueOf((int) size));
		root.addView(sizeText);
		SeekBar sizeBar = new SeekBar(context);
		// Progress 0 to maxSize - 1 maps to size 1 to maxSize; with maxSize 20 and a saved size 8,
		// progress is 7.
		sizeBar.setMax(maxSize - 1);
		// A saved size is clamped into range: 0.5 gives (int) 0.5 - 1 = -1, shown as progress 0.
		sizeBar.setProgress(Math.max(0, Math.min(maxSize - 1, (int) size - 1)));
		// The listener is attached after setProgress, so the initial position does not trigger
		// apply.
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Size becomes a whole number as soon as the bar moves, even if the saved size had
				// a fraction.
				size = progress + 1;
				sizeText.setText(String.valueOf((int) size));
				apply();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		root.addView(sizeBar);

		RadioGroup colors = new RadioGroup(context);
		colors.setOrientation(RadioGroup.HORIZONTAL);
		for (int i = 0; i < COLORS.length; i++) {
			RadioButton rb = new RadioButton(context);
			// Ids 1 to 4 map back to COLORS by id - 1 in the change listener.
			rb.setId(i + 1);
			rb.setText(COLOR_NAMES[i]);
			rb.setTextColor(COLORS[i]);
			colors.addView(rb);
			// The saved colour must match exactly; a colour outside the four leaves no button
			// checked.
			if (COLORS[i] == color) {
				rb.setChecked(true);
			}
		}
		colors.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId >= 1 && checkedId <= COLORS.length) {
					color = COLORS[checkedId - 1];
					apply();
				}
			}
		});
		root.addView(colors);

		RadioGroup types = new RadioGroup(context);
		types.setOrientation(RadioGroup.HORIZONTAL);
		String[] typeNames = { "钢笔", "毛笔" };
		for (int i = 0; i < typeNames.length; i++) {
			RadioButton rb = new RadioButton(context);
			// Type ids 100 and 101 give types 0 and 1 by subtracting 100, and stay apart from the
			// colour ids.
			rb.setId(100 + i);
			rb.setText(typeNames[i]);
			types.addView(rb);
			if (i == type) {
				rb.setChecked(true);
			}
		}
		types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				type = checkedId - 100;
				apply();
			}
		});
		root.addView(types);
		return root;
	}

	/** 保存并应用到手写视图 */
	private void apply() {
		// commit writes synchronously on the calling thread before the view is updated.
		pref.edit().putFloat(sizeKey, size).putInt(colorKey, color).putInt(typeKey, type).commit();
		if (handWriteView != null) {
			handWriteView.setPenInfo(size, color, type);
		}
	}

	/** 以给定宽高显示设置窗口 */
	public void showSettingWindow(int width, int height) {
		// Shown first so the window exists and the new width and height apply to the visible
		// dialog.
		show();
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = width;
			lp.height = height;
			window.setAttributes(lp);
		}
	}
}

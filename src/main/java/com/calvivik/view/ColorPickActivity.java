/*
 * Lets the user pick a bubble color with a hue bar and a saturation/value box, or by tapping one
 * of six preset swatches, and hands the chosen color back as a hex string when confirmed. On start
 * it loads the color saved in preferences for the current server and user, falling back to
 * #A1D3FF. setCurrentColor splits a color into HSV, sends saturation and value to satValPicker and
 * hue to huePicker. satValPicker reports each selection to refreshPreviewBox, which stores the
 * result in currorColor for the confirm button.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.CicleDrawImageView;
import com.calvivik.view.widget.ColorTextView;
import com.calvivik.view.widget.HuePicker;
import com.calvivik.view.widget.SatValPicker;

/**
 * 颜色选择器
 */
public class ColorPickActivity extends BaseActivity implements View.OnClickListener {
	private SatValPicker satValPicker;
	private HuePicker huePicker;
	private ColorTextView showColor;
	/**
	 * True while the user drags the hue bar, so progress changes during a drag are not applied;
	 * the hue is set once on release.
	 */
	private boolean isOnTouch = false;
	private CicleDrawImageView layout_one;
	private CicleDrawImageView layout_two;
	private CicleDrawImageView layout_three;
	private CicleDrawImageView layout_four;
	private CicleDrawImageView layout_five;
	private CicleDrawImageView layout_six;
	/**
	 * Last color built by refreshPreviewBox, always with the alpha passed there; this is what the
	 * confirm button returns.
	 */
	private int currorColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker_layout);
		layout_one = (CicleDrawImageView) findViewById(R.id.layout_one);
		layout_one.setOnClickListener(this);
		layout_two = (CicleDrawImageView) findViewById(R.id.layout_two);
		layout_two.setOnClickListener(this);
		layout_three = (CicleDrawImageView) findViewById(R.id.layout_three);
		layout_three.setOnClickListener(this);
		layout_four = (CicleDrawImageView) findViewById(R.id.layout_four);
		layout_four.setOnClickListener(this);
		layout_five = (CicleDrawImageView) findViewById(R.id.layout_five);
		layout_five.setOnClickListener(this);
		layout_six = (CicleDrawImageView) findViewById(R.id.layout_six);
		layout_six.setOnClickListener(this);
		findViewById(R.id.top_back).setOnClickListener(this);
		View sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.bubble_color_setting);
		showColor = (ColorTextView) findViewById(R.id.color);
		satValPicker = (SatValPicker) findViewById(R.id.satValBox);
		satValPicker.setOnColorSelectedListener(new SatValPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color, String synchronousHexValue) {
				// Alpha is fixed at 255, so the preview and the returned color are always opaque.
				refreshPreviewBox(color, 255, satValPicker.isCanUpdateHexVal());
				satValPicker.setCanUpdateHexVal(true); // 更新过HEX颜色值后，设置回true
			}
		});
		huePicker = (HuePicker) findViewById(R.id.hueBar);
		huePicker.setOnHuePickedListener(new HuePicker.OnHuePickedListener() {
			@Override
			public void onPicked(float h) {
				satValPicker.refreshSatValPicker(h);
			}
		});
		// Range 0..360 matches the hue degrees from Color.colorToHSV; progress is an int, so hues
		// are kept in whole degrees.
		huePicker.setMax(360);
        huePicker.setProgress(0);
		huePicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isOnTouch = false;
				huePicker.setHue(seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A manual drag means the color no longer matches a preset, so every swatch is
				// deselected.
				isOnTouch = true;
				layout_one.setSelected(false);
				layout_two.setSelected(false);
				layout_three.setSelected(false);
				layout_four.setSelected(false);
				layout_five.setSelected(false);
				layout_six.setSelected(false);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only changes made in code, such as setProgress in setCurrentColor, reach setHue
				// here; drags are handled in onStopTrackingTouch.
				if (!isOnTouch) {
					huePicker.setHue(progress);
				}
			}
		});
		// The key is the server/user string plus "bubblecolor"; the empty default means nothing
		// was saved.
		String color = EMobileApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "bubblecolor", "");
		if(StringUtil.isEmpty(color)){
			setCurrentColor(Color.parseColor("#A1D3FF"), true);
		}else{
			try{
				setCurrentColor(Color.parseColor(color), true);
			}catch(Exception e){
				setCurrentColor(Color.parseColor("#A1D3FF"), true);
				e.printStackTrace();
			}
		}
	}

	private void refreshPreviewBox(int color, int alpha, boolean isCanUpdateHexVal) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		currorColor = Color.argb(alpha, red, green, blue);
		showColor.setCtvBackgroundColor(currorColor);
		showColor.invalidate();
		// 当明度小于50%（亮度值125）的颜色，字体颜色设置为白色。
		double brightness = red * 0.299 + green * 0.587 + blue * 0.114;
		if ((int) brightness >= 125) {
			showColor.setTextColor(Color.parseColor("#364053"));// 浅色背景使用深色字体
		} else {
			showColor.setTextColor(Color.parseColor("#ffffff"));// 深色背景使用白色字体
		}

	}

	// 设置当前色
	private void setCurrentColor(int color, boolean isCanUpdateHexVal) {
		float[] hs = new float[3];
		Color.colorToHSV(color, hs);
		satValPicker.setCanUpdateHexVal(isCanUpdateHexVal);
		satValPicker.setSaturationAndValue(hs[1], hs[2], false);

		// Hue is truncated to whole degrees. For #A1D3FF it is 60 * ((161 - 211) / 94 + 4) ≈
		// 208.09, which gives progress 208.
		if (huePicker.getProgress() != (int) hs[0]) {
			huePicker.setProgress((int) hs[0]);
			// hueBar中改变Progress时会触发satValPicker自动化refreshSatValPicker，不需要手动再refreshSatValPicker
			// ，否则就刷新了两次
		} else { // 处理“hueBar中改变Progress时没有触发satValPicker自动化refreshSatValPicker”的情况
			satValPicker.refreshSatValPicker(huePicker.getProgress());
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.top_back) {
            finish();
        } else if(id == R.id.sure){
        	Intent intent = new Intent();
			// Integer.toHexString of an opaque ARGB value gives eight lowercase digits, for
			// example "#ffa1d3ff".
			intent.putExtra("selectColor", "#"+Integer.toHexString(currorColor));
			setResult(RESULT_OK, intent);
			finish();
		}else {
        	// All six swatches are cleared first, so only the tapped one ends up selected.
        	layout_one.setSelected(false);
			layout_two.setSelected(false);
			layout_three.setSelected(false);
			layout_four.setSelected(false);
			layout_five.setSelected(false);
			layout_six.setSelected(false);
			v.setSelected(true);
			// Stays 0 if the id matches none of the swatches.
			int color = 0;
			if(id == R.id.layout_one){
				color = Color.parseColor("#ffe4fffe");
			}else if(id == R.id.layout_two){
				color = Color.parseColor("#ffF1ffe5");
			}else if(id == R.id.layout_three){
				color = Color.parseColor("#ffffe49D");
			}else if(id == R.id.layout_four){
				color = Color.parseColor("#ffffc8d2");
			}else if(id == R.id.layout_five){
				color = Color.parseColor("#ffffd3ed");
			}else if(id == R.id.layout_six){
				color = Color.parseColor("#ffc5d5ff");
			}
			setCurrentColor(color, true);
		}
	}

}

package com.calvivik.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;

/**
 * 密码相关入口：修改密码、设置密码找回方式、找回密码（各自在网页里完成），以及返回。
 * 点击处理在 FindPassActivity$1 … $4。
 */
public class FindPassActivity extends BaseActivity {

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		super.returnedOnCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd"));
		TextView back = new TextView(this);
		back.setText("\u2039");
		back.setTextSize(28);
		back.setTextColor(Color.WHITE);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new FindPassActivity$4(this));
		head.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = new TextView(this);
		title.setText("密码管理");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		head.addView(title);
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		root.addView(button("修改密码", new FindPassActivity$1(this), density));
		root.addView(button("设置密码找回方式", new FindPassActivity$2(this), density));
		root.addView(button("找回密码", new FindPassActivity$3(this), density));
		setContentView(root);
		return true;
	}

	private Button button(String text, android.view.View.OnClickListener listener, float density) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int m = (int) (16 * density);
		lp.setMargins(m, m, m, 0);
		b.setLayoutParams(lp);
		return b;
	}
}

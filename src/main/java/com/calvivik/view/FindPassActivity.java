/*
 * Builds the password-management screen entirely in code: a coloured title bar with a back
 * control, then three full-width buttons stacked below it. Each button's listener keeps a final
 * reference to the activity and starts WebViewActivity with a "url" and a "title" extra, so the
 * password work itself happens in a web page. The back control's listener only finishes the
 * activity. Each onClick calls the two instrumentation hooks first, then does its work, then makes
 * the matching exit call.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 密码相关入口：修改密码、设置密码找回方式、找回密码（各自在网页里完成），以及返回。
 * 点击处理在 OpenChangePasswordListener、OpenRecoverySetupListener、OpenForgotPasswordListener、BackListener。
 */
public class FindPassActivity extends BaseActivity {

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// super runs first so the base activity's own setup is finished before setContentView
		// below; this override returns true whatever super returns.
		super.returnedOnCreate(savedInstanceState);
		// Sizes are written in dp and turned into pixels with this density: at density 2.0 the bar
		// is 96 px high and the back control 96 px wide.
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		// Uses the configured navigation colour when the shared config is loaded, and falls back
		// to a fixed blue otherwise, so the bar still gets a colour when config is null.
		head.setBackgroundColor(Constants.config != null ? Constants.config.navcolor : Color.parseColor("#017afd"));
		TextView back = new TextView(this);
		back.setText("\u2039");
		back.setTextSize(28);
		back.setTextColor(Color.WHITE);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new BackListener(this));
		// The back control is square, 48 dp wide and as tall as the 48 dp bar.
		head.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = new TextView(this);
		title.setText("密码管理");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		head.addView(title);
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// The buttons are shown top to bottom in the order they are added here.
		root.addView(button("修改密码", new OpenChangePasswordListener(this), density));
		root.addView(button("设置密码找回方式", new OpenRecoverySetupListener(this), density));
		root.addView(button("找回密码", new OpenForgotPasswordListener(this), density));
		// The content view is set only once the whole view tree has been built.
		setContentView(root);
		return true;
	}

	/**
	 * Builds one full-width, wrap-height button. It has 16 dp margins on the left, top and right
	 * and none below, so stacked buttons end up 16 dp apart.
	 */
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

/**
 * @描述 打开修改密码页面
 */
@NBSInstrumented
static class OpenChangePasswordListener implements View.OnClickListener {
    final FindPassActivity activity;

    OpenChangePasswordListener(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        intent.setClass(activity,WebViewActivity.class);
        // The page to open and its heading are passed as the "url" and "title" extras; the url
        // comes from DomainConfig's password service address.
        intent.putExtra("url",com.talrivex.env.DomainConfig.getPasswordServiceUrl());
        intent.putExtra("title","修改密码");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}

/**
 * @描述 打开设置密码找回方式页面
 */
@NBSInstrumented
static class OpenRecoverySetupListener implements View.OnClickListener {
    final FindPassActivity activity;

    OpenRecoverySetupListener(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        intent.setClass(activity,WebViewActivity.class);
        // The url is taken from the same DomainConfig source as the change-password listener; only
        // the title extra differs.
        intent.putExtra("url",com.talrivex.env.DomainConfig.getPasswordServiceUrl());
        intent.putExtra("title","设置密码找回方式");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}

/**
 * @描述 打开找回密码页面
 */
@NBSInstrumented
static class OpenForgotPasswordListener implements View.OnClickListener {
    final FindPassActivity activity;

    OpenForgotPasswordListener(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Intent intent = new Intent();
        intent.setClass(activity,WebViewActivity.class);
        // The url is built by appending a fixed path to the SSO base address, unlike the other two
        // listeners, which use the password service address unchanged.
        intent.putExtra("url",com.talrivex.env.DomainConfig.getSsoUrl() + "/iam/mobile/unlogged/forgotPwd.do");
        intent.putExtra("title","找回密码");
        activity.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}

/**
 * @描述 返回按钮,关闭页面
 */
@NBSInstrumented
static class BackListener implements View.OnClickListener {
    final FindPassActivity activity;

    BackListener(FindPassActivity activity) {
        this.activity = activity;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Finishing the activity ends this screen; no result is set.
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
}

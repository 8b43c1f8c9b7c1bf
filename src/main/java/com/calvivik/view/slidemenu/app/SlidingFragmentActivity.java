/*
 * Wraps the activity's content in one SlidingMenu that becomes the real window content in
 * onCreate; the overridden setContentView methods and setBehindContentView only place views inside
 * it. Subclasses must call super.onCreate before any of them, because slidingMenu is created
 * there.
 */
package com.calvivik.view.slidemenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.slidemenu.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 的内容和 setBehindContentView 的菜单都放进同一个 SlidingMenu，
 * toggle / showMenu / showContent 控制菜单。
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// super is used here because this class's own setContentView would try to put the menu
		// inside itself.
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		// SlidingMenu.setContent replaces any earlier content and lays it out to fill the view.
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(LayoutInflater.from(this).inflate(layoutResID, slidingMenu, false));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}
}

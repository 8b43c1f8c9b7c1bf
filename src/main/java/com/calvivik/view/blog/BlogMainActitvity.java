/*
 * Shows the blog screen as three tabs over one ViewFlipper, and each tab is a radio button that
 * carries a count badge. _onCreate looks up the views, attaches and fills the badges, loads the
 * first page and then wires the clicks. A tab click sets all three checked states by hand, so
 * exactly one stays checked. It then swaps in a freshly built page through addContentView, which
 * keeps the flipper at a single child. Back, from the title-bar button or the hardware key, closes
 * the activity with a slide-right animation.
 */
package com.calvivik.view.blog;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.widget.BadgeView;
import com.calvivik.view.widget.RadioButtonWithBottomBG;

public class BlogMainActitvity extends BaseLoginedActivity implements
		OnClickListener {

	private TextView tvBack;

	private TextView tvTitle;

	private TextView tvMenu;

	private ViewFlipper vfContent;

	private RadioButtonWithBottomBG rbMainBlog;

	private RadioButtonWithBottomBG rbMyBlog;

	private RadioButtonWithBottomBG rbDiscussMy;
	
	
	BadgeView badgeView1;
	BadgeView badgeView2;
	BadgeView badgeView3;
	/**
	 * Count shown on the first tab's badge; it starts at 20 and drops by one on each click of that
	 * tab.
	 */
	private  int unread = 20 ;
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Setup runs only when the base class returns true; otherwise nothing is inflated and
		// false is passed up. initViews must run first, because the badges and listeners attach to
		// the radio buttons it finds.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.blog_main);
			initViews();
			initData();
			initViewFlipper();
			registerListener();
			return true;
		}
		return false;
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.back);
		tvTitle = (TextView) findViewById(R.id.blog_main__tv_title);
		tvMenu = (TextView) findViewById(R.id.menu);
		vfContent = (ViewFlipper) findViewById(R.id.blog_main_view_flipper);
		rbMainBlog = (RadioButtonWithBottomBG) findViewById(R.id.blog_main_rb1);
		rbMainBlog.setChecked(true);
		rbMyBlog = (RadioButtonWithBottomBG) findViewById(R.id.blog_main_rb2);
		rbMyBlog.setChecked(false);
		rbDiscussMy = (RadioButtonWithBottomBG) findViewById(R.id.blog_main_rb3);
		rbDiscussMy.setChecked(false);
	}

	/**
	 * Returns a badge that is anchored to the given view and styled but hidden; callers set its
	 * text and then call show.
	 */
	private BadgeView initBadgeView(View view){
		BadgeView badgeView = new BadgeView(this,view);
		badgeView.setIncludeFontPadding(false);
		badgeView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		badgeView.setTextSize(12);
		badgeView.setTextColor(Color.WHITE);
		badgeView.hide();
		return badgeView;
	}
	private void initData() {
		badgeView1 = initBadgeView(rbMainBlog);
		badgeView1.setText(String.valueOf(unread));
		badgeView1.show();
		
		badgeView2 = initBadgeView(rbMyBlog);
		badgeView2.setText("55");
		badgeView2.show();
		
		
		badgeView3 = initBadgeView(rbDiscussMy);
		badgeView3.setText("99+");
		badgeView3.show();
	}

	private void initViewFlipper() {
		addContentView(makeBlogMainView());
	}

	private View makeBlogMainView() {
		return new BlogMainView(this).createView();
	}

	private View makeMyBlogView() {
		return new MyBlogView(this).createView();
	}

	private View makeBlogDiscussView() {
		return new BlogDiscussView(this).createView();
	}

	private void registerListener() {
		rbMainBlog.setOnClickListener(listener);
		rbMyBlog.setOnClickListener(listener);
		rbDiscussMy.setOnClickListener(listener);
		tvBack.setOnClickListener(this);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blog_main_rb1:
			{
					// The count is decremented before it is tested. From 20, the nineteenth click
					// shows 1 and the twentieth reaches 0 and hides the badge. Later clicks push
					// the count negative, and the badge stays hidden.
					unread--;
					if(unread>0){
						badgeView1.setText(String.valueOf(unread));
						badgeView1.show();
					}else {
						badgeView1.hide();
					}
					rbMainBlog.setChecked(true);
					rbMyBlog.setChecked(false);
					rbDiscussMy.setChecked(false);
					addContentView(makeBlogMainView());
				}
				break;
			case R.id.blog_main_rb2:
				Log.i("wcstest", "2222222222222");
				rbMainBlog.setChecked(false);
				rbMyBlog.setChecked(true);
				rbDiscussMy.setChecked(false);
				addContentView(makeMyBlogView());
				break;
			case R.id.blog_main_rb3:
				Log.i("wcstest", "3333333333333333333");
				rbMainBlog.setChecked(false);
				rbMyBlog.setChecked(false);
				rbDiscussMy.setChecked(true);
				addContentView(makeBlogDiscussView());
				break;
			}
		}
	};

	/**
	 * The flipper is cleared before the add, so it holds one child. showNext then wraps from that
	 * child back to index 0, which leaves the new page displayed.
	 */
	public void addContentView(View view) {
		removeAllViews();
		vfContent.addView(view);
		vfContent.showNext();
	}

	/**
	 * Removes whichever child is showing; with the single child that addContentView leaves, this
	 * empties the flipper.
	 */
	public void exitContentView() {
		int i = vfContent.getDisplayedChild();
		vfContent.removeViewAt(i);
	}

	private void removeAllViews() {
		vfContent.removeAllViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Sends the hardware back key through onBackPressed so it gets the same exit animation as the
	 * title-bar button, and reports the key as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

/*
 * Presents six help pages as tabs of a HelpTabHost and lets horizontal flings page between them.
 * Tabs tagged "0" to "5" each host one HelpTabHost* activity. dispatchTouchEvent passes every
 * touch to a GestureDetector, whose TabHostTouch listener changes the current tab. Flinging left
 * from the last page finishes the activity with a slide animation, and the back key returns to
 * MainActivity. The static helpActivity reference is set in onCreate and used by both the listener
 * and the back handler.
 */
package com.calvivik.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.calvivik.view.base.HelpTabHost;
import com.calvivik.view.util.AppClose;

public class HelpActivity extends TabActivity {
    private static final String TAG = "HelpActivity";
    public static HelpActivity helpActivity;
    private HelpTabHost mTabHost;

    private int currentTabID = 0;

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum horizontal travel, in pixels, for a fling to change page.
         */
        private static final int ON_TOUCH_DISTANCE = 80;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            // A negative difference means the finger moved right; for example, a fling from x=100
            // to x=200 gives -100, which steps back one tab, clamped at the first tab.
            if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
                currentTabID = mTabHost.getCurrentTab() - 1;
                if (currentTabID < 0) {
                    currentTabID = 0;
                }

            } else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
                // On the last tab (index 5 of 6) the next index is 6, which reaches the tab count
                // and finishes the activity.
                currentTabID = mTabHost.getCurrentTab() + 1;
                if (currentTabID >= mTabHost.getTabCount()) {
                    helpActivity.finish();
                    helpActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            }
            // A fling shorter than 80 pixels in either direction leaves currentTabID unchanged, so
            // its previous value is applied again.
            mTabHost.setCurrentTab(currentTabID);
            // Returning false makes the detector report the release as unhandled, so
            // dispatchTouchEvent does not cancel that event.
            return false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppClose.getInstance().Add(this);
        super.onCreate(savedInstanceState);
        helpActivity = this;
        setContentView(R.layout.help);
        mTabHost = (HelpTabHost) findViewById(android.R.id.tabhost);
        init();
        gestureDetector = new GestureDetector(new TabHostTouch());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Events the detector reports as handled are still dispatched, but as ACTION_CANCEL, so
        // child views abandon their pending touch handling.
        if (gestureDetector.onTouchEvent(ev))
            ev.setAction(MotionEvent.ACTION_CANCEL);
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        setIndicator(0, new Intent(this, HelpTabHostOne.class));
        setIndicator(1, new Intent(this, HelpTabHostTwo.class));
        setIndicator(2, new Intent(this, HelpTabHostThree.class));
        setIndicator(3, new Intent(this, HelpTabHostFour.class));
        setIndicator(4, new Intent(this, HelpTabHostFive.class));
        setIndicator(5, new Intent(this, HelpTabHostSix.class));
    }

    /**
     * The tab index serves as both the tag and the indicator label, giving tags "0" to "5" in the
     * order they are added.
     */
    private void setIndicator(int index, Intent intent) {
        String tag = String.valueOf(index);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tag).setContent(intent);
        mTabHost.addTab(tabSpec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press opens MainActivity, finishes this activity, and plays a slide-right
        // transition; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent in = new Intent();
            in.setClass(helpActivity, MainActivity.class);
            startActivity(in);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

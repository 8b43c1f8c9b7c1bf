/*
 * One shared instance keeps watermark style settings set through chained setters. show copies
 * those settings and two lines of text into a new WatermarkDrawable. That drawable becomes the
 * background of a full-size FrameLayout added to the activity's decor view. Only a weak reference
 * to the latest layout is kept, and setVisibility acts on it.
 */
package com.talrivex.lkm.watermark;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class WaterMarkManager {
    private String mText = "";
    private String mText2 = "";
    private int mTextColor = 0x20000000;
    private float mTextSize = 16f;
    private float mRotation = -25f;
    //一行的水印间隔
    private int mTextSpace = 70;
    //行距为对角线长度除以该值
    private int mLineSpace = 12;
    private WeakReference<FrameLayout> mCurrentFrameLayout;

    private WaterMarkManager() {

    }

    private static class Holder {
        private final static WaterMarkManager instance = new WaterMarkManager();
    }

    public WaterMarkManager setText(String text1, String text2) {
        mText = text1;
        mText2 = text2;
        // The constructor is private and only Holder calls it, so the returned singleton is this
        // object and calls can be chained.
        return Holder.instance;
    }

    public WaterMarkManager setTextColor(int color) {
        mTextColor = color;
        return Holder.instance;
    }

    public WaterMarkManager setTextSize(float size) {
        mTextSize = size;
        return Holder.instance;
    }

    public WaterMarkManager setRotation(float rotation) {
        mRotation = rotation;
        return Holder.instance;
    }

    public WaterMarkManager setTextSpace(int space) {
        mTextSpace = space;
        return Holder.instance;
    }

    public WaterMarkManager setLineSpace(int lineSpace) {
        mLineSpace = lineSpace;
        return Holder.instance;
    }

    public void show(Activity activity) {
        // Uses the text stored by setText; both lines are empty until it is called.
        show(activity, mText, mText2);
    }

    public void show(Activity activity, String text1, String text2) {
        // Settings are copied at this moment, so later setter calls do not change a watermark
        // already shown.
        WatermarkDrawable markDrawable = new WatermarkDrawable();
        markDrawable.mText = text1;
        markDrawable.mText2 = text2;
        markDrawable.mTextColor = mTextColor;
        markDrawable.mTextSize = mTextSize;
        markDrawable.mRotation = mRotation;
        markDrawable.mTextSpace = mTextSpace;
        markDrawable.mLineSpace = mLineSpace;

        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackground(markDrawable);
        if (mCurrentFrameLayout != null){
            // This only drops the reference; a layout added by an earlier call is not removed from
            // its decor view.
            mCurrentFrameLayout.clear();
        }
        mCurrentFrameLayout = new WeakReference<>(frameLayout);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Added as the last child, the layout is drawn after the existing content and covers it.
        decor.addView(frameLayout);
    }

    public void setVisibility(int visibility){
        if (mCurrentFrameLayout == null){
            return;
        }
        // get returns null once the layout has been collected, and in that case the call does
        // nothing.
        FrameLayout frameLayout = mCurrentFrameLayout.get();
        if (frameLayout != null){
            frameLayout.setVisibility(visibility);
        }
    }

    public static WaterMarkManager getInstance() {
        return Holder.instance;
    }
}

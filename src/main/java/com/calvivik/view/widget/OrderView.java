/*
 * Watches a scroll container and reports, through StayViewListener, when a tracked stay view
 * scrolls past its top edge and back. The caller first passes the stay view, scroll view and
 * listener to setStayView. computeScroll then compares scroll offsets each time the framework
 * calls it, and the up flag alternates between show and gone checks so that each show is paired
 * with a later gone.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class OrderView extends LinearLayout{

    /**
     * Splits the stay view's height into six steps, and currLine picks how many of them shift the
     * show threshold.
     */
    private int countLine = 6;

    private StayViewListener stayViewListener;
    private View stayView;
    private MyScroll scrollView;
    private Context mContext;
    private Scroller scroller;

    //up 表示将出现再循环
    boolean up = true;

    /**
     * This value is static, so every OrderView instance reads the same line index.
     */
    public static int currLine = 0;

    /**
     * This constructor skips init, so orientation is not set to vertical and no Scroller is
     * created.
     */
    public OrderView(Context context){
        super(context);
        mContext = context;
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setStayView(View stayView, MyScroll scrollView,
                            StayViewListener stayViewListener) {
        this.stayView = stayView;
        this.scrollView = scrollView;
        this.stayViewListener = stayViewListener;
    }

    private void init(){
        setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(mContext);

    }

    @Override
    public void computeScroll() {
        // Nothing happens until setStayView has supplied all three references.
        if(stayView == null || scrollView == null || stayViewListener == null){
            return;
        }

        if(currLine < 0){
            currLine = 0;
        }

        if(currLine > 5){
            currLine = 5;
        }

        // The multiplication runs before the division. With a height of 600 and currLine 2, the
        // result is 2*600/6 = 200 subtracted from scrollY.
        int areaScroll = scrollView.getScrollY() - currLine * stayView.getHeight()/countLine;
        int subScroll = scrollView.getScrollY() - stayView.getHeight();
        // While up is set, crossing the stay view's top fires onStayViewShow once and flips the
        // flag. If that happens, the gone check below runs in the same call.
        if(up){
            if(areaScroll >= stayView.getTop()){
                stayViewListener.onStayViewShow();
                up = false;
            }
            if(subScroll >= stayView.getTop()){
                stayViewListener.onInnerViewGone();
            }
        }
        if(!up){
            // Since bottom minus height equals the top, this fires when scrolling back to or above
            // the top, and it re-arms the show check.
            if(areaScroll <= stayView.getBottom() - stayView.getHeight()){
                stayViewListener.onStayViewGone();
                up = true;
            }
            if(subScroll <= stayView.getBottom() - stayView.getHeight()){
                stayViewListener.onInnerViewShow();
            }
        }
    }

    public interface StayViewListener{
        void onStayViewShow();
        void onStayViewGone();
        void onInnerViewShow();
        void onInnerViewGone();
    }

}

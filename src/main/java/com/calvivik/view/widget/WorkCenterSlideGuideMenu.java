/*
 * Builds a horizontal tab bar from a radio group and animates a marker under the selected tab. The
 * tab count comes from an image array named in XML. Tapping a tab does four things in order: it
 * notifies the SlideGuideClick listener with the tab index, records the tab's bounds as the marker
 * target, posts a MOVE message and recolours every label. The handler then calls move() every
 * DELAY ms, shifting mNowRect toward mEndRect until it arrives. Each onDraw draws a bottom line
 * with a triangular bump at mNowRect's current position.
 */
package com.calvivik.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvivik.view.R;

public class WorkCenterSlideGuideMenu extends RadioGroup{
	/**
	 * bitmapWidth is the base width of the triangular bump in pixels; xoff is recomputed on every
	 * draw, so its initial 7 only holds until the first onDraw.
	 */
	int bitmapHigh = 18, bitmapWidth = 20,xoff = 7;
	private SlideGuideClick slideGuideClick ;
    private RadioButton flowButton;
    private RadioButton chartButton;
    private RadioButton statueButton;
    public RadioButton getFlowButton() {
		return flowButton;
	}

	public RadioButton getChartButton() {
		return chartButton;
	}

	public RadioButton getStatueButton() {
		return statueButton;
	}

	/**
	 * DELAY is the pause in milliseconds between animation steps, SPEED the pixels moved per step,
	 * and MOVE the only message code the handler acts on.
	 */
	private static final int DELAY = 5;
    private static final int MOVE = 1;
    private static final int SPEED = 50;
    
    private Context context;
    private TypedArray menuImages;//菜单图片
    private TypedArray menuNames;//菜单名称
    
    private Drawable sliderDrawable;//滑块图片
    private Rect mNowRect = new Rect();//当前的位置
    private Rect mEndRect = new Rect();//最终的位置
    
    /**
     * Index of the selected tab; each click rewrites it, and onLayout and onDraw read it to place
     * the marker and pick the bump offset.
     */
    private int defaultIndex = 0;//默认游标位置
    private Paint paint =new Paint();
    
    @SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MOVE) {
                if (!move()) {
                    sendEmptyMessageDelayed(MOVE, DELAY);
                }
            }
        }
    };

    private void initPaint(){
    	paint.setAntiAlias(true); //设置画笔为抗锯齿
        paint.setColor(Color.parseColor("#d1d2d4")); //设置画笔颜色  
        paint.setStrokeWidth((float) 2.2); //线宽
    }
    
    /**
     * 在xml中声明
     * @param context
     * @param attrs
     */
	public WorkCenterSlideGuideMenu(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        if (isInEditMode()) {
            return;
        }
        // Indices 0, 1 and 2 of the slideguide styleable are the image array, the name array and
        // the slider drawable; -1 marks an absent resource, which leaves that array null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideguide);
        final int mImagesId = a.getResourceId(0, -1);
        final int mNamesId = a.getResourceId(1, -1);
        sliderDrawable = a.getDrawable(2);
    	if (mImagesId != -1) {
            menuImages = context.getResources().obtainTypedArray(mImagesId);
        }
        if (mNamesId != -1) {
        	menuNames = context.getResources().obtainTypedArray(mNamesId);
        }
        // Without an image array, loadMenu returns early and no tabs are added.
        loadMenu();
        a.recycle();
        initPaint();
	}
	
	public WorkCenterSlideGuideMenu(Context context) {
		// This path never calls loadMenu, so the group starts with no tabs.
		super(context);
		// 用new WorkCenterSlideGuideMenu(context)创建时将调用此构造函数
		initPaint();
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isInEditMode()) {
            return;
        }
        
        // Every layout snaps the marker to the selected child's hit rect, so the bump lines up
        // again after tab sizes change.
        View selected = getChildAt(defaultIndex);
        if (selected != null) {
            selected.getHitRect(mNowRect);
        }
        invalidate();
        super.onLayout(changed, l, t, r, b);
    }
    
    private void loadMenu() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Radio groups normally skip onDraw; clearing this flag lets the bottom line and bump be
        // drawn.
        setWillNotDraw(false);
    	removeAllViews();
    	if (menuImages == null) return ;
        for (int i = 0; i < menuImages.length(); i++) {
            RadioButton tab = new RadioButton(getContext());
            // The index is stored as a string tag and parsed back in the click handler to report
            // and record the selection.
            tab.setTag(i + "");
            tab.setButtonDrawable(new BitmapDrawable());
            tab.setPadding(0, 5, 0, 5);
            tab.setGravity(Gravity.CENTER);
            // The label comes from a fixed string array indexed by i; menuImages only decides how
            // many tabs exist.
            tab.setText(getContext().getResources().getStringArray(R.array.work_center_menuNames)[i]);
            if (i == defaultIndex) {
            	tab.setTextColor(getContext().getResources().getColor(R.color.blue));
			}else{
				tab.setTextColor(getContext().getResources().getColor(R.color.grey2));
			}
            tab.setTextSize(20);//此为sp单位
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slideGuideClick != null) {
                    	slideGuideClick.onSlideGuideClick(Integer.parseInt(v.getTag().toString()));
                    }
                    // selectTab must see the old mNowRect before the animation starts, so it runs
                    // before any redraw.
                    selectTab(v);
                    defaultIndex = Integer.parseInt(v.getTag().toString());
                    for (int i = 0; i < getChildCount(); i++) {
                    	RadioButton view = (RadioButton) getChildAt(i);
                    	if (view == null) {
                    		return;
                    	}else if (i == defaultIndex) {
                    		view.setTextColor(getContext().getResources().getColor(R.color.blue));
        				}else{
        					view.setTextColor(getContext().getResources().getColor(R.color.grey2));
        				}
    				}
                }
            });
            
            addView(tab,new LayoutParams(0, LayoutParams.WRAP_CONTENT,1f));
            
            // Clicking tab 0 as soon as it is added marks it selected; during XML construction no
            // listener is set yet, so nothing is notified.
            if (i == 0) {
                tab.performClick();
            }
        }
        // Both arrays are recycled here, so they cannot be reused after this single pass.
        menuImages.recycle();
        if (menuNames != null) {
            menuNames.recycle();
        }
    }
    
    private void selectTab(View v) {
        v.getHitRect(mEndRect);
        // Equal right edges mean the tapped tab is already under the marker, so no animation is
        // posted.
        if (mNowRect.right != mEndRect.right) {//如果不是自身就无论如何都动
            mHandler.sendEmptyMessage(MOVE);
        }
    }

    private boolean move() {
        // Example: left moves from 0 toward 230. Steps give 50, 100, 150 and 200, and then the gap
        // of 30 is within SPEED, so left snaps to 230. Left and right move together, so the width
        // is kept.
        if (Math.abs(mNowRect.left - mEndRect.left) <= SPEED) {
            mNowRect.left = mEndRect.left;
            mNowRect.right = mEndRect.right;
            invalidate();
            return true;
        }
        int fk = mNowRect.left < mEndRect.left ? 1 : -1;//true 1,false -1
        mNowRect.left += fk * SPEED;
        mNowRect.right += fk * SPEED;
		
        invalidate();
        return false;
    }
    
    //绘图
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	//沿底部画一条折线，在当前选中项下方向上凸起一个三角形
    	float l = (mNowRect.left + mNowRect.right - 39) / 2.0F; 
    	int t = getHeight() - 21;
    	int b = getHeight() - 3;
    	
    	// The offset depends on which tab is selected: index 0 uses 7 minus 1.7 times the paint's
    	// text size, index 1 uses 7 minus that size, and the rest use 7. Results are truncated to
    	// int.
    	if (defaultIndex == 0) {
    		double sp = paint.getTextSize();
    		xoff = (int) (7 - sp * 1.7);
		}else if (defaultIndex == 1) {
			xoff = (int) (7 - paint.getTextSize());
		}else{
			xoff = 7;
		}
    	
    	// The four segments run from the left edge to the bump, up to its apex at half of
    	// bitmapWidth, back down, and on to the right edge. The apex is 18 px above the baseline.
    	canvas.drawLine(0, b, (l + xoff), b, paint);//凸起左侧的横线
    	canvas.drawLine((l + xoff), b, (l + xoff + bitmapWidth/2.0F), t, paint);//凸起左边的斜线
    	canvas.drawLine((l + xoff + bitmapWidth/2.0F), t, (l + xoff + bitmapWidth), b, paint);//凸起右边的斜线
    	canvas.drawLine((l + xoff + bitmapWidth), b, getWidth(), b, paint);//凸起右侧的横线
    }

	/**
	 * Receives the zero-based index of the tapped tab before the marker starts moving.
	 */
	public interface SlideGuideClick{
		public void onSlideGuideClick(int i);
	}
	
	public SlideGuideClick getOnSlideGuideClick() {
		return slideGuideClick;
	}

	public void setOnSlideGuideClick(SlideGuideClick slideGuideClick) {
		this.slideGuideClick = slideGuideClick;
	}
	
}

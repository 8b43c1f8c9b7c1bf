/*
 * Builds a horizontal row of equally weighted radio buttons from a styled array resource, and
 * draws a baseline under them with a caret that slides under the selected button. The attribute
 * constructor reads the arrays and calls loadMenu, which creates the buttons and clicks the first
 * one. A click calls the listener, stores the target rectangle and posts MOVE messages, whose
 * handler calls move until the caret arrives. onLayout snaps mNowRect to the child at
 * defaultIndex, and onDraw paints the lines from it.
 */
package com.calvivik.view.widget;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvivik.view.FlowActivity;
import com.calvivik.view.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SlideGuideMenu extends RadioGroup{

	private TypedArray menuImages;
	private TypedArray menuNames;
	private Drawable sliderDrawable;
	
	int bitmapHigh = 18;
	/**
	 * onDraw uses bitmapWidth as the caret's base width; it reassigns xoff on every draw, so the
	 * initial 7 only lasts until the first draw.
	 */
	int bitmapWidth = 20;
	int xoff = 7;
	
	private RadioButton flowButton; 
	private RadioButton chartButton;
	private RadioButton statueButton;
	
	
	private Context context;
	
	/**
	 * The three getters return null when fewer than three entries were loaded or the one-argument
	 * constructor was used, because only loadMenu assigns them.
	 */
	public RadioButton getFlowButton() {
		return flowButton;
	}

	public RadioButton getChartButton() {
		return chartButton;
	}

	public RadioButton getStatueButton() {
		return statueButton;
	}


	private static final int SPEED = 50; 
	private static final int MOVE = 1; 
	private static final int DELAY = 5; 
	
	/**
	 * mNowRect is the caret's current rectangle and moves step by step toward mEndRect, the
	 * clicked button's hit rectangle.
	 */
	private Rect mNowRect = new Rect(); 
	private Rect mEndRect = new Rect(); 
	private int defaultIndex = 0;	
	
	
	private Paint paint = new Paint();

	public interface SlideGuideClick {
		public void onSlideGuideClick(int id);
	}
	
	/**
	 * Builds no buttons and leaves context null; only the paint is prepared.
	 */
	public SlideGuideMenu(Context context) {
		super(context);
		//初始化画笔
		initPaint();
	}
	
	public SlideGuideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		if(isInEditMode()){
			return ;
		}
				
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.slideguide);
		int imagesId = typedArray.getResourceId(0, -1);
		int namesId = typedArray.getResourceId(1, -1);
		sliderDrawable = typedArray.getDrawable(2);
		
		if(imagesId != -1){
			menuImages = context.getResources().obtainTypedArray(imagesId);
		}
		if(namesId != -1){
			menuNames = context.getResources().obtainTypedArray(namesId);
		}

		loadMenu();
		typedArray.recycle();
		
		//初始化画笔
		initPaint();
		
	}
	
	private void initPaint() {
		paint.setAntiAlias(true); 
        paint.setColor(Color.parseColor("#d1d2d4"));  
        paint.setStrokeWidth(2.2f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(isInEditMode()){
			return ;
		}
		// The notch position is reset to the defaultIndex child on every layout, so a relayout
		// snaps it to the current tab.
		View selected = getChildAt(defaultIndex);
		if(selected != null){
			selected.getHitRect(mNowRect);
		}
		invalidate();
		super.onLayout(changed, l, t, r, b);
		
	}
	
	private void loadMenu(){
		
		setOrientation(RadioGroup.HORIZONTAL);
		// RadioGroup is a ViewGroup, which skips onDraw by default, so without this neither the
		// baseline nor the caret would be painted.
		setWillNotDraw(false);
		removeAllViews();
		
		// Only the length of the images array decides how many buttons are made; without it the
		// group stays empty.
		if(menuImages == null){
			return ;
		}
		
		for(int i = 0;i < menuImages.length();i++){
			RadioButton radioButton  = new RadioButton(getContext());
			// The index is kept as a string tag and parsed back in the click listener.
			radioButton.setTag(i + "");
			radioButton.setButtonDrawable(new  BitmapDrawable());
			
			radioButton.setPadding(0, 5, 0, 5);
			radioButton.setGravity(Gravity.CENTER);
			
			// Only indices 0 to 2 get a label, a color and a getter; later entries get empty text.
			String text = "";
			if(i == 0){
				text = "表单       ";
			}else if(i == 1){
				text = "流程图    ";
			}else if(i == 2){
				text = "流程状态";
			}
			
			radioButton.setText(text);
			if(i == 0){
				radioButton.setTextColor(Color.parseColor("#017afd"));
				flowButton = radioButton;
			}else if(i == 1){
				radioButton.setTextColor(Color.parseColor("#e8e8e8"));
				chartButton = radioButton;
			}else if(i == 2){
				radioButton.setTextColor(Color.parseColor("#e8e8e8"));
				statueButton = radioButton;
			}
			
			radioButton.setTextSize(20);
			
			radioButton.setOnClickListener(new OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// Clicks before FlowActivity.isLoaded is true are dropped: no callback, no
					// caret move, and defaultIndex is unchanged.
					if(!FlowActivity.isLoaded){
						NBSActionInstrumentation.onClickEventExit();
						return;
					}
					if(slideGuideClick != null){
						slideGuideClick.onSlideGuideClick(Integer.parseInt(v.getTag().toString()));
					}
					selectTab(v);
					// defaultIndex changes after the slide starts, so onDraw switches to the new
					// tab's xoff at once while the caret is still moving.
					defaultIndex = Integer.parseInt(v.getTag().toString());
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			
			addView(radioButton,new LayoutParams(0,LayoutParams.WRAP_CONTENT, 1));
			
			if(i == 0){
				// This goes through the same listener, so it only has an effect when
				// FlowActivity.isLoaded is already true.
				radioButton.performClick();
			}
		}
	
		// Both arrays are recycled here and must not be read after loadMenu returns.
		menuImages.recycle();
		if(menuNames != null){
			menuNames.recycle();
		}
		
	}
	
	private void selectTab(View v){
		v.getHitRect(mEndRect);
		// Only a change of the right edge starts a slide, so clicking the tab already under the
		// caret posts nothing.
		if (mNowRect.right != mEndRect.right){
			mHandler.sendEmptyMessage(MOVE);
		}
	}
	
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each step reposts MOVE after DELAY milliseconds until move reports arrival.
			if(msg.what == MOVE){
				if (!move()) {
					sendEmptyMessageDelayed(MOVE, DELAY);
				}
			}
		}
	};
	
	private boolean move() {
		// Example: going from left 0 to 300, the calls give 50, 100, 150, 200 and 250; the
		// remaining 50 is not more than SPEED, so the sixth call snaps to 300 and returns true.
		// Left and right shift together, which keeps the width.
		int iX = Math.abs(mNowRect.left - mEndRect.left);
		if (iX <= SPEED) {
			mNowRect.left = mEndRect.left;
			mNowRect.right = mEndRect.right;
			invalidate();
			return true;
		}
		int i = mNowRect.left < mEndRect.left ? 1 : -1;
		mNowRect.left += i * SPEED; 
		mNowRect.right += i * SPEED; 
		invalidate();
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// For a caret rectangle spanning 0 to 240, (240 - 39) / 2 gives 100.5.
		float xStart = ((mNowRect.left + mNowRect.right) - 39) / 2f;
		float yhigh = getHeight()-21;
		float yBottom = getHeight()-3;
		
		// Tab 0 subtracts 1.7 times the paint's text size from 7, tab 1 subtracts the text size
		// once, and other tabs use 7; each result is truncated to int.
		if(defaultIndex == 0){
			xoff = (int) (7 - paint.getTextSize() * 1.7);
		}else if(defaultIndex == 1){
			xoff = (int) (7f - paint.getTextSize());
		}else{
			xoff = 7;
		}
		
		//底下连接线
		canvas.drawLine(0f, yBottom, xStart + xoff, yBottom, paint);
		//下面连接线及最右连接线
		canvas.drawLine(xStart+xoff, yBottom, bitmapWidth/2f+xStart+xoff, yhigh, paint);
        // Together with the previous line, this draws the caret from yBottom up to an apex at
        // yhigh, half of bitmapWidth to the right, and back down; the next line continues the
        // baseline to the right edge.
        canvas.drawLine(bitmapWidth/2f+xStart+xoff, yhigh, bitmapWidth+xStart+xoff, yBottom, paint);
        canvas.drawLine(xStart+bitmapWidth+xoff, yBottom, this.getWidth(), yBottom, paint);
		
	}
	
	public SlideGuideClick getOnSlideGuideClick() {
		return slideGuideClick;
	}

	/**
	 * The listener receives the tab index on each accepted click, before the caret starts moving.
	 */
	public void setOnSlideGuideClick(SlideGuideClick slideGuideClick) {
		this.slideGuideClick = slideGuideClick;
	}
	
	private SlideGuideClick slideGuideClick;
}

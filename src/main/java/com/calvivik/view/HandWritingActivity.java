/*
 * Runs a three-page signing screen with two modes: strip-based handwriting, where FingerView and
 * FingerShowView share a list of bitmap strips, and graffiti, where GriffitiView keeps a list of
 * drawn paths. In each mode the page on screen lives in the view's live list, and the other pages
 * live in that view's pageDatas map, keyed by manyCurIndex 0 to 2. The arrow buttons swap between
 * the live list and the map. HandSighManager is a singleton that holds the page maps between runs:
 * onCreate reads them, and save and finish write them back. Saving renders the non-empty pages,
 * crops them, stacks them into one JPEG under external storage, and reports the result through
 * setResult or a preference entry.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Action;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.DrawPath;
import com.calvivik.view.util.HandSighManager;
import com.calvivik.view.widget.FingerMatrix;
import com.calvivik.view.widget.FingerShowView;
import com.calvivik.view.widget.FingerView;
import com.calvivik.view.widget.GriffitiView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 手写对象
 */
public class HandWritingActivity  extends BaseActivity {
	
	public static final int HandWriting_CODE = 100;
    Intent mIntent = null;
    public FingerView fingerView = null;
    /**
     * Strips for handwriting mode. onCreate seeds it from page 0 of the manager's data, and both
     * views receive this same list. Next-wrap appends to it, undo removes its last strip and clear
     * empties it.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * True while the graffiti palette is active, so clicks act on graffitiView paths. False means
     * handwriting mode, where they act on showView strips. The value is mirrored into the manager
     * on every mode change.
     */
    public boolean iswritingflag = false;
    public GriffitiView graffitiView = null;
    public List<DrawPath> mPathList;
    /**
     * The most recent blank strip created by jumpTonextWrap.
     */
    private Bitmap mBitmap; // 触摸屏上的笔迹bitmap
    /**
     * Holds the stacked output image in the save methods and is recycled after compressing.
     * saveFingerView also points it briefly at each page rendered by showView.
     */
    private Bitmap savebitmap;
    /**
     * Crop size computed by saveSingleGraffiti from the stroke bounds plus padding.
     */
    private int paintWidth;
    private int paintHeight;
    private int currentColor = Color.BLACK; // 当前颜色
    private int currentSize = 1; // 当前画笔大小
    private int currentPaintTool = 0; // 当前所使用的工具
    private Action curAction = null;
    private int screenWidth;
    private int screenHeight;
    // 全局变量
    private boolean eraserFlag = false; // 橡皮擦标记，true表示可以擦
    /**
     * Process-wide singleton, so page data and the mode flag outlive this activity instance.
     */
    private HandSighManager sighHandManager = HandSighManager.getInstance();
    private View writingPalette;
    private View graffitiPalette;
    private RadioGroup PaintColorGroup;
    private RadioGroup paintSizeGroup;
    private LinearLayout layoutPaintSize;
    private LinearLayout layoutPaintCorlor;
    /**
     * Stores the pen choices under four keys: select_color_btn and select_btn_size hold the
     * checked radio ids, and select_color and select_size hold their 0-5 indexes.
     */
    private SharedPreferences preferences;
    private TextView title;
    public FingerShowView showView;
    private ImageView toleft;
    private ImageView toright;
    private DisplayMetrics dm;

    protected ProgressDialog progressDialog;

    /**
     * findViewById must run first, because the restore steps below and initView use the views it
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        this.setContentView(R.layout.handwriting);
        findViewById();
        // On re-creation, the strips saved under "handbitmaps" go to showView.
        if(savedInstanceState!=null){
    		ArrayList<Bitmap> handbitmaps = savedInstanceState.getParcelableArrayList("handbitmaps");
    		showView.setBitmaps(handbitmaps);
    	}
        if(showView!=null){
        	// showView takes the manager's whole page map, but only page 0's strips are copied
        	// into the live list. The display therefore starts on the first page's content.
        	if(sighHandManager.getMangPageDatas()!=null){
        		showView.pageDatas = sighHandManager.getMangPageDatas();
        		if(sighHandManager.getMangPageDatas().get(0)!=null){
        			bitmaps.addAll(sighHandManager.getMangPageDatas().get(0));
        		}
        	}
        	showView.setDataBitmaps(bitmaps);
        }
        initView();
        // Runs the paint_writing branch of onClickListener, so the screen opens in graffiti mode
        // with the flag set and mirrored into the manager.
        paintWriting.performClick();
        // That branch swaps these two buttons only when paintNextWrap.isShown() is true, so they
        // are set here directly.
        paintNextWrap.setVisibility(View.GONE); 
        eraserButton.setVisibility(View.VISIBLE); 
    }

    // 确认键以及其他功能键的设置
    private TextView paintSize, paintColor, paintEraser, paintUndo, paintClear, paintNextWrap, paintWriting, paintWhiteBoard;
    private View btnSave;
    private String fileimagpath;
    private SharedPreferences sizepreferences;
    private SharedPreferences colorpreferences;
    private String savePath;
    public View btnBack;
    private ToggleButton paintWritingorGraffiti;
    private ToggleButton eraserButton;

    /**
     * Binds the views and restores the saved pen choices. fingerView is bound before the radio
     * groups are set up, because their change listener calls fingerView.setColor and setSize.
     */
    private void findViewById() {
        showView = (FingerShowView)findViewById(R.id.showview);
        fingerView = (FingerView)findViewById(R.id.fingerView);
        // Gives fingerView a reference to the display view it works with.
        fingerView.showView = showView;
        writingPalette = findViewById(R.id.palette_writing);
        graffitiPalette = findViewById(R.id.palette_graffiti);
        graffitiView = (GriffitiView)findViewById(R.id.graffitiView);
        eraserButton = (ToggleButton)findViewById(R.id.paint_eraser);
        title = (TextView)findViewById(R.id.title);
        btnSave = findViewById(R.id.save);
        btnBack = findViewById(R.id.back);
        paintSize = (TextView)findViewById(R.id.paint_size);
        paintColor = (TextView)findViewById(R.id.paint_color);
        paintUndo = (TextView)findViewById(R.id.paint_undo);
        paintClear = (TextView)findViewById(R.id.paint_clear);
        paintNextWrap = (TextView)findViewById(R.id.paint_nextwrap);
        preferences = getSharedPreferences("pen_size_color", MODE_PRIVATE);
        @SuppressWarnings("unused")
    	SharedPreferences.Editor editor = preferences.edit();
        PaintColorGroup = ((RadioGroup)findViewById(R.id.select_pen_color));
        // Falls back to color_1 when no color has been saved. Size falls back to size_4 in the
        // same way.
        int colorid = preferences.getInt("select_color_btn", R.id.color_1);
        PaintColorGroup.setOnCheckedChangeListener(groupOnChangeListener);
        // The listener is attached before check, so restoring a choice runs onCheckedChanged. That
        // re-applies the FingerMatrix value and saves the preferences again.
        PaintColorGroup.check(colorid);
        PaintColorGroup.setFocusable(true);
        paintSizeGroup = (RadioGroup)findViewById(R.id.select_pen_size);
        paintSizeGroup.setOnCheckedChangeListener(groupOnChangeListener);
        paintSizeGroup.check(preferences.getInt("select_btn_size", R.id.size_4));
        layoutPaintSize = (LinearLayout)findViewById(R.id.pen_size);
        layoutPaintCorlor = (LinearLayout)findViewById(R.id.pen_color);
        paintWriting = (TextView)findViewById(R.id.paint_writing);
        paintWhiteBoard = (TextView)findViewById(R.id.paint_writeboard);
    }
    /**
     * Refreshes the arrow icons and the page title for whichever mode is active. The left arrow is
     * active above page 0 and the right arrow below page 2. For example, manyCurIndex 1 enables
     * both arrows and shows "2/3".
     */
    public void updateTopArror(){
    	if(iswritingflag){
    		if(graffitiView.manyCurIndex>0 ){
    			toleft.setImageResource(R.drawable.left_do);
        	}else{
        		toleft.setImageResource(R.drawable.left_undo);
        	}
    		if(graffitiView.manyCurIndex<2){
        		toright.setImageResource(R.drawable.right_do);
        	}else{
        		toright.setImageResource(R.drawable.right_undo);
        	}
    		title.setText((graffitiView.manyCurIndex+1)+"/3");
    	}else{
    		if(showView.manyCurIndex>0 ){
    			toleft.setImageResource(R.drawable.left_do);
        	}else{
        		toleft.setImageResource(R.drawable.left_undo);
        	}
    		if(showView.manyCurIndex<2){
        		toright.setImageResource(R.drawable.right_do);
        	}else{
        		toright.setImageResource(R.drawable.right_undo);
        	}
    		title.setText((showView.manyCurIndex+1)+"/3");
    	}
    }

    /**
     * Sets up page navigation, screen metrics, touch and click listeners, then re-enters graffiti
     * mode if the manager was left there with data.
     */
    private void initView() {
    	toleft = (ImageView)findViewById(R.id.toleft);
    	toright = (ImageView)findViewById(R.id.toright);
    	toleft.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(iswritingflag){
    				// The guard keeps the index at 0 or above. The current paths are copied into
    				// the stored list for this page, reusing that list object when one exists. The
    				// pre-decrement below then moves to the previous page before it is looked up.
    				// Example: on index 1, page 1 is stored, the index becomes 0, page 0's paths
    				// load, and invalidate redraws them.
    				if(graffitiView.manyCurIndex>0 ){
    	    			//保存当前页
    	        		List<GriffitiView.DrawPath> temp = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
    	        		if(temp==null){
    	        			temp=new ArrayList<GriffitiView.DrawPath>();
    	        		}
    	        		temp.clear();
    	        		temp.addAll(graffitiView.mPaintList);
    	        		graffitiView.pageDatas.put(graffitiView.manyCurIndex, temp);
    	        		graffitiView.mPaintList.clear();
    	    			//获取上一页的数据
    	        		temp = graffitiView.pageDatas.get(--graffitiView.manyCurIndex);
    	        		if(temp!=null) {
    	        			graffitiView.mPaintList.addAll(temp);
    	        		}
    	        		graffitiView.invalidate();
    	        	}
    			}else{
    				//保存当前页
    				if(showView.manyCurIndex>0 ){
    					// stopDraw stays true while the shared strip list is being cleared and
    					// refilled, and is reset once the new page is in place.
    					showView.stopDraw = true;
    	        		List<Bitmap> temp = showView.pageDatas.get(showView.manyCurIndex);
    	        		if(temp==null){
    	        			temp= new ArrayList<Bitmap>();
    	        		}
    	        		temp.clear();
    	        		temp.addAll(showView.bitmaps);
    	        		showView.pageDatas.put(showView.manyCurIndex, temp);
    	        		showView.bitmaps.clear();
    	        		//获取上一页的数据
    	        		temp = showView.pageDatas.get(--showView.manyCurIndex);
    	        		// A missing or empty previous page leaves the display blank. isClickToBack
    	        		// is then set to flag a backward move to showView.
    	        		if(temp!=null && !temp.isEmpty()) {
    	        			showView.bitmaps.addAll(temp);
    	        		}
    	    			showView.stopDraw = false;
    	    			showView.isClickToBack = true;
    	    		}
    				
	        	}
    			updateTopArror();
    		}
    	});
    	toright.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(iswritingflag){
        			// The upper bound of 2 caps navigation at three pages, which matches the loops
        			// of 3 in the save methods.
        			if(graffitiView.manyCurIndex<2 ){
        				//保存当前页
        				List<GriffitiView.DrawPath> temp = graffitiView.pageDatas.get(graffitiView.manyCurIndex);
        				if(temp==null){
        					temp=new ArrayList<GriffitiView.DrawPath>();
        				}
        				temp.clear();
        				temp.addAll(graffitiView.mPaintList);
        				graffitiView.pageDatas.put(graffitiView.manyCurIndex, temp);
        				graffitiView.mPaintList.clear();
        				//获取下一页的数据
        				temp = graffitiView.pageDatas.get(++graffitiView.manyCurIndex);
        				if(temp!=null) {
        					graffitiView.mPaintList.addAll(temp);
        				}
        				graffitiView.invalidate();
        			}
        		}else{
        			//保存当前页
        			if(showView.manyCurIndex<2 ){
        				// Same store-then-load sequence as the left arrow, but the pre-increment
        				// moves to the next page.
        				showView.stopDraw = true;
        				List<Bitmap> temp = showView.pageDatas.get(showView.manyCurIndex);
        				if(temp==null){
        					temp= new ArrayList<Bitmap>();
        				}
        				temp.clear();
        				temp.addAll(showView.bitmaps);
        				showView.pageDatas.put(showView.manyCurIndex, temp);
        				showView.bitmaps.clear();
        				//获取下一页的数据
        				temp = showView.pageDatas.get(++showView.manyCurIndex);
        				if(temp!=null) {
        					showView.bitmaps.addAll(temp);
        				}
        			    showView.stopDraw = false;
        			}
        				
        		}
        		updateTopArror();
    		}
    	});
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // 获取屏幕宽度和高度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Both views get the activity's list, so appends, undo and clear here affect what both
        // views use.
        showView.setDataBitmaps(bitmaps);
        fingerView.setDataBitmaps(bitmaps);
        // Touching the canvas closes any open size or color panel. Returning false lets the view's
        // own touch handling still draw the stroke.
        graffitiView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (layoutPaintSize.isShown())
						layoutPaintSize.setVisibility(View.GONE);
					if (layoutPaintCorlor.isShown()) {
						layoutPaintCorlor.setVisibility(View.GONE);
					}
					return false;
				}
			});
        fingerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (layoutPaintSize.isShown())
					layoutPaintSize.setVisibility(View.GONE);
				if (layoutPaintCorlor.isShown()) {
					layoutPaintCorlor.setVisibility(View.GONE);
				}
				
				return false;
			}
		});
        paintSize.setOnClickListener(onClickListener);
        paintColor.setOnClickListener(onClickListener);
        paintUndo.setOnClickListener(onClickListener);
        paintClear.setOnClickListener(onClickListener);
        paintNextWrap.setOnClickListener(onClickListener);
        paintWriting.setOnClickListener(onClickListener);
        paintWhiteBoard.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        btnBack.setOnClickListener(onClickListener);
        eraserButton.setOnCheckedChangeListener(toggleChangeListener);
        // Restores graffiti mode with the same visibility changes as the paint_writing click, but
        // only when the manager says that mode was active and it holds data.
        if(sighHandManager.isIswritingflag() && !sighHandManager.isEmpty()){ 
        	updateTopArror();
			graffitiPalette.setVisibility(View.VISIBLE); 
			writingPalette.setVisibility(View.GONE); 
			paintWhiteBoard.setVisibility(View.VISIBLE); 
			paintWriting.setVisibility(View.GONE); 
			paintNextWrap.setVisibility(View.GONE); 
			eraserButton.setVisibility(View.VISIBLE); 
			iswritingflag = true ;
        }
        // Whatever mode results is written back so the next run can restore it.
        sighHandManager.setIswritingflag(iswritingflag);
    }
    
    private CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {  
        @Override  
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            switch (buttonView.getId()) {  
            case R.id.paint_eraser:
                // Checking the eraser makes the pen white in FingerMatrix after clearing
                // graffitiView's draw state. Unchecking it reloads the saved color through
                // setTouchColor.
                if (isChecked) {
                	//橡皮擦，置空  
                	graffitiView.isDrawEmpty();
                	if(graffitiView != null){
						FingerMatrix.colorValue= Color.WHITE;
					}
                }else{
                	setTouchColor();
                }
            }  
        }         
    };
    
    /**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// The file produced by the last save. It is null when rendering or writing failed.
		private File file;
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.paint_size:
				// The size and color panels exclude each other: opening one hides the other, and a
				// second click on the same button hides it again.
				layoutPaintCorlor.setVisibility(View.GONE);
				if (layoutPaintSize.isShown()) {
					layoutPaintSize.setVisibility(View.GONE);
				} else {
					layoutPaintSize.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.paint_color:
				layoutPaintSize.setVisibility(View.GONE);
				if (layoutPaintCorlor.isShown()) {
					layoutPaintCorlor.setVisibility(View.GONE);
				} else {
					layoutPaintCorlor.setVisibility(View.VISIBLE);
				}
				break;
			case  R.id.paint_nextwrap:
				jumpTonextWrap();
				break;
			case  R.id.paint_clear:
				// Handwriting mode clears the strips and the manager's extra bitmaps. Graffiti
				// mode clears the manager's per-page history and every path in the view.
				if(!iswritingflag){
					clearScreen();
				}else{
					if(graffitiView!=null){
						sighHandManager.removAllSingleHistory();
						graffitiView.emptyAll();
					}
				}
				break;
				// Enters graffiti mode. setChecked(false) fires the toggle listener only if the
				// eraser was on, and that restores the saved pen color.
				case  R.id.paint_writing:
					graffitiPalette.setVisibility(View.VISIBLE);
					writingPalette.setVisibility(View.GONE);
					paintWhiteBoard.setVisibility(View.VISIBLE);
					paintWriting.setVisibility(View.GONE);
					if(paintNextWrap.isShown()){
						paintNextWrap.setVisibility(View.GONE);
						eraserButton.setVisibility(View.VISIBLE);
					}
					
					
					iswritingflag = true ;
					sighHandManager.setIswritingflag(iswritingflag);
					eraserButton.setChecked(false);
					updateTopArror();
					break;
				case  R.id.paint_writeboard:
					// The eraser made the pen white, so the saved color is restored before the
					// eraser button is hidden.
					if(eraserButton.isChecked())
					setTouchColor();
					
					if(paintWhiteBoard.isShown()){
						paintWhiteBoard.setVisibility(View.GONE);
						paintWriting.setVisibility(View.VISIBLE);
					}
					if(eraserButton.isShown()){
						eraserButton.setVisibility(View.GONE);
						paintNextWrap.setVisibility(View.VISIBLE);
					}
					graffitiPalette.setVisibility(View.GONE);
					writingPalette.setVisibility(View.VISIBLE);
					iswritingflag = false ;
					sighHandManager.setIswritingflag(iswritingflag);
					updateTopArror();
					break;
				case  R.id.paint_undo:{
					// Handwriting undo drops the newest strip and does nothing on an empty list.
					// Graffiti undo is handed to the view's revocation.
					if(!iswritingflag){
						if(bitmaps!=null && bitmaps.size()>0)
						bitmaps.remove(bitmaps.size()-1);
					}else{
						graffitiView.isDrawEmpty();
						graffitiView.revocation();
					}
					break;
				}
			case R.id.back:{
				// 返回参数
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			}
			case R.id.save:{
				try {
					// Copies of the current page in both modes go into the page maps, so later
					// clears of the live lists cannot alter what the manager holds. The flag set
					// afterwards stops finish from storing the pages again.
					graffitiView.pageDatas.put(graffitiView.manyCurIndex, new ArrayList<GriffitiView.DrawPath>(graffitiView.mPaintList));
					sighHandManager.setGriffitiDatas(graffitiView.pageDatas);
					showView.pageDatas.put(showView.manyCurIndex, new ArrayList<Bitmap>(showView.bitmaps));
					sighHandManager.setMangPageDatas(showView.pageDatas);
					hasDataPutToSignManager = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
					// When the manager holds nothing, the screen closes with RESULT_OK and no
					// image is written.
					if(sighHandManager.isEmpty()){
						setResult(Activity.RESULT_OK);
						finish();
					}else{
					sighHandManager.setIswritingflag(iswritingflag);
					
					if(!iswritingflag){
						// When showView reports cannotDraw, saving stops with a toast. The flag is
						// reset so finish stores the live pages instead.
						if(showView.cannotDraw){
							ActivityUtil.DisplayToast(HandWritingActivity.this, 
									getResources().getString(R.string.save_failure)+":"
							      +getResources().getString(R.string.out_of_words));
							hasDataPutToSignManager = false;
							break;
						}else{
							// The cursor is turned off around the render so it does not appear in
							// the saved image.
							FingerShowView.isDrawCursor = false;
							 file = saveFingerView();
							FingerShowView.isDrawCursor = true;
						}
					}else{
						showView.stopDraw = true;
						file = saveGraffiti();
					}
					// A conversation caller receives the image path, lower-cased, through the
					// application preferences instead of a result code. Other callers get
					// RESULT_OK only when a file was written. Otherwise the activity keeps its
					// default RESULT_CANCELED.
					if(getIntent().hasExtra("IsConversationTag") 
							&& file != null){
						EMobileApplication.mPref.edit().putString("HandImgFilePath",file.getAbsolutePath().toLowerCase()).commit();
						finish();
					}else{
						if(file!=null){
							setResult(Activity.RESULT_OK);
						}
					finish();
					}
				}
				break;
			}
			}
		}
	};
	/**
	 * Set when a save has copied the pages into the manager. finish reads it to avoid overwriting
	 * those copies with the live lists.
	 */
	private boolean hasDataPutToSignManager;
	
	
	 // 颜色选择监听事件  
    private RadioGroup.OnCheckedChangeListener groupOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
    	@Override
    	public void onCheckedChanged(RadioGroup group, int checkedId) {
    		if (group.getId() == R.id.select_pen_color) {
    			int index = 0;
    			switch (checkedId) {
    			case R.id.color_1:
    				FingerMatrix.colorValue = Color.rgb(255, 0, 0);;
    				index = 0;
    				break;
    			case R.id.color_2:
    				FingerMatrix.colorValue = Color.rgb(255, 153, 0);
    				index = 1;
    				break;
    			case R.id.color_3:
    				FingerMatrix.colorValue = Color.rgb(255, 255, 0);
    				index = 2;
    				break;
    			case R.id.color_4:
    				FingerMatrix.colorValue = Color.rgb(0, 160, 0);
    				index = 3;
    				break;
    			case R.id.color_5:
    				FingerMatrix.colorValue = Color.rgb(0, 100, 200);
    				index = 4;
    				break;
    			case R.id.color_6:
    				FingerMatrix.colorValue = Color.rgb(0, 0, 0);
    				index = 5;
    				break;
    			}
    			// The chosen color goes to the manager as well as to the live pen.
    			sighHandManager.setColor(FingerMatrix.colorValue);
    			// 调用setColor方法时,要更新一下画质的画笔
    			fingerView.setColor(FingerMatrix.colorValue);
    			preferences.edit()
    			.putInt("select_color_btn", checkedId)
    			.putInt("select_color", index).commit();
    			
    		} else if (group.getId() == R.id.select_pen_size) {
    			// Pen sizes run from 11 to 27 for size_1 to size_6. The index is saved as
    			// select_size and the radio id as select_btn_size.
    			int index = 0;
    			switch (checkedId) {
    			case R.id.size_1:
    				FingerMatrix.penSizeValue = 11;
    				index = 0;
    				break;
    			case R.id.size_2:
    				FingerMatrix.penSizeValue = 14;
    				index = 1;
    				break;
    			case R.id.size_3:
    				FingerMatrix.penSizeValue = 17;
    				index = 2;
    				break;
    			case R.id.size_4:
    				FingerMatrix.penSizeValue = 21;
    				index = 3;
    				break;
    			case R.id.size_5:
    				FingerMatrix.penSizeValue = 24;
    				index = 4;
    				break;
    			case R.id.size_6:
    				FingerMatrix.penSizeValue = 27;
    				index = 5;
    				break;
    			}
    			preferences.edit()
    			.putInt("select_btn_size", checkedId)
    			.putInt("select_size", index).commit();
    			
    			// 调用setSize方法时,要更新一下画质的画笔
    			fingerView.setSize(FingerMatrix.penSizeValue);
    		}
    	}
    };
	
    /**
     * Hardware back behaves like the back button: it cancels, and finish stores the live pages.
     */
    @Override
    public void onBackPressed() {
    	setResult(Activity.RESULT_CANCELED);
		finish();
    }

    /**
     * 操作完成后，关闭Activity，并且写返回信息
     */
    @Override
    public void finish() {
    	// A conversation caller gets a cleared manager. Otherwise, unless a save already handed
    	// pages over, the live lists themselves are stored for the current page. Exceptions are
    	// only printed, so super.finish always runs.
    	try {
    		showView.stopDraw = true;
    		if(getIntent().hasExtra("IsConversationTag")){
    			sighHandManager.removeAll();
    		}
    		else if (!hasDataPutToSignManager){
				graffitiView.pageDatas.put(graffitiView.manyCurIndex, graffitiView.mPaintList);
				sighHandManager.setGriffitiDatas(graffitiView.pageDatas);
				showView.pageDatas.put(showView.manyCurIndex, showView.bitmaps);
				sighHandManager.setMangPageDatas(showView.pageDatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	super.finish();
    	
    	// The push-right transition mirrors the push-left one played in onCreate.
    	overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }
    
    
    /**
	 * 将各页手写内容拼接后保存为图片文件
	 * 
	 * @return
	 */
	protected File saveFingerView() {
		// Renders each non-empty handwriting page through showView, crops it to the used area, and
		// stacks the pages top to bottom. For the current page it takes a snapshot of the live
		// strips, and for other pages the stored lists. Example: two pages with used heights 160
		// and 80 give a 240-pixel-high image, with the second page drawn at top 160.
		FingerShowView.isDrawCursor = false;
		File file = null;
		Matrix matrix = new Matrix();
		Bitmap temp = null;
		int width =0;
		int height=0;
		int totalHeight = 0;
		List<Bitmap> pbitmaps = null;
		List<Bitmap> pageData1 = new ArrayList<Bitmap>();
		pageData1.addAll(showView.bitmaps);
		pbitmaps = new ArrayList<Bitmap>(3);
		int bWidth = showView.getbitmapWidth();
		showView.getHeight();
			for(int i = 0; i < 3; i++){
				temp = null;
				List<Bitmap> pageData =  null;
				if(i== showView.manyCurIndex){
					pageData = pageData1;
				}else{
					pageData = showView.pageDatas.get(i);
				}
				// Pages with no strips add no height and no slice.
				if(pageData==null|| pageData.isEmpty()) continue;
				showView.stopDraw = true;
				showView.bitmaps.clear();
				showView.bitmaps.addAll(pageData);
				showView.stopDraw = false;
				// loop renders the strips just loaded. getyLocation then gives the used height of
				// that render.
				showView.loop();
			savebitmap = showView.getBitmap();
			height = showView.getyLocation();
			// 裁减撑掉多余的白色区域
			if(bWidth>savebitmap.getWidth()){
				bWidth = savebitmap.getWidth();
			}
			if(height>savebitmap.getHeight()){
				height = savebitmap.getHeight();
			}
			temp =  Bitmap.createBitmap(savebitmap,0,0,bWidth,height, matrix, true);
			pbitmaps.add(temp);
			totalHeight += height;
		}
			width = showView.getbitmapWidth();
			height = totalHeight;
			// With zero or one page, the height is the last render's used height. A single line is
			// also cut to its used width.
			if(pbitmaps.size()<=1){
				if(showView.getLines() <= 1){
					width = showView.getxLocation();
				}
				height = showView.getyLocation();
			}
			savebitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(savebitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setStrokeWidth(3.0f);
			int top =0;
			for(int i = 0; i < pbitmaps.size(); i++){
				temp = pbitmaps.get(i);
				canvas.drawBitmap(temp, 0, top, paint);
				top+=temp.getHeight();
			}
			
			if (savebitmap != null) {
				try {
					Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					String pathName =Environment
					.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/com.calvivik.view/image/";// 文件路径
					File path1 = new File(pathName);
					if (!path1.exists()) {// 若该文件路径不存在
						path1.mkdirs();
					}
					pathName=null;
					// Conversation saves get a timestamp file name. Every other save overwrites
					// the same handwriting.jpg.
					if(getIntent().hasExtra("IsConversationTag")){
						pathName=Environment
						.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/com.calvivik.view/image/"+System.currentTimeMillis()+".jpg";// 文件路径
					}else{
						pathName=Environment
						.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/com.calvivik.view/image/"+"handwriting.jpg";// 文件路径
					}
					File file1=new File(pathName);
					FileOutputStream fOut = new FileOutputStream(file1);
					savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					// Recycling right after compressing leaves savebitmap unusable. Any failure
					// here leaves file null, so the caller skips RESULT_OK.
					savebitmap.recycle();
					fOut.flush();
					fOut.close();
					file = file1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
			return file;	
	}
	/**
	 * 
	 * 保存涂鸦文件
	 * 
	 * @return
	 */
	private File saveGraffiti(){
		// Stores a copy of the live paths as the current page, then counts the non-empty pages
		// among 0 to 2. More than one page uses the stacked save, otherwise the single-page crop.
		File file = null;
		List<GriffitiView.DrawPath> temp = new ArrayList<GriffitiView.DrawPath>();
		temp.addAll(graffitiView.mPaintList);
		graffitiView.pageDatas.put(graffitiView.manyCurIndex, temp);
		int validCount = 0;
		if(!graffitiView.pageDatas.isEmpty()){
			 validCount = 0;
			 for(int i = 0; i < 3;i++){
				 if(graffitiView.pageDatas.get(i)!=null && !graffitiView.pageDatas.get(i).isEmpty())validCount++;
			 }
		}
		if(validCount >1){// 输入多页涂鸦
			file  = saveManyGraffiti();
		}else{
			// When the live page is empty but another page has paths, that page's list is put into
			// mPaintList so the single save has strokes to bound. If several pages qualified, the
			// last one found would win.
			if(graffitiView.mPaintList==null || graffitiView.mPaintList.isEmpty()){
				// An empty page map means nothing was ever drawn, so there is no file.
				if(graffitiView.pageDatas.isEmpty())return null;
				for(int i = 0; i < 3;i++){
					if(graffitiView.pageDatas.get(i)!=null && !graffitiView.pageDatas.get(i).isEmpty()) {
						graffitiView.mPaintList = graffitiView.pageDatas.get(i);
						graffitiView.invalidate();
					}
				}
			}
			file = saveSingleGraffiti();
			
		}
		// Closes any progress dialog before returning.
		dismissProgrssDialog();
		return file;
	}
	/**
	 * 保存多页的涂鸦文件图片
	 * @return
	 */
	private File saveManyGraffiti(){
		// Builds one vertical slice per non-empty page and stacks them. Each slice spans the
		// view's full width and only the vertical range of the strokes plus 10 pixels of padding.
		// Example: strokes from y 50 to 250 give a slice from 40 to 260, so 220 pixels are added
		// to ltop.
		File file = null;
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int top =0;
		int ltop = 0;
		for(int i = 0; i < 3; i++){
			float left,right,top0,bottom;
			// 以视图下边界作为笔迹上边界的初始值
			left = graffitiView.getLeft();
			right = graffitiView.getRight();
			graffitiView.getTop();
			// Starting top0 at the view's bottom and bottom at 0 lets the first path's bounds
			// replace both values.
			top0 = graffitiView.getBottom();
			List<GriffitiView.DrawPath> pageData = graffitiView.pageDatas.get(i);
			if(pageData==null || pageData.isEmpty()) continue;
			graffitiView.mPaintList.clear();
			graffitiView.mPaintList.addAll(pageData);
			graffitiView.invalidate();
			
			Matrix matrix = new Matrix();
			
			bottom = 0; 
			// 获取该区域的bitmap
			for (GriffitiView.DrawPath drawPath : pageData) {
				Path p = drawPath.path;  
				RectF bounds = new RectF(); 
				p.computeBounds(bounds, true);
				if (bounds.top < top0) { 
					top0 = bounds.top; 
				} 
				if (bounds.bottom > bottom) { 
					bottom = bounds.bottom; 
				} 
			}
			// 对取到的区域做适当的裁剪
			top0 -= 10;
			bottom += 10;
			
			// The slices are cut from the view's drawing cache after the page's paths are loaded
			// into mPaintList.
			graffitiView.setDrawingCacheEnabled(true);
			Bitmap b = graffitiView.getDrawingCache();
			// Padding can push the range past the cache, so top0 is clamped to 0 and bottom to the
			// cache height.
			if (top0 < 0) { 
				top0 = 0; 
			} 
			if (bottom > b.getHeight()) { 
				bottom = b.getHeight(); 
			}
			ltop+=(bottom-top0);
			// 裁剪
			Bitmap temp =  Bitmap.createBitmap(b, (int)left, (int)top0, (int)(right-left),(int)(bottom-top0), matrix, true);
			bitmaps.add(temp);
		}
		
		// The output is as wide as the view and as tall as the sum of the slice heights, and each
		// slice is drawn below the previous one.
		savebitmap = Bitmap.createBitmap(graffitiView.getRight()-graffitiView.getLeft(), ltop, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(savebitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for(int i = 0; i < bitmaps.size(); i++){
			Bitmap page = bitmaps.get(i);
			canvas.drawBitmap(page, 0, top, paint);
			top+=page.getHeight();
		}
		
		if (savebitmap != null) {
			try {
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				String pathName =Environment
				.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/data/com.calvivik.view/image/";// 文件路径
				File path1 = new File(pathName);
				if (!path1.exists()) {// 若该文件路径不存在
					path1.mkdirs();
				}
				pathName=null;
				// Uses the same naming rule as saveFingerView: a timestamp for conversation saves,
				// otherwise a fixed handwriting.jpg that is overwritten.
				if(getIntent().hasExtra("IsConversationTag")){
					pathName=Environment
					.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/com.calvivik.view/image/"+System.currentTimeMillis()+".jpg";// 文件路径
				}else{
					pathName=Environment
					.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/com.calvivik.view/image/"+"handwriting.jpg";// 文件路径
				}
				File file1=new File(pathName);
				FileOutputStream fOut = new FileOutputStream(file1);
				savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				savebitmap.recycle();
				fOut.flush();
				fOut.close();
				file = file1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		return file;
		
	}
	/**
	 * 保存单页的涂鸦文件
	 * @return
	 */
	private File saveSingleGraffiti(){
		// Crops the current graffiti page to the union of its stroke bounds, padded by 10 pixels
		// and clamped to the drawing cache. Example: strokes spanning x 100 to 300 and y 50 to 120
		// give a crop from (90,40) to (310,130), which is 220 by 90.
		float left,right,top,bottom;
		File file = null;
		// 以视图右/下边界作为笔迹左/上边界的初始值
		graffitiView.getLeft();
		// The left and top bounds start at the view's right and bottom edges, and the right and
		// bottom bounds start at 0, so the first stroke sets all four.
		left = graffitiView.getRight();
		graffitiView.getTop();
		top = graffitiView.getBottom();
		
		Matrix matrix = new Matrix();
		bottom = right = 0;
		
		// 视图中，bitmap获取
		
		graffitiView.setDrawingCacheEnabled(true);
		Bitmap b = graffitiView.getDrawingCache();
		// 获取该区域的bitmap
		for (GriffitiView.DrawPath drawPath : graffitiView.getmPaintList()) {
			Path p = drawPath.path;  
			RectF bounds = new RectF(); 
			p.computeBounds(bounds, true);
			if (bounds.left < left) { 
				left = bounds.left; 
			} 
			if (bounds.top < top) { 
				top = bounds.top; 
			} 
			if (bounds.right > right) { 
				right = bounds.right; 
			} 
			if (bounds.bottom > bottom) { 
				bottom = bounds.bottom; 
			} 
		}
		
		// 对取到的区域做适当的裁剪
		left -= 10;
		top -= 10;
		right += 10;
		bottom += 10;
		if(left <0)left = 0;
		if(top <0)top = 0;
		if(right > b.getWidth())right = b.getWidth();
		if(bottom > b.getHeight())bottom = b.getHeight();
		paintWidth=(int)(right-left);
		paintHeight=(int)(bottom-top);
		// Expects at least one stroke. With none, left stays at the view's right edge and right at
		// 0, so the width is negative and null is returned. saveGraffiti loads a non-empty page
		// into mPaintList first whenever one exists.
		if(paintWidth <= 0 || paintHeight <= 0) return null;
		Bitmap cropped = Bitmap.createBitmap(b, (int)left, (int)top, paintWidth,paintHeight, matrix, true);
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/Android/data/com.calvivik.view/image/";
		// An unmounted card only triggers a toast. The write below is still attempted, and an
		// IOException makes the method return null.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
        {  
            Toast.makeText(this, getResources().getString(R.string.sdcard_not_mounted), Toast.LENGTH_SHORT).show();   
            
        } 
		try{
				//判断文件夹是否存在
				File path = new File(savePath);
		                if(!path.exists()){
		                	path.mkdirs();
		                }
		                if(getIntent().hasExtra("IsConversationTag")){
		        			fileimagpath = savePath + System.currentTimeMillis()+".jpg";
		        		}else{
		        			fileimagpath = savePath + "handwriting.jpg";
		        		}

				//生成文件对象
				file = new File(fileimagpath);
				if(!file.exists()){
					file.createNewFile();
					}
				
				FileOutputStream fos = new FileOutputStream(file);
				// The scale target equals the crop size, so this yields a same-size bitmap to
				// compress. It is recycled right after.
				Bitmap scaled = Bitmap.createScaledBitmap(cropped, paintWidth,paintHeight,true);
				scaled.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				scaled.recycle();
				fos.flush();

				fos.close();	
				
		}catch (IOException e) {

			e.printStackTrace();
			return null;
		}
		return file;
	}

		    @Override
			protected void onSaveInstanceState(Bundle outState) {
		    	super.onSaveInstanceState(outState);
		    }
		    
		    
		    /**
		     * 跳转下一行，添加一个空白画布。
		     */
	        protected void jumpTonextWrap() {
	        	// Appends a blank, transparent strip 80 pixels high. The first strip spans the
	        	// screen width, and later strips span only what is left of the current line.
	        	// Example: a 720-pixel screen with showView at x 500 gives a 220 by 80 strip. That
	        	// width must stay positive, because createBitmap rejects zero or negative sizes.
	        	if(bitmaps.size() == 0|| bitmaps == null){
					// 第一条画布
					mBitmap = Bitmap.createBitmap(screenWidth, 80, Bitmap.Config.ARGB_8888);
				}else{
					// 当前行剩余的宽度
					mBitmap = Bitmap.createBitmap(screenWidth - showView.getxLocation(), 80, Bitmap.Config.ARGB_8888);
				}
			
		        
		        bitmaps.add(mBitmap);
	        	
			}
	        
	        /**
			 * 清空屏幕。
			 */
			protected void clearScreen() {
				// 全部清空
				if (bitmaps == null || bitmaps.size() <= 0) {
					return;
				}
				bitmaps.clear();
				HandSighManager.getInstance().removeAllMoreBitmap();
			}

			
			/**
			 * 选择触笔颜色
			 */
			protected int setTouchColor() {
				// Rebuilds the pen color from the saved 0-5 index using the same table as the
				// color radio group. Unknown indexes fall back to red. The color is then pushed to
				// fingerView, and the return value is always 0.
				int j = preferences.getInt("select_color", 0);
				switch (j) {
				case 0:
					FingerMatrix.colorValue = Color.rgb(255, 0, 0);
					break;
				case 1:
					FingerMatrix.colorValue = Color.rgb(255, 153, 0);
					break;
				case 2:
					FingerMatrix.colorValue = Color.rgb(255, 255, 0);
					break;
				case 3:
					FingerMatrix.colorValue = Color.rgb(0, 160, 0);
					break;
				case 4:
					FingerMatrix.colorValue = Color.rgb(0, 100, 200);
					break;
				case 5:
					FingerMatrix.colorValue = Color.rgb(0, 0, 0);
					break;
				default:
					FingerMatrix.colorValue = Color.rgb(255, 0, 0);
				}
				fingerView.setColor(FingerMatrix.colorValue);
				return 0;
			}

			/**
			 * 
			 * 设置画笔大小
			 * 
			 * @param i
			 */
			public void setTouchSizePanel(int i) {
				// Maps a 0-5 index to an odd size from 1 to 11 and keeps it only in currentSize.
				// Out-of-range indexes give 1.
				switch (i) {
				case 0:
						currentSize = 1;
					break;
				case 1:
						currentSize = 3;
					break;
				case 2:
						currentSize = 5;
					break;
				case 3:
						currentSize = 7;
					break;
				case 4:
						currentSize = 9;
					break;
				case 5:
						currentSize = 11;
					break;
				default:
					currentSize = 1;
					break;
				}
			}

			/**
			 * 
			 * 设置画笔颜色
			 * 
			 * @param i
			 * @return
			 */
			public int setTouchColorPanel(int i) {
				
				// The chosen color is kept only in currentColor. The returned value is
				// rgb(255,0,0) whatever i is.
				switch (i) {
				case 0:
					currentColor = Color.RED;
					break;
				case 1:
					currentColor = Color.rgb(255, 153, 0);
					break;
				case 2:
					currentColor = Color.rgb(255, 255, 0);
					break;
				case 3:
					currentColor = Color.rgb(0, 160, 0);
					break;
				case 4:
					currentColor = Color.rgb(0, 100, 200);
					break;
				case 5:
					currentColor = Color.rgb(0, 0, 0);
					break;
				default:
					currentColor = Color.RED;
					break;
				}
				return Color.rgb(255, 0, 0);
			}
			
			
			@Override
			public void showProgrssDialog(String titlte ,String text){
				// Any dialog already showing is dismissed first, so only one exists at a time. The
				// new one is indeterminate and not cancelable.
				dismissProgrssDialog();
				progressDialog= ProgressDialog.show(HandWritingActivity.this, titlte, text,true,false);
			}
			@Override
			public void dismissProgrssDialog(){
				// Does nothing when no dialog exists or it is already hidden.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.cancel();
					progressDialog.dismiss();
				}
			}

			@Override
			protected void onDestroy() {
				// The dialog is dismissed before super.onDestroy, so it does not outlive its
				// window.
				dismissProgrssDialog();
				super.onDestroy();
			}
			
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// Returns true without adding any items.
				return true;
			}
			/**
			 * 按指定宽高缩放bitmap
			 * @param bitmap
			 * @param w 目标宽度
			 * @param h 目标高度
			 * @return
			 */
			private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				Matrix matrix = new Matrix();
				// Scales each axis separately, so the aspect ratio can change. Example: 200 by 100
				// scaled to 100 by 100 uses sx 0.5 and sy 1.
				float sx = ((float) w / width);
				float sy = ((float) h / height);
				matrix.postScale(sx, sy);
				Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				return newbmp;
			}
			
			/**
			 * 利用当前时间+2位随机数作为文件名
			 * @return
			 */
			public String getNonRepeatRandom(){
				// Returns a 14-digit second-resolution timestamp followed by two random digits
				// from 00 to 99. Two calls in the same second differ only if those digits differ.
				Random rand = new Random();
				DecimalFormat df = new DecimalFormat("00");
				String rndstr = df.format(rand.nextInt(100));
				SimpleDateFormat TimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				return TimestampFormat.format(new Date())+rndstr;
			}
			
			public Drawable resizeImage(String pathName, int width, int height){
				BitmapFactory.Options options = new BitmapFactory.Options();  
				// The first decode reads only the image dimensions. The sample size is the average
				// of the width and height ratios. Example: 2000 by 1000 fitted to 500 by 500 gives
				// (4 + 2) / 2 = 3. A zero dimension on either side keeps the sample size at 1.
				options.inJustDecodeBounds = true;  
				BitmapFactory.decodeFile(pathName, options);  
				int outWidth = options.outWidth;  
				int outHeight = options.outHeight;  
				options.inDither = false;  
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = 1;  
	            if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {  
	                int sampleSize = (outWidth / width + outHeight / height) / 2;  
	                options.inSampleSize = sampleSize;
	            }  
	            options.inJustDecodeBounds = false;

	            return new BitmapDrawable(BitmapFactory.decodeFile(pathName, options));
			}
			private void saveThePicture(Bitmap bitmap) { 
				// Writes to fileimagpath, which is set by the most recent saveSingleGraffiti.
				File jpgFile = new File(fileimagpath); 
				try { 
					FileOutputStream outputStream = new FileOutputStream(jpgFile); 
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) { 
						outputStream.flush(); 
						outputStream.close(); 
					} 
				} catch (FileNotFoundException e) { 
					e.printStackTrace(); 
				} catch (IOException e) { 
					e.printStackTrace(); 
				} 
				
			} 
			//缩小bitmap
			private static Bitmap small(Bitmap bitmap) { 
				Matrix matrix = new Matrix(); 
				// Scales both sides to 30 percent. Example: 1000 by 500 becomes 300 by 150.
				matrix.postScale(0.3f,0.3f); //长和宽放大缩小的比例 
				Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true); 
				return resizeBmp; 
			} 
}

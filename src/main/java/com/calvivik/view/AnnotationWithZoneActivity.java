/*
 * Shows a photo on a SurfaceView and lets the user pan and zoom it. After a tap on a floating
 * overlay dot, the user can instead annotate it with freehand strokes, typed text or a movable
 * writing band, and then save the merged result as a JPEG over the source path. The image is
 * decoded from PATH and fitted to the screen width; matrix maps bitmap pixels to the screen, and
 * every edit touch is divided back by touchScalse so actions are stored in bitmap pixels.
 * Committed actions live in actionList, with currentPaintIndex marking the last visible one for
 * undo. A thread started by surfaceCreated redraws every 50 ms under the SurfaceHolder lock unless
 * flag is set, and isParentControl with editMode decides which branch of the touch listener runs.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Action;
import com.calvivik.view.bean.MyCircle;
import com.calvivik.view.bean.MyEraser;
import com.calvivik.view.bean.MyFillCircle;
import com.calvivik.view.bean.MyFillRect;
import com.calvivik.view.bean.MyLine;
import com.calvivik.view.bean.MyPath;
import com.calvivik.view.bean.MyRect;
import com.calvivik.view.bean.MyText;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.DrawPath;
import com.calvivik.view.widget.BottomFingerView;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.TouchDotView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 点评--批注、涂鸦
 */

public class AnnotationWithZoneActivity extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Blink phase of the band cursor: drawCursor draws the cursor only while this is true and
	 * flips it every mFlashDelay milliseconds. Being static, the phase is shared by every instance
	 * of this activity.
	 */
	public static boolean mIsDrawTime = true;
	public static boolean isDrawCursor = true;
	public final static int ANNOTATION_SUCESS_CODE = 1001;
	public final static int ANNOTATION_FAILT_CODE = 1002;
	/**
	 * Used both as the request code when opening the forwarding screen and as the result code that
	 * screen must return; onActivityResult needs both to match before closing this activity with
	 * RESULT_OK.
	 */
	public final static int ANNOTATION_EDIT_SUCESS_CODE = 1003;
	/**
	 * Source image path and also the save target. It is computed once when the class loads, with a
	 * timestamped name from getFileName, and onCreate replaces it when a non-empty path extra is
	 * passed; being static, a later launch without that extra keeps whatever value the previous
	 * one left.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.calvivik.view/image/" + getFileName();
	private LinearLayout editParent;
	/**
	 * Window parameters for the floating dot; filled in by setupLayoutParams and then moved by the
	 * dot's scroll callback.
	 */
	private WindowManager.LayoutParams mTouchDotParams = null;
	private WindowManager mWindowManager = null;
	private TouchDotView mTouchDotView = null;
	/**
	 * Copy of the initial fit-to-width scale taken before any centering translation, pan or zoom;
	 * save renders with it, so the output starts at the image's top-left corner and ignores how
	 * the user moved the view.
	 */
	private Matrix toSaveMatrix = new Matrix();
	/**
	 * Current bitmap-to-screen transform, used for every frame and, through getLeftTopPosition,
	 * for hit testing.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts; each move event rebuilds matrix from it, so
	 * a move applies the total offset or scale since the gesture began rather than an increment.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Screen point of the first finger at ACTION_DOWN, the origin of a drag.
	 */
	PointF start = new PointF();
	/**
	 * Midpoint between the two fingers when a pinch starts; the zoom pivots around it.
	 */
	PointF mid = new PointF();
	PointF end = new PointF();
	/**
	 * Gesture state for reading mode: DRAG after one finger goes down, ZOOM after a second finger
	 * lands far enough away, NONE after any finger lifts.
	 */
	int mode = NONE;
	/**
	 * Finger spacing at the start of a pinch; the zoom ratio is the current spacing divided by
	 * this.
	 */
	float oldDist = 1f;
	/* 每次缩小的比例 */
	float newScale = 1f;
	/**
	 * Screen pixels per bitmap pixel. Touch points are divided by it to store actions in bitmap
	 * coordinates; it starts as firstScale and is multiplied by the pinch ratio each time a zoom
	 * ends, e.g. 0.5 zoomed by 2 gives 1.0.
	 */
	float touchScalse = 1f;
	/**
	 * Fit-to-width scale from init, kept unchanged so save can size its output.
	 */
	float firstScale = 1f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/* 最大比例 */
	static final float MAX_SCALE = 4f;
	/* 最小比例 */
	float minScaleR;
	private Paint mPaint = null;
	/**
	 * 批注图片初始化后左上角点与右下点
	 */
	private float bgBitmap_left = 0, bgBitmap_top = 0, bgBitmap_right = 0, bgBitmap_bottom = 0;
	/**
	 * Displayed right and bottom edges right after init, before any pan or zoom.
	 */
	private float firstbgBitmap_right = 0, firstbgBitmap_bottom = 0;
	// dx，dy为平移的距离
	private float deltaX = 0, deltaY = 0;
	// 原始图片的高度
	private int bgBitmapHeight = 285;
	// 原始图片的宽度
	private int bgBitmapWidth = 223;
	/**
	 * 当前绘图工具(0:涂鸦,1:线,2:矩形,3:圆,4:填充矩形,5:填充圆,6:橡皮)
	 */
	private int currentPaintTool = 0;
	/**
	 * 当前颜色
	 */
	private int currentColor = -16777216;
	/**
	 * 当前笔尖大小
	 */
	private int currentSize = 5;
	/**
	 * 当前绘制到第几个事物
	 */
	private int currentPaintIndex = -1;
	/**
	 * Committed annotations in bitmap coordinates, in drawing order; only entries 0 to
	 * currentPaintIndex are drawn.
	 */
	private ArrayList<Action> actionList = null;
	/**
	 * Stroke in progress from ACTION_DOWN to ACTION_UP; drawn every frame above the committed
	 * actions but added to actionList only when the finger lifts.
	 */
	private Action curAction = null;
	/**
	 * Keeps the drawing thread looping; surfaceDestroyed clears it and surfaceCreated sets it
	 * again.
	 */
	boolean mLoop = true;
	private SurfaceHolder mSurfaceHolder = null;
	private Bitmap bgBitmap = null;
	/**
	 * Transparent overlay holding the annotations, rebuilt at bitmap size on every frame and
	 * recycled after it is drawn.
	 */
	private Bitmap newbit = null;
	/**
	 * While true the drawing thread skips Draw; clearScreen and the save and send buttons set it
	 * to pause redrawing.
	 */
	boolean flag;
	private SurfaceView paletteView = null;
	private LinearLayout toolLayout;

	// 编辑模式
	private boolean isParentControl = true; // 切换:家长控制/阅卷模式
	/**
	 * Editing tools chosen by editMode once isParentControl is false: freehand strokes, a
	 * tap-placed text box, or a writing band with side handles.
	 */
	private final int HAND_WRITE_MODE = 0; // 手写模式
	private final int INPUT_MODE = 1; // 输入模式
	private final int ZONE_MODE = 2; // 区域模式
	/**
	 * Cycled by the three mode icon buttons and forced to HAND_WRITE_MODE while the eraser toggle
	 * is on.
	 */
	private int editMode = HAND_WRITE_MODE; // 当前编辑模式
	private ToggleButton eraseButton; // 橡皮擦按钮
	/** 输入框 */
	private EditText inputEditText;
	// 输入框位置
	private float[] editLocation = new float[2];
	// 当前字体大小
	private float curfontSize = 14.0f;
	/**
	 * Uptime of the last cursor blink toggle.
	 */
	private long mStartTime;
	/**
	 * Blink period in milliseconds, 600; final, so it is assigned in the constructor.
	 */
	private final long mFlashDelay;
	// 左把手
	private RectF leftHandler = new RectF();
	// 内容框
	private RectF zonContent = new RectF();
	// 右把手
	private RectF rightHandler = new RectF();
	// 最大区域高度
	private final int MAX_ZONE_HIGHT = 150;
	/**
	 * Writing band edges in screen pixels. All four at zero means the band has not been placed
	 * yet, which makes drawMainPallent give it default bounds on the next frame.
	 */
	private float zoneLeft, zoneTop, zoneRight, zoneBottom;
	// 各个控制把手，没有被选中为"0"
	private final int NONE_HANDLER_SELECTED = 0;
	// 左边的把手被选中
	private final int LEFT_HANDLER_SELECTED = 1;
	// 上面的把手被选中
	private final int TOP_HANDLER_SELECTED = 2;
	// 右边的把手被选中
	private final int RIGHT_HANDLER_SELECTED = 3;
	// 底部的把手被选中
	private final int BOTTOM_HANDLER_SELECTED = 4;
	// 内容框被选中
	private final int CONTENT_ZONE_SELECTED = 5;
	// 当前选中的控制把手
	private int currInHandler = NONE_HANDLER_SELECTED;
	// 画布显示大小
	private int canvasWidth;
	/**
	 * Display size captured when the band is first placed; the handler strips and side borders are
	 * drawn over this full height.
	 */
	private int canvasHight;
	private float bottomWriterWidth;
	private float bottomWriterHeight;
	// 控制把手大小
	private final int ZONE_HANDLER_SIZE = 10;
	// 控制把手各边坐标增大系数
	private final int ZONE_HANDLER_SELECT_ADD = 50;
	// 最小宽度
	private final int MIN_ZONE_WIDTH_SIZE = 250;
	// 光标距离内容矩形距离
	private final int CURSOR_DIV_CONTENT = ZONE_HANDLER_SIZE / 3;
	// 内容框距离笔尖距离
	private float divTop, divBottom;
	/**
	 * Sets the band height: the listener makes zoneBottom equal zoneTop + progress + 20, since
	 * MIN_ZONE_WIDTH_SIZE / 12 is 20 in integer arithmetic.
	 */
	private SeekBar zone_hight_bar;
	// 光标距离对话左边距离
	private float cursorX;
	/**
	 * Top of the band cursor; set to zoneTop whenever the band is dragged.
	 */
	private float cursorY;
	/**
	 * Paint for band borders, handlers and cursor; its colour and style are switched several times
	 * within each frame, so each drawing step sets what it needs first.
	 */
	private Paint zonePaint = new Paint();
	private Paint zoneCoentPaint = new Paint();
	// 区域内绘制路径
	private List<DrawPath> zonePaths = new ArrayList<DrawPath>();
	// 当前区域绘制的Action
	private List<Action> currZonePaths = new ArrayList<Action>();
	private View writting, pen, zone;
	private View writting_layout;
	private BottomFingerView bottomFingerView;

	private PopupWindow penColorPopupWindow;
	private View penColorButton;

	private View fontSizeButton;
	private PopupWindow fontSizePopupWindow;

	private PopupWindow penSizePopupWindow;
	private View penSizeButton;

	private RadioGroup colorGroup, sizeGroup, fontGroup;

	private TextView paintColor, paintSize, paintClear, paintUndo, fontSize, titleTextView;

	private TextView save, send_text;

	/**
	 * When true, a successful save also registers PATH with its resized bitmap in
	 * Bimp.selectedMap.
	 */
	private boolean shouldAddToBitmap = false;

	/**
	 * Launch flag that starts the screen directly in edit mode with the edit title.
	 */
	private boolean isFromPicEdit = false;

	private SharedPreferences preferences;

	private ImageView pic_menus;

	/**
	 * Launch flag that swaps the save button for a send button and a menu offering forward and
	 * save.
	 */
	private boolean isFromConversation = false;

	/**
	 * Full path of the last copy written by SaveImage.
	 */
	private String savedpic_path = "";

	/**
	 * Starts the blink clock at construction, so the first cursor toggle comes 600 ms after the
	 * activity object exists.
	 */
	public AnnotationWithZoneActivity() {
		mStartTime = SystemClock.uptimeMillis();
		mFlashDelay = 600;
	}

	/**
	 * Builds the toolbar, the three option popups and the overlay parameters, restores pen colour,
	 * pen size and font size from preferences, then loads the image. The screen opens in reading
	 * mode with the tools disabled unless isFromPicEdit is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_comment_zone_layout);
		// Three boolean launch extras, all defaulting to false.
		shouldAddToBitmap = getIntent().getBooleanExtra("shouldAddToBitmap", false);
		isFromPicEdit = getIntent().getBooleanExtra("isFromPicEdit", false);
		isFromConversation = getIntent().getBooleanExtra("isFromConversation", false);

		zone_hight_bar = (SeekBar) findViewById(R.id.zone_hight_bar);
		zone_hight_bar.setOnSeekBarChangeListener(seekBarListener);
		bottomFingerView = (BottomFingerView) findViewById(R.id.bottom_finger_view);

		writting_layout = findViewById(R.id.writting_layout);
		writting = findViewById(R.id.writting);
		writting.setOnClickListener(onClickListener);
		pen = findViewById(R.id.pen);
		pen.setOnClickListener(onClickListener);
		zone = findViewById(R.id.zone);
		zone.setOnClickListener(onClickListener);

		// Overlay parameters are prepared here, but the dot itself is only created and added in
		// onResume.
		mTouchDotParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setupLayoutParams();

		// Private preferences store both the checked radio id and the derived value for colour,
		// size and font, so the same choice comes back on the next launch.
		preferences = getSharedPreferences("pen_size_color", Context.MODE_PRIVATE);

		paletteView = (SurfaceView) findViewById(R.id.palette);
		// 获得焦点
		paletteView.setFocusable(true);
		// 设置为触摸模式
		paletteView.setFocusableInTouchMode(true);
		paletteView.setOnTouchListener(onTouchListener);

		LayoutInflater penColorInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		// Each popup covers the whole screen; a tap on its root view, outside the radio buttons,
		// closes it.
		penColorButton = penColorInflater.inflate(R.layout.pen_color_popu, null);
		penColorPopupWindow = new PopupWindow(penColorButton, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		penColorPopupWindow.setFocusable(true);
		penColorPopupWindow.setOutsideTouchable(true);
		penColorPopupWindow.update();
		penColorPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		penColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				penColorPopupWindow.dismiss();
			}
		});
		colorGroup = (RadioGroup) penColorButton.findViewById(R.id.select_pen_color);
		// check runs before the listener is attached, so restoring the saved button does not write
		// preferences again; the colour itself is applied directly by setTouchColorPanel.
		colorGroup.check(preferences.getInt("select_color_btn", R.id.color_1));
		setTouchColorPanel(preferences.getInt("select_color", 0));
		colorGroup.setOnCheckedChangeListener(groupOnChangeListener);

		fontSizeButton = penColorInflater.inflate(R.layout.font_size_popu, null);
		fontSizePopupWindow = new PopupWindow(fontSizeButton, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		fontSizePopupWindow.setFocusable(true);
		fontSizePopupWindow.setOutsideTouchable(true);
		fontSizePopupWindow.update();
		fontSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSizePopupWindow.dismiss();
			}
		});
		fontGroup = (RadioGroup) fontSizeButton.findViewById(R.id.select_font_size);
		fontGroup.check(preferences.getInt("select_font_btn", R.id.font_1));
		// The default 24 matches font_1, which is also the default checked button.
		curfontSize = preferences.getFloat("font_size", 24);
		fontGroup.setOnCheckedChangeListener(groupOnChangeListener);

		penSizeButton = penColorInflater.inflate(R.layout.pen_size_popu, null);
		penSizePopupWindow = new PopupWindow(penSizeButton, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		penSizePopupWindow.setFocusable(true);
		penSizePopupWindow.setOutsideTouchable(true);
		penSizePopupWindow.update();
		penSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		penSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				penSizePopupWindow.dismiss();
			}
		});
		sizeGroup = (RadioGroup) penSizeButton.findViewById(R.id.select_pen_size);
		// Default button size_4 and default index 3 correspond, giving a pen width of 11.
		sizeGroup.check(preferences.getInt("select_btn_size", R.id.size_4));
		setTouchSizePanel(preferences.getInt("select_size", 3));
		sizeGroup.setOnCheckedChangeListener(groupOnChangeListener);

		toolLayout = (LinearLayout) findViewById(R.id.tool_layout);
		paintColor = (TextView) findViewById(R.id.paint_color);
		paintColor.setOnClickListener(onClickListener);

		eraseButton = (ToggleButton) findViewById(R.id.paint_eraser);
		eraseButton.setOnCheckedChangeListener(toggleChangeListener);

		paintSize = (TextView) findViewById(R.id.paint_size);
		paintSize.setOnClickListener(onClickListener);

		fontSize = (TextView) findViewById(R.id.font_size);
		fontSize.setOnClickListener(onClickListener);

		paintClear = (TextView) findViewById(R.id.paint_clear);
		paintClear.setOnClickListener(onClickListener);

		paintUndo = (TextView) findViewById(R.id.paint_undo);
		paintUndo.setOnClickListener(onClickListener);

		save = (TextView) findViewById(R.id.save);
		View backImg = findViewById(R.id.back);
		backImg.setOnClickListener(onClickListener);
		pic_menus = (ImageView) findViewById(R.id.menu);
		send_text = (TextView) findViewById(R.id.send);
		// Conversation launches get a send button and a menu; other launches get a save button.
		if (isFromConversation) {
			pic_menus.setVisibility(View.VISIBLE);
			pic_menus.setOnClickListener(onClickListener);
			save.setVisibility(View.GONE);
			send_text.setVisibility(View.VISIBLE);
			send_text.setOnClickListener(onClickListener);
		} else {
			send_text.setVisibility(View.GONE);
			save.setOnClickListener(onClickListener);
			save.setVisibility(View.VISIBLE);
			pic_menus.setVisibility(View.GONE);
		}
		titleTextView = (TextView) findViewById(R.id.title);
		editParent = (LinearLayout) findViewById(R.id.add_edit);
		// Tools start disabled because the screen starts in reading mode.
		disableAllBottmoButtons();

		// The extra must be applied before init, which decodes PATH.
		String path = this.getIntent().getStringExtra("path");
		if (path != null && !"".equals(path)) {
			PATH = path;
		}
		init();

		// Flipping isParentControl here routes touches to the editing tools and makes the first
		// onResume pick the edit-mode dot icon.
		if (isFromPicEdit) {
			titleTextView.setText(R.string.edit);
			enableAllBottmoButtons();
			isParentControl = !isParentControl;
		}

	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Band height follows the bar from zoneTop: progress 50 gives a band 70 pixels tall.
			// Only zoneBottom changes, so the top edge stays put.
			zoneBottom = zoneTop + progress + MIN_ZONE_WIDTH_SIZE / 12;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2222 is the request code checkFilePression uses to open the overlay permission settings;
		// on return the dot is added only if permission was granted.
		if (requestCode == 2222) {
			if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
				mWindowManager.addView(mTouchDotView, mTouchDotParams);
			} else {
				DisplayToast("编辑图片需要开启手机相关悬浮窗权限");
			}

		}
		// The forwarding screen reports success with this code, and this screen then closes with
		// RESULT_OK as well.
		if (requestCode == ANNOTATION_EDIT_SUCESS_CODE && resultCode == ANNOTATION_EDIT_SUCESS_CODE) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Adds or removes the overlay dot depending on action: onResume adds it, onStop and finish
	 * remove it and null the field so the next onResume builds a new one. On API 23 and up without
	 * overlay permission, onResume opens the permission settings and returns false, while other
	 * actions only show a toast. Exceptions from the window manager are caught and printed.
	 */
	private boolean checkFilePression(String action) {

		if (Build.VERSION.SDK_INT >= 23) {
			try {
				if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
					if ("onResume".equals(action)) {
						startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 2222);
						return false;
					} else {
						DisplayToast("编辑图片需要开启手机相关悬浮窗权限");
					}
				} else {
					if ("onResume".equals(action)) {
						mWindowManager.addView(mTouchDotView, mTouchDotParams);
					} else if ("onStop".equals(action) || "finish".equals(action)) {
						mWindowManager.removeView(mTouchDotView);
						mTouchDotView = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if ("onResume".equals(action)) {
				mWindowManager.addView(mTouchDotView, mTouchDotParams);
			} else if ("onStop".equals(action) || "finish".equals(action)) {
				mWindowManager.removeView(mTouchDotView);
				mTouchDotView = null;
			}
		}
		return true;

	}

	/**
	 * Loads the image, retrying with half-size sampling when a full decode returns null, and
	 * closes the screen with a toast if both fail. It then scales the image to the screen width
	 * and, when it is shorter than the space under the status and title bars, centres it
	 * vertically.
	 */
	private void init() {
		mPaint = new Paint();
		zonePaint.setAntiAlias(true);
		zonePaint.setColor(Color.RED);
		actionList = new ArrayList<Action>();
		mSurfaceHolder = paletteView.getHolder();
		mSurfaceHolder.addCallback(this);
		mLoop = true;
		ScreenInfo screen = new ScreenInfo(this);
		bgBitmap = BitmapFactory.decodeFile(PATH);
		if (bgBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bgBitmap = BitmapFactory.decodeFile(PATH, options);
		}
		if (bgBitmap == null) {
			ActivityUtil.DisplayToast(this, getString(R.string.file_exception));
			finish();
			return;
		}

		bgBitmapWidth = bgBitmap.getWidth();
		bgBitmapHeight = bgBitmap.getHeight();
		// Example: a 2160-pixel-wide image on a 1080-pixel screen gives scale 0.5, so a 3000-pixel
		// height is shown as 1500. With half sampling the decoded width is used, so the scale
		// still fits the screen.
		firstScale = touchScalse = (float) screen.getWidthPixels() / (float) bgBitmap.getWidth();
		matrix.setScale(touchScalse, touchScalse);
		// Copied before the centering translation below, so the saved file is not offset by it.
		toSaveMatrix.set(matrix);
		firstbgBitmap_right = bgBitmap_right = screen.getWidthPixels();
		firstbgBitmap_bottom = bgBitmap_bottom = touchScalse * bgBitmapHeight;
		float waitEditIntentHeight = screen.getHeightPixels() - getStatusHeight()
				- getResources().getDimensionPixelSize(R.dimen.chat_title_height);
		if (waitEditIntentHeight > firstbgBitmap_bottom) {
			// Centres vertically: with 1900 pixels of room and a 1500-pixel image the offset is
			// 200; getLeftTopPosition then moves the hit-test bounds to match.
			matrix.postTranslate(0, (waitEditIntentHeight - firstbgBitmap_bottom) / 2);
			getLeftTopPosition();
		}

	}

	/**
	 * On API 26 and up apps may only use TYPE_APPLICATION_OVERLAY for overlay windows; older
	 * releases use TYPE_PRIORITY_PHONE.
	 */
	private void setupLayoutParams() {
		if (Build.VERSION.SDK_INT >= 26) {
			mTouchDotParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mTouchDotParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		}
		mTouchDotParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch modal, so touches outside the dot still reach this activity.
		mTouchDotParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mTouchDotParams.gravity = Gravity.LEFT | Gravity.TOP;

		// The dot icon is decoded only to read its height, which becomes the starting y offset,
		// and is recycled right after.
		Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fw);

		mTouchDotParams.x = 0;
		mTouchDotParams.y = image.getHeight();
		mTouchDotParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mTouchDotParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		image.recycle();
		image = null;
	}

	/**
	 * A dot is created and added only when none exists; onStop and finish remove it and null the
	 * field, so each visible period gets one dot.
	 */
	@Override
	protected void onResume() {
		if (mTouchDotView == null) {
			createTouchDotView();
			checkFilePression("onResume");
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mTouchDotView != null) {
			checkFilePression("onStop");
		}
		super.onStop();
	}

	/**
	 * The icon shows the current mode: icon_fw in reading mode, icon_fw_l in edit mode.
	 */
	private void createTouchDotView() {
		mTouchDotView = new TouchDotView(getApplicationContext());
		mTouchDotView.setOnTouchDotViewListener(mScrollListener);

		ImageView dot = mTouchDotView.getTouchDotImageView();
		if (isParentControl) {
			dot.setImageResource(R.drawable.icon_fw);
		} else {
			dot.setImageResource(R.drawable.icon_fw_l);
		}
		dot.setAlpha(0xFF);
	}

	private final TouchDotView.OnTouchDotViewListener mScrollListener = new TouchDotView.OnTouchDotViewListener() {
		@Override
		public void onTouchUp(View dot, int x, int y) {
		}

		// Dragging the dot moves its overlay window to the reported coordinates.
		@Override
		public void onScrollTo(View dot, int x, int y) {
			mTouchDotParams.x = x;
			mTouchDotParams.y = y;
			mWindowManager.updateViewLayout(dot, mTouchDotParams);
		}

		// Toggles between reading and editing. The branch reads isParentControl before it is
		// flipped, so leaving reading mode enables the tools and shows the band controls if the
		// band tool was last chosen, while leaving edit mode disables them, drops any open text
		// box and hides the band controls. Either way the cursor returns to the band's left edge
		// and the band's action list is emptied.
		@Override
		public void onSingleTap(View dot) {
			if (isParentControl) {
				enableAllBottmoButtons();
				titleTextView.setText(getResources().getString(R.string.handwritten_mode));
				if (isFromPicEdit) {
					titleTextView.setText(R.string.edit);
				}
				if (bottomFingerView != null && editMode == ZONE_MODE) {
					bottomFingerView.setVisibility(View.VISIBLE);
					zone_hight_bar.setVisibility(View.VISIBLE);
				}
			} else {
				disableAllBottmoButtons();
				titleTextView.setText(getResources().getString(R.string.reading_model));
				editParent.removeAllViews();
				if (bottomFingerView != null) {
					bottomFingerView.setVisibility(View.GONE);
					zone_hight_bar.setVisibility(View.GONE);
				}
			}
			cursorX = zoneLeft; // 光标回到左边
			currZonePaths.clear(); // 清空局部区域变量
			isParentControl = !isParentControl;
			if (isParentControl) {
				mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw);
			} else {
				mTouchDotView.getTouchDotImageView().setImageResource(R.drawable.icon_fw_l);
			}
		}

		@Override
		public boolean onDoubleTap() {
			return false;
		}

		@Override
		public void onLongPress() {
		}
	};

	/**
	 * Applies a drag to the handler chosen on ACTION_DOWN. The width test uses the width before
	 * this move, so one event can still leave the band narrower than MIN_ZONE_WIDTH_SIZE;
	 * ACTION_UP widens it back. The TOP and BOTTOM values do nothing here, and checkedHandler
	 * never chooses them.
	 */
	private void moveHandler(float x, float y) {
		switch (currInHandler) {
		case LEFT_HANDLER_SELECTED:
			// The left edge moves while the band is wider than 250 pixels, or at any width when
			// dragged outward to the left.
			if ((zoneRight - zoneLeft > MIN_ZONE_WIDTH_SIZE) || (x < zoneLeft)) {
				// A cursor at or left of the left edge is carried along and the band's actions are
				// dropped; a cursor further right follows only if the band holds no actions yet.
				if (cursorX <= zoneLeft) {
					// 光标在区域框内，跟着内容走
					cursorX = x;
					currZonePaths.clear();
				} else if (currZonePaths == null || currZonePaths.isEmpty()) {
					/*
					 * 光标在区域框外，看局部区域有没有内容，有的话不拖动光标，否则光标跟着走
					 */
					cursorX = x;
				}
				zoneLeft = x;
			}
			break;
		case TOP_HANDLER_SELECTED:
			break;
		case RIGHT_HANDLER_SELECTED:
			// Same rule for the right edge; a cursor at or past the right edge jumps back to the
			// left edge and the band's actions are dropped.
			if (zoneRight - zoneLeft > MIN_ZONE_WIDTH_SIZE || x > zoneRight) {
				if (cursorX >= zoneRight) {
					cursorX = zoneLeft;
					currZonePaths.clear();
				}
				zoneRight = x;
			}
			break;
		case BOTTOM_HANDLER_SELECTED:
			break;
		case CONTENT_ZONE_SELECTED:
			// Moves the band vertically with the grab offsets from checkedHandler, but only while
			// it stays below the palette top and above the bottom finger view. Example: band
			// 100..170 grabbed at y 130 gives offsets 30 and 40, so a drag to 300 makes it
			// 270..340.
			if ((y - divTop > 0) && (divBottom + y < paletteView.getHeight() - bottomFingerView.getHeight())) {
				zoneTop = y - divTop;
				zoneBottom = y + divBottom;
			}
			// The cursor follows the band top and the band's actions are dropped even when the
			// move was rejected.
			cursorY = zoneTop;
			currZonePaths.clear();
			break;
		case NONE_HANDLER_SELECTED:
			break;
		}
	}

	/**
	 * Chooses which part of the band a new touch grabs. The content rectangle is tested first, so
	 * a touch inside the band near a side edge moves the band. Side strips are tested on x only,
	 * widened by 50 pixels each side: with the left strip at 50..60, any x between 0 and 110 picks
	 * the left handler at any height.
	 */
	private void checkedHandler(float x, float y) {
		if (zonContent.contains(x, y)) {
			// Remembers the distance from the touch to the top and bottom edges so moveHandler can
			// keep the band under the finger; the cursor jumps to the touch x.
			divTop = y - zoneTop;
			divBottom = zoneBottom - y;
			currInHandler = CONTENT_ZONE_SELECTED;
			cursorX = x;
		} else if (x < leftHandler.right + ZONE_HANDLER_SELECT_ADD
				&& x > leftHandler.left - ZONE_HANDLER_SELECT_ADD) {
			currInHandler = LEFT_HANDLER_SELECTED;
		} else if (x > rightHandler.left - ZONE_HANDLER_SELECT_ADD
				&& x < rightHandler.right + ZONE_HANDLER_SELECT_ADD) {
			currInHandler = RIGHT_HANDLER_SELECTED;
		} else {
			currInHandler = NONE_HANDLER_SELECTED;
		}
	}

	/**
	 * Maps the unscaled bitmap rectangle through a copy of matrix to get its on-screen bounds.
	 */
	private void getLeftTopPosition() {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bgBitmapWidth, bgBitmapHeight);
		m.mapRect(rect);
		bgBitmap_left = rect.left;
		bgBitmap_top = rect.top;
		bgBitmap_right = rect.right;
		bgBitmap_bottom = rect.bottom;
	}

	/**
	 * Strict comparisons, so a touch exactly on an edge of the displayed image counts as outside.
	 */
	public boolean testTouchMainPallent(float x, float y) {
		try {
			if (x > bgBitmap_left && y > bgBitmap_top && x < bgBitmap_right && y < bgBitmap_bottom) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Offset from the image's left edge in screen pixels; callers divide by touchScalse to get
	 * bitmap pixels. Example: left 0, top 200, scale 0.5 and touch (300, 500) give bitmap point
	 * (600, 600).
	 */
	public float getRealX(float x) {
		return x - bgBitmap_left;
	}

	public float getRealY(float y) {
		return y - bgBitmap_top;
	}

	@SuppressWarnings("deprecation")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@SuppressWarnings("deprecation")
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Removes the overlay dot before the activity finishes, then plays the exit animation.
	 */
	@Override
	public void finish() {
		if (mTouchDotView != null) {
			checkFilePression("finish");
		}
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Routes touches by state: reading mode pans and pinch-zooms the image, and edit mode hands
	 * them to the tool that editMode selects.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			/*
			 * //主屏幕，用于拖动图片和放大图片
			 */
			if (isParentControl) {
				switch (action & MotionEvent.ACTION_MASK) {

				// One finger down begins a drag from the current transform.
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					end.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// A second finger closer than 10 pixels does not start a zoom, so the gesture
					// stays a drag.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						newScale = 1f;
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Any lift refreshes the hit-test bounds, and a pinch also folds its ratio
					// into touchScalse. Mode becomes NONE, so the finger left after a pinch does
					// nothing until a new ACTION_DOWN.
					getLeftTopPosition();
					if (mode == ZOOM) {
						touchScalse = touchScalse * newScale;
					}
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						// Translation is the total offset from the down point, applied to the
						// snapshot.
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
						deltaX = deltaX + (event.getX() - start.x);
						deltaY = deltaY + (event.getY() - start.y);

					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Scale is relative to the pinch start: spacing growing from 200 to
							// 400 gives 2, applied around the starting midpoint.
							newScale = newDist / oldDist;
							matrix.postScale(newScale, newScale, mid.x, mid.y);
						}
					}
					break;
				}
				return true;
				/*
				 * //手写
				 */
			} else if (editMode == HAND_WRITE_MODE) {
				// 清楚所有编辑区域
				editParent.removeAllViews();
				// A cancelled gesture is not handled. The checks below compare the raw action, so
				// a second finger's pointer events match none of them.
				if (action == MotionEvent.ACTION_CANCEL) {
					return false;
				}
				float x = event.getX();
				float y = event.getY();

				if (action == MotionEvent.ACTION_DOWN) {
					// A stroke starts only inside the displayed image, with coordinates converted
					// to bitmap pixels; clearSpareAction then discards undone actions so the new
					// stroke lands right after currentPaintIndex.
					if (testTouchMainPallent(x, y)) {
						setCurAction(getRealX(x) / touchScalse, getRealY(y) / touchScalse);
						clearSpareAction();
					}
				}
				// Move and up events extend the stroke even outside the image, because only the
				// start point is tested.
				if (action == MotionEvent.ACTION_MOVE) {
					if (curAction != null) {
						curAction.move(getRealX(x) / touchScalse, getRealY(y) / touchScalse);
					}
				}
				if (action == MotionEvent.ACTION_UP) {
					if (curAction != null) {
						curAction.move(getRealX(x) / touchScalse, getRealY(y) / touchScalse);
						// Committing appends and advances currentPaintIndex, so undo removes this
						// stroke first.
						actionList.add(curAction);
						currentPaintIndex = currentPaintIndex + 1;
						curAction = null;
					}
				}
				return true;
				/*
				 * //输入文字
				 */
			} else if (editMode == INPUT_MODE) {
				if (action == MotionEvent.ACTION_CANCEL) {
					return false;
				}
				final float x = event.getX();
				final float y = event.getY();
				if (action == MotionEvent.ACTION_DOWN) {
					// The first tap inside the image opens a 180-pixel-wide text box at the tap
					// point; while a box is open, the next tap anywhere closes it instead of
					// opening another.
					if (inputEditText == null && testTouchMainPallent(x, y)) {
						inputEditText = new EditText(AnnotationWithZoneActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) x;
						params.topMargin = (int) y;
						inputEditText.setLayoutParams(params);
						editParent.addView(inputEditText);
						inputEditText.requestFocus();
						editLocation[0] = x;
						editLocation[1] = y;
					} else if (inputEditText != null) {
						// 内容入库
						String editText = inputEditText.getText().toString().trim();
						hideOrShowSoftInput(false, inputEditText);
						// Trimmed text is stored as a MyText at the box position in bitmap
						// coordinates; empty text is discarded without a new action.
						if (editText.length() > 0) {
							MyText text = new MyText(getRealX(editLocation[0]) / touchScalse,
									getRealY(editLocation[1]) / touchScalse, curfontSize, currentColor, editText);
							actionList.add(text);
							currentPaintIndex = currentPaintIndex + 1;
						}
						editParent.removeAllViews();
						inputEditText = null;
					}
				}
				// Returns false in this mode, unlike the other editing modes.
				return false;
				/*
				 * //区域
				 */
			} else if (editMode == ZONE_MODE) {
				// A second finger drops any grabbed handler and the event is consumed without
				// other effect.
				if (event.getPointerCount() > 1) {
					currInHandler = NONE_HANDLER_SELECTED;
					return true;
				}
				float x = event.getX();
				float y = event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					checkedHandler(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					moveHandler(x, y);
					break;
				case MotionEvent.ACTION_UP:

					// On release a side drag that left the band under 250 pixels is undone from
					// the side that moved: with left 60 and right 290, a right drag sets right
					// back to 310.
					if (currInHandler == RIGHT_HANDLER_SELECTED && zoneRight - zoneLeft < MIN_ZONE_WIDTH_SIZE) {
						zoneRight = zoneLeft + MIN_ZONE_WIDTH_SIZE;
					}

					if (currInHandler == LEFT_HANDLER_SELECTED && zoneRight - zoneLeft < MIN_ZONE_WIDTH_SIZE) {
						zoneLeft = zoneRight - MIN_ZONE_WIDTH_SIZE;
					}

					currInHandler = NONE_HANDLER_SELECTED;
					break;
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Tool index for setCurAction; anything outside 0..6 falls back to 0, freehand.
	 */
	public void setCurPaintTool(int index) {
		if (index < 0 || index > 6) {
			currentPaintTool = 0;
		} else {
			currentPaintTool = index;
		}
	}

	private CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Turning the eraser on forces freehand mode with tool 6 and hides the band controls.
			// Turning it off restores the mode from whichever mode icon is visible and returns to
			// tool 0.
			if (buttonView.getId() == R.id.paint_eraser) {
				if (isChecked) {
					// 从书写模式变为橡皮区域模式
					editMode = HAND_WRITE_MODE;
					setCurPaintTool(6);
					editParent.removeAllViews();
					zone_hight_bar.setVisibility(View.INVISIBLE);
					bottomFingerView.setVisibility(View.INVISIBLE);
				} else {
					if (writting.getVisibility() == View.VISIBLE) {
						editMode = HAND_WRITE_MODE;
					} else if (pen.getVisibility() == View.VISIBLE) {
						editMode = INPUT_MODE;
					} else if (zone.getVisibility() == View.VISIBLE) {
						editMode = ZONE_MODE;
						zone_hight_bar.setVisibility(View.VISIBLE);
						bottomFingerView.setVisibility(View.VISIBLE);
					}
					setCurPaintTool(0);
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.paint_color: {
				penColorPopupWindow.showAtLocation(v, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
				break;
			}
			case R.id.paint_size: {
				penSizePopupWindow.showAtLocation(v, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
				break;
			}
			case R.id.font_size: {
				fontSizePopupWindow.showAtLocation(v, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
				break;
			}

			case R.id.paint_clear: {
				clearScreen();
				break;
			}
			case R.id.paint_undo: {
				setBackButton();
				break;
			}
			// Mode icons form a cycle: each tap shows the next icon and sets its mode, so taps go
			// freehand, text, band, freehand.
			case R.id.writting: {
				writting.setVisibility(View.INVISIBLE);
				pen.setVisibility(View.VISIBLE);
				zone.setVisibility(View.INVISIBLE);
				editMode = INPUT_MODE;
				if (editParent != null) {
					editParent.removeAllViews();
				}
				paintSize.setVisibility(View.VISIBLE);
				fontSize.setVisibility(View.GONE);
				bottomFingerView.setVisibility(View.INVISIBLE);
				zone_hight_bar.setVisibility(View.INVISIBLE);
				break;
			}
			case R.id.pen: {
				writting.setVisibility(View.INVISIBLE);
				pen.setVisibility(View.INVISIBLE);
				zone.setVisibility(View.VISIBLE);
				editMode = ZONE_MODE;
				editParent.removeAllViews();
				paintSize.setVisibility(View.VISIBLE);
				fontSize.setVisibility(View.GONE);
				bottomFingerView.setVisibility(View.VISIBLE);
				zone_hight_bar.setVisibility(View.VISIBLE);
				// 橡皮擦是否存在
				if (eraseButton.isChecked()) {
					// With the eraser on, the band choice is kept only by the visible icon; the
					// eraser stays active and the band controls stay hidden until it is turned
					// off.
					editMode = HAND_WRITE_MODE;
					setCurPaintTool(6);
					editParent.removeAllViews();
					zone_hight_bar.setVisibility(View.INVISIBLE);
					bottomFingerView.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case R.id.zone: {
				writting.setVisibility(View.VISIBLE);
				pen.setVisibility(View.INVISIBLE);
				zone.setVisibility(View.INVISIBLE);
				editMode = HAND_WRITE_MODE;
				editParent.removeAllViews();
				paintSize.setVisibility(View.VISIBLE);
				fontSize.setVisibility(View.GONE);
				bottomFingerView.setVisibility(View.INVISIBLE);
				zone_hight_bar.setVisibility(View.INVISIBLE);
				break;
			}
			case R.id.send:
				// 右上角发送按钮
				flag = true;
				// flag pauses redrawing during the save; on success the activity closes with the
				// flag still set, on failure it is cleared so redrawing resumes.
				if (save()) {
					if (shouldAddToBitmap)
						try {
							Bimp.selectedMap.put(PATH, Bimp.revitionImageSize(PATH));
						} catch (IOException e) {
							e.printStackTrace();
						}
					setResult(RESULT_OK);
					finish();
				} else {
					flag = false;
					Toast.makeText(AnnotationWithZoneActivity.this, getResources().getString(R.string.save_failure),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.menu:
				IosDialog menuDialog = new IosDialog(AnnotationWithZoneActivity.this);
				menuDialog.setCanceledOnTouchOutside(true);
				List<SheetItem> menuItems = new ArrayList<SheetItem>();
				// Id 1 carries the forwarding label and id 2 the save-image label; onClickItem
				// switches on these ids.
				SheetItem saveItems = new SheetItem(AnnotationWithZoneActivity.this.getString(R.string.forwarding), null, 1);
				SheetItem transmitItems = new SheetItem(AnnotationWithZoneActivity.this.getString(R.string.save_image), null,
						2);
				menuItems.add(saveItems);
				menuItems.add(transmitItems);
				menuDialog.setSheetItems(menuItems, new OnSheetMyItemClickListner() {
					@Override
					public void onClickItem(int which) {
						switch (which) {
						case 1: {
							// Forwarding saves first and opens the resend list for the saved file;
							// its result comes back through onActivityResult.
							if (save()) {
								Intent intent = new Intent();
								intent.setClass(AnnotationWithZoneActivity.this, ResendListActivity.class);
								intent.putExtra("imagePath", PATH);
								intent.putExtra("isImageDircetSend", true);
								startActivityForResult(intent, ANNOTATION_EDIT_SUCESS_CODE);
							} else {
								ActivityUtil.DisplayToast(AnnotationWithZoneActivity.this,
										AnnotationWithZoneActivity.this.getString(R.string.save_failure));
							}
							break;
						}
						case 2: {
							// Save only: the result is not checked and the drawing thread is not
							// paused.
							save();
							break;
						}
						}
					}
				});
				menuDialog.show();
				break;
			case R.id.save:
				// 右上角保存按钮
				flag = true;
				// Same sequence as the send button.
				if (save()) {
					if (shouldAddToBitmap)
						try {
							Bimp.selectedMap.put(PATH, Bimp.revitionImageSize(PATH));
						} catch (IOException e) {
							e.printStackTrace();
						}
					setResult(RESULT_OK);
					finish();
				} else {
					flag = false;
					Toast.makeText(AnnotationWithZoneActivity.this, getResources().getString(R.string.save_failure),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
			// After any click, the toolbar shows the font size button in text mode and the pen
			// size button otherwise, overriding what the cases above set.
			if (editMode == INPUT_MODE) {
				fontSize.setVisibility(View.VISIBLE);
				paintSize.setVisibility(View.GONE);
			} else {
				fontSize.setVisibility(View.GONE);
				paintSize.setVisibility(View.VISIBLE);
			}

		}
	};

	private RadioGroup.OnCheckedChangeListener groupOnChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			// Maps the checked button to an index or a font size, applies it and stores both the
			// button id and the value so onCreate can restore them. An unknown id stores that id
			// with index 0.
			int color = 0, size = 0;
			if (arg0.getId() == R.id.select_pen_color) {
				switch (checkedId) {
				case R.id.color_1:
					color = 0;
					setTouchColorPanel(color);
					break;
				case R.id.color_2:
					color = 1;
					setTouchColorPanel(color);
					break;
				case R.id.color_3:
					color = 2;
					setTouchColorPanel(color);
					break;
				case R.id.color_4:
					color = 3;
					setTouchColorPanel(color);
					break;
				case R.id.color_5:
					color = 4;
					setTouchColorPanel(color);
					break;
				case R.id.color_6:
					color = 5;
					setTouchColorPanel(color);
					break;
				default:
					break;
				}
				// commit writes the preferences synchronously before returning.
				preferences.edit().putInt("select_color_btn", checkedId).putInt("select_color", color).commit();

			} else if (arg0.getId() == R.id.select_pen_size) {
				switch (checkedId) {
				case R.id.size_1:
					size = 0;
					setTouchSizePanel(size);
					break;
				case R.id.size_2:
					size = 1;
					setTouchSizePanel(size);
					break;
				case R.id.size_3:
					size = 2;
					setTouchSizePanel(size);
					break;
				case R.id.size_4:
					size = 3;
					setTouchSizePanel(size);
					break;
				case R.id.size_5:
					size = 4;
					setTouchSizePanel(size);
					break;
				case R.id.size_6:
					size = 5;
					setTouchSizePanel(size);
					break;
				default:
					break;
				}
				preferences.edit().putInt("select_btn_size", checkedId).putInt("select_size", size).commit();

			} else if (arg0.getId() == R.id.select_font_size) {
				// Font sizes are 24, 36 and 58; an unknown id keeps the current size.
				switch (checkedId) {
				case R.id.font_1:
					curfontSize = 24;
					break;
				case R.id.font_2:
					curfontSize = 36;
					break;
				case R.id.font_3:
					curfontSize = 58;
					break;
				default:
					break;
				}
				preferences.edit().putInt("select_font_btn", checkedId).putFloat("font_size", curfontSize).commit();
			}
		}
	};

	/**
	 * Index n from 0 to 5 gives width 5 + 2n, for example 3 gives 11; anything else gives 5. The
	 * width is also pushed to the bottom finger view.
	 */
	public void setTouchSizePanel(int mode) {
		switch (mode) {
		case 0:
			currentSize = 5;
			break;
		case 1:
			currentSize = 7;
			break;
		case 2:
			currentSize = 9;
			break;
		case 3:
			currentSize = 11;
			break;
		case 4:
			currentSize = 13;
			break;
		case 5:
			currentSize = 15;
			break;
		default:
			currentSize = 5;
			break;
		}
		if (bottomFingerView != null) {
			bottomFingerView.setSize(currentSize);
		}
	}

	/**
	 * Six preset colours by index and black for any other index; the choice is also pushed to the
	 * bottom finger view.
	 */
	public void setTouchColorPanel(int mode) {
		switch (mode) {
		case 0:
			currentColor = -130304;
			break;
		case 1:
			currentColor = -15872;
			break;
		case 2:
			currentColor = -196857;
			break;
		case 3:
			currentColor = -16209852;
			break;
		case 4:
			currentColor = -16098924;
			break;
		case 5:
			currentColor = -16776448;
			break;
		default:
			currentColor = Color.BLACK;
			break;
		}
		if (bottomFingerView != null) {
			bottomFingerView.setColor(currentColor);
		}
	}

	/**
	 * Pauses the drawing thread, waits 100 ms, empties every action and resets the index to -1.
	 * The list is emptied rather than hidden, so undo cannot bring anything back.
	 */
	public void clearScreen() {
		flag = true;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		actionList.clear();
		flag = false;
		System.gc();
		currentPaintIndex = -1;
	}

	public void setBackButton() {
		// Holds the same lock the drawing thread takes around Draw, so a frame never walks the
		// list while an entry is removed. It drops the last visible action: index 2 becomes 1 and
		// element 2 is removed; at -1 nothing happens.
		synchronized (mSurfaceHolder) {
			if (currentPaintIndex >= 0) {
				currentPaintIndex--;
				actionList.remove(currentPaintIndex + 1);
			}
		}
	}

	/**
	 * Starts a new action of the current tool at a bitmap point. The eraser always gets width 20,
	 * whatever the pen size.
	 */
	public void setCurAction(float x, float y) {
		switch (currentPaintTool) {
		case 0:
			curAction = new MyPath(x, y, currentSize, currentColor);
			break;
		case 1:
			curAction = new MyLine(x, y, currentSize, currentColor);
			break;
		case 2:
			curAction = new MyRect(x, y, currentSize, currentColor);
			break;
		case 3:
			curAction = new MyCircle(x, y, currentSize, currentColor);
			break;
		case 4:
			curAction = new MyFillRect(x, y, currentSize, currentColor);
			break;
		case 5:
			curAction = new MyFillCircle(x, y, currentSize, currentColor);
			break;
		case 6:
			curAction = new MyEraser(x, y, 20, currentColor);
			break;
		}
	}

	/**
	 * Turns each finished band path into a MyPath flagged true with the current pen size and
	 * colour, appends it to actionList and to the band's own list, and advances currentPaintIndex
	 * once per path. A null list changes nothing; a non-null one also clears any stroke in
	 * progress.
	 */
	public void addBottomPath(List<DrawPath> drawZonePaths) {
		if (drawZonePaths != null) {
			for (int i = 0; i < drawZonePaths.size(); i++) {
				Path path = drawZonePaths.get(i).getPath();
				MyPath addPath = new MyPath(path, currentSize, currentColor, true);
				actionList.add(addPath);
				currZonePaths.add(addPath);
				currentPaintIndex = currentPaintIndex + 1;
			}
			curAction = null;
		}
	}

	/**
	 * 撤销上一条路径光标动态更新
	 */
	private void setRegionCursorXWhenUndo() {
		if (!isParentControl && editMode == ZONE_MODE) {
			if (actionList != null && currZonePaths != null && !currZonePaths.isEmpty()) {
				currZonePaths.remove(currZonePaths.size() - 1);
				float size = zoneLeft;
				for (int i = 0; i < currZonePaths.size(); i++) {
					Action action = currZonePaths.get(i);
					if (action instanceof MyPath) {
						MyPath path = (MyPath) action;
						if (path.isRegion()) {
							RectF rectF = new RectF();
							path.getPath().computeBounds(rectF, true);
							if (rectF.right > size) {
								size = rectF.right;
							}
						}
					}
				}
				cursorX = size;
			}
		}
	}

	/**
	 * Shifts the band cursor horizontally by dx, which may be negative.
	 */
	public void moveCursor(float dx) {
		cursorX = cursorX + dx;
	}

	/**
	 * Draws one frame: the image through matrix, then the band and cursor straight onto the screen
	 * canvas in screen coordinates, then an overlay bitmap of the annotations through the same
	 * matrix.
	 */
	private void drawMainPallent(Canvas canvas) {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		if (bgBitmap == null) {
			bgBitmap = BitmapFactory.decodeFile(PATH);
		}
		canvas.drawBitmap(bgBitmap, matrix, new Paint());
		// The overlay is bitmap-sized, so actions stored in bitmap pixels draw unscaled and the
		// matrix scales them exactly like the image.
		newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight, Bitmap.Config.ARGB_4444);
		Canvas newCanvas = new Canvas(newbit);
		newCanvas.drawColor(Color.TRANSPARENT);
		if (actionList != null && !actionList.isEmpty()) {
			// Only actions up to currentPaintIndex are drawn.
			for (int i = 0; i <= currentPaintIndex; i++) {
				actionList.get(i).draw(newCanvas);
			}
		}
		// The field is read once into a local, so a null written by the UI thread between the
		// check and the draw does not matter.
		Action drawingAction = curAction;
		if (drawingAction != null) {
			drawingAction.draw(newCanvas);
		}
		if (editMode == ZONE_MODE && !isParentControl) {

			// Band defaults on first use: left 60, top 100, right screen width minus 60, bottom
			// 170, since LEFT_HANDLER_SELECTED is 1. On a 1080-pixel display the band spans
			// 60..1020.
			if (zoneLeft == 0 && zoneTop == 0 && zoneRight == 0 && zoneBottom == 0) {

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				canvasWidth = metrics.widthPixels;
				canvasHight = metrics.heightPixels;

				zoneLeft = 60;
				zoneTop = 100;
				zoneRight = canvasWidth - 10 - ZONE_HANDLER_SELECT_ADD;
				zoneBottom = 100 + LEFT_HANDLER_SELECTED * 70;
				zoneCoentPaint.setStyle(Paint.Style.STROKE);
				zoneCoentPaint.setStrokeJoin(Paint.Join.ROUND);
				zoneCoentPaint.setStrokeCap(Paint.Cap.ROUND);
				mPaint.setAntiAlias(true);
				bottomWriterWidth = bottomFingerView.getWidth();
				bottomWriterHeight = bottomFingerView.getHeight();
				cursorX = zoneLeft;
				cursorY = zoneTop;
			}
			zonePaint.setColor(Color.argb(180, 135, 206, 250)); // 半透明蓝色
			// 左把手
			leftHandler.set(zoneLeft - 10, 0, zoneLeft, canvasHight);
			// 右把手
			rightHandler.set(zoneRight, 0, zoneRight + 10, canvasHight);

			zonePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(zoneLeft, zoneTop, zoneRight, zoneBottom, zonePaint);
			zonePaint.setStyle(Paint.Style.FILL);
			// 左把手
			canvas.drawRect(leftHandler, zonePaint);
			// 右把手
			canvas.drawRect(rightHandler, zonePaint);

			zonePaint.setStyle(Paint.Style.STROKE);
			// Updates the rectangle that checkedHandler tests, so hit testing uses the band as
			// last drawn.
			zonContent.set(zoneLeft, zoneTop, zoneRight, zoneBottom);
			zonePaint.setColor(Color.RED); // 边框
			// Side borders sit 10 pixels outside the band edges and run the full display height.
			canvas.drawLine(zoneLeft - 10, 0, zoneLeft - 10, canvasHight, zonePaint); // 左边框
			canvas.drawLine(zoneRight + 10, 0, zoneRight + 10, canvasHight, zonePaint); // 右边框
			canvas.drawLine(zoneLeft, zoneTop, zoneRight, zoneTop, zonePaint); // 上边框
			canvas.drawLine(zoneLeft, zoneBottom, zoneRight, zoneBottom, zonePaint);// 下边框
			// 绘制光标
			zonePaint.setStyle(Paint.Style.FILL);
			zonePaint.setColor(getResources().getColor(R.color.menglong));

			drawCursor(canvas);

		}
		// Drawn after the band, so annotations cover it; then recycled, since the next frame
		// builds a new one.
		canvas.drawBitmap(newbit, matrix, new Paint());
		newbit.recycle();
	}

	/**
	 * Variant used only by save: draws the image and annotations through the given matrix into a
	 * caller's canvas, without band or cursor, using its own local overlay bitmap.
	 */
	private void drawMainPallent(Canvas canvas, Matrix m) {
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		if (bgBitmap == null) {
			bgBitmap = BitmapFactory.decodeFile(PATH);
		}
		canvas.drawBitmap(bgBitmap, m, new Paint());
		Bitmap newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight, Bitmap.Config.ARGB_4444);
		Canvas newCanvas = new Canvas(newbit);
		newCanvas.drawColor(Color.TRANSPARENT);
		for (int i = 0; i <= currentPaintIndex; i++) {
			actionList.get(i).draw(newCanvas);
		}
		if (curAction != null) {
			curAction.draw(newCanvas);
		}
		canvas.drawBitmap(newbit, m, new Paint());
		newbit.recycle();
	}

	/**
	 * Fills the locked surface canvas with white, draws the frame and posts it; the unlock sits in
	 * a finally block so the surface is released even when drawing throws. Exceptions are printed
	 * and that frame is dropped.
	 */
	protected synchronized void Draw() {// 绘图函数
		try {
			Canvas canvas = mSurfaceHolder.lockCanvas();
			if (mSurfaceHolder == null) {
				return;
			}
			if (canvas == null) {
				return;
			}
			try {
				final int SolidColor = Color.WHITE;
				canvas.drawColor(SolidColor);
				drawMainPallent(canvas);
			} finally {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts a thread that redraws about every 50 ms while mLoop is true, skipping frames
		// while flag is set. Each frame holds the SurfaceHolder lock, the same one setBackButton
		// takes.
		mLoop = true;
		// 启动绘图线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mLoop) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (mSurfaceHolder) {
						if (!flag)
							Draw();
					}
				}
			}
		}).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop; the thread ends after its current pass.
		mLoop = false;
	}

	/**
	 * Renders the image and visible annotations with toSaveMatrix into a white ARGB_8888 bitmap of
	 * the fit-to-width size and writes it over PATH as JPEG at quality 100. Example: a 2160x3000
	 * image at scale 0.5 is saved as 1080x1500. Returns false only when the file cannot be opened;
	 * the bitmap is recycled either way.
	 */
	public boolean save() {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		/* 保存整个图片的大小 */
		Bitmap bitmap = Bitmap.createBitmap((int) (bgBitmapWidth * firstScale), (int) (bgBitmapHeight * firstScale),
				Bitmap.Config.ARGB_8888);
		FileOutputStream fos = null;
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		drawMainPallent(canvas, toSaveMatrix);
		try {
			fos = new FileOutputStream(new File(PATH));
			// FileOutputStream truncates by default, so an existing file at PATH is fully
			// replaced.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return true;
	}

	/**
	 * Removes every action above currentPaintIndex, walking from the end so lower indexes stay
	 * valid.
	 */
	private void clearSpareAction() {
		for (int i = actionList.size() - 1; i > currentPaintIndex; i--) {
			actionList.remove(i);
		}
	}

	/**
	 * Recycles the image and the last overlay before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (newbit != null && !newbit.isRecycled()) {
			newbit.recycle();
			newbit = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Timestamp name to the second, review_ followed by 14 digits and .jpg, in local time; two
	 * calls in the same second give the same name.
	 */
	public static String getFileName() {
		Date date = new Date();
		return "review_" + new SimpleDateFormat("yyyyMMddHHmmss").format(date) + ".jpg";
	}

	/**
	 * Shows or hides the keyboard for the given field; hiding uses the field's window token.
	 */
	@Override
	public void hideOrShowSoftInput(boolean isShow, EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (isShow) {
			imm.showSoftInput(view, 0);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public float getCursorX() {
		return cursorX;
	}

	public void setCursorX(float cursorX) {
		this.cursorX = cursorX;
	}

	/**
	 * Greys the tools to half opacity on HONEYCOMB and up, where setAlpha exists, and disables
	 * them on every release.
	 */
	@SuppressLint("NewApi")
	private void disableAllBottmoButtons() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			writting_layout.setAlpha(0.5f);
			paintSize.setAlpha(0.5f);
			fontSize.setAlpha(0.5f);
			paintColor.setAlpha(0.5f);
			eraseButton.setAlpha(0.5f);
			paintUndo.setAlpha(0.5f);
			paintClear.setAlpha(0.5f);
		}
		writting_layout.setEnabled(false);
		writting.setEnabled(false);
		pen.setEnabled(false);
		zone.setEnabled(false);
		paintSize.setEnabled(false);
		fontSize.setEnabled(false);
		paintColor.setEnabled(false);
		eraseButton.setEnabled(false);
		paintUndo.setEnabled(false);
		paintClear.setEnabled(false);
	}

	@SuppressLint("NewApi")
	private void enableAllBottmoButtons() {
		writting_layout.setEnabled(true);
		writting.setEnabled(true);
		pen.setEnabled(true);
		zone.setEnabled(true);
		paintSize.setEnabled(true);
		fontSize.setEnabled(true);
		paintColor.setEnabled(true);
		eraseButton.setEnabled(true);
		paintUndo.setEnabled(true);
		paintClear.setEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			writting_layout.setAlpha(1.0f);
			paintSize.setAlpha(1.0f);
			fontSize.setAlpha(1.0f);
			paintColor.setAlpha(1.0f);
			eraseButton.setAlpha(1.0f);
			paintUndo.setAlpha(1.0f);
			paintClear.setAlpha(1.0f);
		}
	}

	/**
	 * 绘制游标
	 */
	private void drawCursor(Canvas canvas) {
		// Draws a vertical cursor 3 pixels right of cursorX over the band height, 3 being
		// ZONE_HANDLER_SIZE / 3 in integer arithmetic, only in the visible half of the blink.
		if (mIsDrawTime) {
			canvas.drawLine(cursorX + CURSOR_DIV_CONTENT, zoneTop, cursorX + CURSOR_DIV_CONTENT, zoneBottom, zonePaint);
		} else {
			mIsDrawTime = false;
		}

		long currentTime = SystemClock.uptimeMillis();
		long delta = currentTime - mStartTime;
		// Once 600 ms or more have passed the visible phase flips and the clock restarts, so the
		// cursor shows for about one period and hides for the next.
		if (delta >= mFlashDelay) {
			mIsDrawTime = !mIsDrawTime;
			paletteView.postInvalidateDelayed(mFlashDelay);
			mStartTime = currentTime;
		}
	}

	/**
	 * 换行
	 */
	public void lineFeed() {
		// Moves the band down by its own height when canLineFeed allows: 100..170 becomes
		// 170..240.
		if (canLineFeed()) {
			float temp = zoneBottom - zoneTop;
			zoneTop = zoneBottom;
			zoneBottom = zoneTop + temp;
		}
	}

	/**
	 * 能否换行
	 */
	public boolean canLineFeed() {
		// True if a band moved down by its height would still end above the bottom finger view.
		// With a 1600-pixel palette and a 400-pixel view the limit is 1200, so a band at
		// 1100..1170 cannot move.
		float temp_bottom = paletteView.getHeight() - bottomFingerView.getHeight();
		return (zoneBottom + (zoneBottom - zoneTop) <= temp_bottom);
	}

	public float getTouchScalse() {
		return touchScalse;
	}

	/**
	 * Returns the live list, not a copy, so callers share it with this activity.
	 */
	public synchronized List<DrawPath> getZonePaths() {
		return zonePaths;
	}

	/**
	 * Image bounds in screen pixels, as last set by init or getLeftTopPosition.
	 */
	public float getBgBitmap_left() {
		return bgBitmap_left;
	}

	public float getBgBitmap_top() {
		return bgBitmap_top;
	}

	public float getZoneLeft() {
		return zoneLeft;
	}

	public float getZoneTop() {
		return zoneTop;
	}

	public float getZoneRight() {
		return zoneRight;
	}

	public float getZoneBottom() {
		return zoneBottom;
	}

	public float getBgBitmap_right() {
		return bgBitmap_right;
	}

	public float getBgBitmap_bottom() {
		return bgBitmap_bottom;
	}

	/**
	 * Copies the cached file for uri into the download folder under a millisecond timestamp name.
	 * It checks the Universal Image Loader disk cache first and falls back to the app's own image
	 * cache; any exception shows the failure toast and returns false, as does a target name that
	 * already exists.
	 */
	public boolean SaveImage(String uri) {
		try {
			long time = System.currentTimeMillis();
			String path = getFilePath();
			File file = new File(path, time + ".jpg");
			File oldFile = null;
			if (!file.exists()) {
				oldFile = ImageLoader.getInstance().getDiskCache().get(uri);
				if (oldFile == null) {
					oldFile = com.calvivik.view.AsynImage.cache.ImageLoader.getInstance(this).getFileCache().getFile(uri);
				}
				InputStream inputStream = new FileInputStream(oldFile);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// Copies in 8 KB chunks until read reports end of stream.
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = inputStream.read(buf)) > 0) {
					fileOutputStream.write(buf, 0, len);
				}
				fileOutputStream.close();
				inputStream.close();
				ActivityUtil.DisplayToast(this,
						getString(R.string.save_to) + " " + path + getString(R.string.outline_title) + getString(R.string.success));
				savedpic_path = path + time + ".jpg";
				return true;
			} else {
				ActivityUtil.DisplayToast(this, getString(R.string.save_failure));
				return false;
			}
		} catch (Exception e) {
			ActivityUtil.DisplayToast(this, getString(R.string.save_failure));
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses a folder under external storage when it is mounted, otherwise one under the app's files
	 * path; mkdirs creates it when missing.
	 */
	protected String getFilePath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()// 判断sd卡是否存在
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		if (sdDir == null) {
			new File(getFilesDir().getPath() + "EmobileDownLoad").mkdirs();
			return getFilesDir().getPath() + "EmobileDownLoad";
		} else {
			String filePath = sdDir.toString() + "/EmobileDownLoad";
			new File(filePath).mkdirs();
			return filePath;
		}
	}
}

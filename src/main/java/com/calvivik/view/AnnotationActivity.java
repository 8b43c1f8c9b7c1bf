/*
 * Lets the user annotate an image file: they pan and zoom it, draw strokes, shapes or eraser marks
 * on it, or place typed text, and then save the result as a JPEG over the same path. A floating
 * dot window switches between a pan/zoom mode and a drawing mode, which enables or disables the
 * bottom toolbar. Touch handlers turn finger positions into bitmap-space Action objects, kept in
 * actionList up to currentPaintIndex. A background thread redraws the SurfaceView every 50 ms from
 * that list, the in-progress action and the view matrix. Undo, clear and save share that list with
 * the render thread, either by locking mSurfaceHolder or by raising flag so the loop skips
 * drawing.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.calvivik.view.widget.TouchDotView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs its own render loop as the Runnable, and uses the SurfaceHolder callbacks to start that
 * loop when the surface exists and stop it when the surface goes away.
 */
@SuppressLint("NewApi")
public class AnnotationActivity extends Activity implements Runnable,
SurfaceHolder.Callback {
	/**
	 * Layout of the floating dot window; onScrollTo updates its x and y and reapplies it while the
	 * dot is dragged.
	 */
	private WindowManager.LayoutParams mTouchDotParams = null;
	private WindowManager mWindowManager = null;
	private TouchDotView mTouchDotView = null;

	private SharedPreferences preferences;
	private Matrix toSaveMatrix = new Matrix(); // 拷贝时使用的矩阵，这样按原比例缩放，图片大小不会变化

	/**
	 * Current view transform from bitmap pixels to screen pixels; used to draw both the background
	 * and the annotation layer, so strokes follow pan and zoom.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts; each move reapplies the total offset or
	 * scale to this snapshot instead of stacking small steps on the live matrix.
	 */
	private Matrix savedMatrix = new Matrix();

	/**
	 * Gesture states for pan/zoom mode, held in mode; any finger lift resets it to NONE.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF end = new PointF();

	int mode = NONE;

	/**
	 * Finger distance when the second pointer went down; the zoom ratio is measured against it.
	 */
	float oldDist = 1f;
	float newScale = 1f; // 新的缩放比例 = newDist / oldDist;
	/**
	 * Touch coordinates are divided by this to get bitmap coordinates, so it must track the scale
	 * held in matrix.
	 */
	float touchScalse = 1f; // 页面的实际缩放比例..
	/**
	 * Fit-to-width scale from init, kept so save can size its output at that scale whatever the
	 * current zoom.
	 */
	float firstScale = 1f; // 最开始的缩放比例..

	boolean flag; // 屏蔽刷新开关，为了清空画布

	static final float MAX_SCALE = 4.0f; // 最大缩放比例

	float minScaleR; // 最小缩放比例

	private Paint mPaint = null;
	/**
	 * Screen-space bounds of the displayed image, refreshed by getLeftTopPosition; used for hit
	 * testing and to remove the pan offset from touches.
	 */
	private float bgBitmap_left = 0;
	private float bgBitmap_top = 0;
	private float bgBitmap_right = 0;
	private float bgBitmap_bottom = 0; // 边界
	private float deltaX = 0; // 偏移
	private float deltaY = 0;

	private int bgBitmapHeight = 285; // 默认为285..
	private int bgBitmapWidth = 223; // 默认为223..

	private int currentPaintTool = 0; // 0- 绘图，1- 画线，2- 矩形，3-圆形，4-矩形实心，5- 圆形实心 6--橡皮
	private int currentColor = Color.BLACK; // 默认黑色
	private int currentSize = 1; // 默认大小为1

	/**
	 * Index of the last visible action in actionList; -1 means nothing is drawn. Rendering walks
	 * indices 0 through this value.
	 */
	private int currentPaintIndex = -1;

	/**
	 * Finished actions, drawn in bitmap coordinates; it is read by the render thread and changed
	 * on the UI thread.
	 */
	private ArrayList<Action> actionList = null;
	/**
	 * Action being drawn by the current finger; it is rendered on top of the list each frame and
	 * added to actionList on ACTION_UP.
	 */
	private Action curAction = null;
	/**
	 * Keeps run looping; surfaceCreated sets it and surfaceDestroyed clears it, which ends the
	 * thread after its current pass.
	 */
	boolean mLoop = true;
	private SurfaceHolder mSurfaceHolder = null;
	private Bitmap bgBitmap = null;
	/**
	 * Offscreen annotation layer, rebuilt and recycled on every frame.
	 */
	private Bitmap newbit = null;

	private SurfaceView paletteView = null;

	private View penColorButton;

	private PopupWindow penColorPopupWindow, fontSizePopupWindow,
	penSizePopupWindow;

	private RadioGroup colorGroup, fontGroup, sizeGroup;

	private LinearLayout toolLayout;

	private TextView paintColor, paintSize, paintClear, paintUndo;

	private TextView fontSize;

	private View penSizeButton;

	private View fontSizeButton;

	private ToggleButton penWriting;

	private TextView titleTextView;

	/**
	 * True while touches pan and zoom the image; a single tap on the floating dot flips it to
	 * drawing mode.
	 */
	private boolean isParentControl = true;
	/**
	 * In drawing mode, true means touches draw strokes or erase; false means a touch places or
	 * commits a text box.
	 */
	private boolean editMode = true;
	private EditText inputEditText;
	private LinearLayout editParent;
	/**
	 * Screen position where the open text box was placed; it is converted to bitmap coordinates
	 * only when the text is committed.
	 */
	private float[] editLocation = new float[2];

	private ToggleButton eraseButton;

	/**
	 * Text size for new text actions; it is restored from preferences with 14 as the value when
	 * none is stored.
	 */
	private float curfontSize = 14;

	/**
	 * Builds the three option popups and restores their saved choices, wires the toolbar, then
	 * loads the image; init must come last because it reads PATH, which the intent extra may
	 * replace.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_comment_layout);

		mTouchDotParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		setupLayoutParams();

		// Stores the chosen radio ids and their indexes so color, pen size and font size survive
		// between launches.
		preferences = getSharedPreferences("pen_size_color", MODE_PRIVATE);
		// 本界面surfaceView
		paletteView = (SurfaceView) findViewById(R.id.palette);
		// 允许获得焦点
		paletteView.setFocusable(true);
		paletteView.setFocusableInTouchMode(true);
		// 评论主界面画板触摸事件，都写在OntoucListener里面
		paletteView.setOnTouchListener(onTouchListener);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		penColorButton = inflater.inflate(R.layout.pen_color_popu, null);
		penColorPopupWindow = new PopupWindow(penColorButton,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		penColorPopupWindow.setFocusable(true);
		penColorPopupWindow.setOutsideTouchable(true);
		penColorPopupWindow.update();
		penColorPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		penColorButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				penColorPopupWindow.dismiss();
			}
		});

		colorGroup = (RadioGroup) penColorButton
				.findViewById(R.id.select_pen_color);
		// The saved choice is checked before the change listener is attached, so restoring it does
		// not run the listener and write preferences again.
		colorGroup.check(preferences.getInt("select_color_btn",
				R.id.color_1));
		// The saved index, not the radio id, sets the actual color; an index outside 0 to 5 falls
		// back to the default color.
		setTouchColorPanel(preferences.getInt("select_color", 0));
		colorGroup.setOnCheckedChangeListener(groupOnChangeListener);
		// 字体选择
		fontSizeButton = inflater.inflate(R.layout.font_size_popu, null);
		fontSizePopupWindow = new PopupWindow(fontSizeButton,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fontSizePopupWindow.setFocusable(true);
		fontSizePopupWindow.setOutsideTouchable(true);
		fontSizePopupWindow.update();
		fontSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		fontSizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fontSizePopupWindow.dismiss();
			}
		});

		fontGroup = (RadioGroup) fontSizeButton
				.findViewById(R.id.select_font_size);
		fontGroup.check(preferences.getInt("select_font_btn", R.id.font_1));
		// Only the float size is applied here; the radio check above just restores which button is
		// shown as selected.
		curfontSize = preferences.getFloat("font_size", 14);
		fontGroup.setOnCheckedChangeListener(groupOnChangeListener);
		// 线条选择
		penSizeButton = inflater.inflate(R.layout.pen_size_popu, null);
		penSizePopupWindow = new PopupWindow(penSizeButton,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		penSizePopupWindow.setFocusable(true);
		penSizePopupWindow.setOutsideTouchable(true);
		penSizePopupWindow.update();
		penSizePopupWindow.setBackgroundDrawable(new BitmapDrawable());

		penSizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				penSizePopupWindow.dismiss();
			}
		});
		sizeGroup = (RadioGroup) penSizeButton
				.findViewById(R.id.select_pen_size);
		sizeGroup.check(preferences.getInt("select_btn_size", R.id.size_4));
		// With no stored index the lookup returns 0, which gives pen size 1.
		setTouchSizePanel(preferences.getInt("select_size", 0));
		sizeGroup.setOnCheckedChangeListener(groupOnChangeListener);

		// 工具栏的控件们..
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

		findViewById(R.id.save).setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);

		penWriting = (ToggleButton) findViewById(R.id.paint_writing);
		penWriting.setOnCheckedChangeListener(toggleChangeListener);

		titleTextView = (TextView) findViewById(R.id.title);

		editParent = (LinearLayout) findViewById(R.id.add_edit);
		// The screen opens in pan/zoom mode (isParentControl is true), so the drawing tools start
		// disabled.
		disableAllBottmoButtons();
		// A non-empty path extra replaces the static default, so both loading and saving use the
		// caller's file.
		String path = getIntent().getStringExtra("path");
		if (path != null && !"".equals(path)) {
			PATH = path;
		}
		init();
	}

	/**
	 * Loads the background image and fits it to the screen width. For a 540-pixel-wide image on a
	 * 1080-pixel screen, touchScalse is 2, the matrix scales by 2, right is 1080 and bottom is
	 * twice the image height. Left and top stay 0 because no translation is applied yet.
	 */
	private void init() {
		// 初始化变量.
		mPaint = new Paint();
		actionList = new ArrayList<Action>();

		mSurfaceHolder = paletteView.getHolder();
		mSurfaceHolder.addCallback(this);

		mLoop = true;

		ScreenInfo screenInfo = new ScreenInfo(this);
		bgBitmap = BitmapFactory.decodeFile(PATH);
		bgBitmapWidth = bgBitmap.getWidth();
		bgBitmapHeight = bgBitmap.getHeight();
		// 重新计算缩放比例
		touchScalse = screenInfo.getWidthPixels() * 1.0f / bgBitmap.getWidth();
		// 初始化缩放
		matrix.setScale(touchScalse, touchScalse);
		// toSaveMatrix keeps this first fit-to-width transform; later gestures change only matrix.
		toSaveMatrix.set(matrix);
		firstScale = touchScalse;
		bgBitmap_right = screenInfo.getWidthPixels();
		bgBitmap_bottom = bgBitmapHeight * touchScalse;
	}

	/**
	 * Callbacks from the floating dot; only the single tap, which switches modes, and dragging,
	 * which moves the window, do anything.
	 */
	private final TouchDotView.OnTouchDotViewListener mScrollListener = new TouchDotView.OnTouchDotViewListener() {

		@Override
		public void onSingleTap(View v) {
			// The test uses the state before the flip: leaving pan mode enables the tools, and
			// entering it disables them and discards any open text box.
			if (isParentControl) {
				enableAllBottmoButtons();
				titleTextView
				.setText(getResources().getString(R.string.handwritten_mode));
			} else {
				disableAllBottmoButtons();
				titleTextView.setText(getResources().getString(R.string.reading_model));
				editParent.removeAllViews();
			}
			isParentControl = !isParentControl;
		}

		@Override
		public void onLongPress() {

		}

		@Override
		public void onTouchUp(View v, int x, int y) {

		}

		// Moves the overlay window to follow the drag by reapplying its layout with the new
		// position.
		@Override
		public void onScrollTo(View v, int x, int y) {
			mTouchDotParams.x = x;
			mTouchDotParams.y = y;
			mWindowManager.updateViewLayout(v, mTouchDotParams);
		}

		@Override
		public boolean onDoubleTap() {
			return false;
		}

	};

	// 界面布局参数...
	private void setupLayoutParams() {
		// Sets up a floating window above other apps; not touch-modal and not focusable, so
		// touches outside the dot still reach the activity and the dot never takes key focus.
		mTouchDotParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mTouchDotParams.format = PixelFormat.RGBA_8888;
		mTouchDotParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mTouchDotParams.gravity = Gravity.LEFT | Gravity.TOP;

		// The icon is decoded only to measure its height, which sets where the dot starts; it is
		// recycled right away.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_fw);
		mTouchDotParams.x = 0;
		mTouchDotParams.y = bitmap.getHeight();
		mTouchDotParams.width = LayoutParams.WRAP_CONTENT;
		mTouchDotParams.height = LayoutParams.WRAP_CONTENT;
		bitmap.recycle();
	}

	/**
	 * The dot is added only when none exists; onStop removes it and sets it to null, so each
	 * return to the foreground adds a fresh one.
	 */
	@Override
	protected void onResume() {
		if (mTouchDotView == null) {
			createTouchDotView();

			mWindowManager.addView(mTouchDotView, mTouchDotParams);// 添加到windowManager
		}

		super.onResume();
	}

	/**
	 * Removing the view here and clearing the reference pairs with the null check in onResume, so
	 * the window is never added twice.
	 */
	@Override
	protected void onStop() {
		mWindowManager.removeView(mTouchDotView);// 移除
		mTouchDotView = null;
		super.onStop();
	}

	/**
	 * The view is built on the application context because it lives in the window manager outside
	 * the activity's own window.
	 */
	private void createTouchDotView() {
		mTouchDotView = new TouchDotView(getApplicationContext());
		mTouchDotView.setOnTouchDotViewListener(mScrollListener);
		mTouchDotView.getTouchDotImageView().setAlpha(-1);
	}

	// 获取新的实时位置..
	private void getLeftTopPosition() {
		// Maps the image's own rectangle through a copy of the current matrix to get its on-screen
		// bounds; called when fingers lift, so the bounds are stale during a gesture but correct
		// between gestures.
		Matrix m = new Matrix();
		m.set(matrix);

		RectF rectF = new RectF(0, 0, bgBitmapWidth, bgBitmapHeight); // 原始的bitmap
		m.mapRect(rectF);

		bgBitmap_left = rectF.left;
		bgBitmap_top = rectF.top;
		bgBitmap_right = rectF.right;
		bgBitmap_bottom = rectF.bottom;
	}

	/**
	 * Handles touches on the canvas in three ways: pan/zoom when isParentControl is set, stroke
	 * drawing when editMode is set, or text placement otherwise.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Masking with ACTION_MASK lets the second finger's pointer events reach the zoom
			// cases.
			if (isParentControl) {
				switch (action & MotionEvent.ACTION_MASK) {
				// The start point and matrix snapshot are taken here; every later move measures
				// its offset from them.
				case MotionEvent.ACTION_DOWN:
					// 设置ImageView初始的matrix
					savedMatrix.set(matrix);
					// 设置拖动模式
					start.set(event.getX(), event.getY());
					end.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸
					oldDist = spacing(event);
					// Fingers closer than 10 pixels are ignored, which avoids a zoom ratio based
					// on a near-zero distance.
					if (oldDist > 10f) { // 防误触
						savedMatrix.set(matrix);
						newScale = 1f;
						midPoint(mid, event);
						mode = ZOOM;
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Bounds are refreshed after every lift, so the hit test and coordinate
					// conversion in drawing mode match what is on screen.
					getLeftTopPosition();

					// The ratio from the last move is folded into the scale used for conversion: a
					// scale of 2 zoomed by 1.5 becomes 3.
					if (mode == ZOOM) {
						touchScalse *= newScale; // 更新页面的缩放比例..
					}
					// Setting NONE after a pointer lift means the remaining finger does not pan
					// until a new ACTION_DOWN.
					mode = NONE;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Resetting to the snapshot first makes the translation the total offset
						// from the start point, not a per-event step.
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x,
								event.getY() - start.y);// 移动
						deltaX = deltaX + (event.getX() - start.x);
						deltaY = deltaY + (event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// For example, fingers 200 pixels apart at start and 300 now give a
							// ratio of 1.5, applied about the midpoint saved at pointer-down.
							newScale = newDist / oldDist;
							matrix.postScale(newScale, newScale, mid.x, mid.y);
						}
					}
					break;
				}
				return true;
			} else {
				// In drawing mode the raw action is compared, so secondary-finger pointer events
				// match none of the branches.
				if (editMode) {
					// Any touch while drawing discards a text box left open from text mode.
					editParent.removeAllViews();
					if (action == MotionEvent.ACTION_CANCEL) {
						return false;
					}
					float x = event.getX();
					float y = event.getY();

					if (action == MotionEvent.ACTION_DOWN) {
						if (testTouchMainPallent(x, y)) {
							// Strokes start only inside the image. The point is shifted by the
							// image's screen origin and divided by the scale: with left 0 and
							// scale 2, a touch at x=300 becomes x=150 in the image.
							setCurAction(getRealX(x) / touchScalse,
									getRealY(y) / touchScalse);
							// Drops any entries past currentPaintIndex before the new action is
							// appended, so the list and the index stay aligned.
							clearSpareAction();// 清除后面多余的Action
						}
					}
					if (action == MotionEvent.ACTION_MOVE && curAction != null) {
						curAction.move(getRealX(x) / touchScalse, getRealY(y)
								/ touchScalse);
					}
					if (action == MotionEvent.ACTION_UP && curAction != null) {
						curAction.move(getRealX(x) / touchScalse, getRealY(y)
								/ touchScalse);

						// Adding to the list and then raising the index makes the render loop
						// start drawing the action from the list; clearing curAction stops drawing
						// it as the in-progress one.
						actionList.add(curAction);
						currentPaintIndex++;
						curAction = null;
					}
					return true;
				} else {
					if (action == MotionEvent.ACTION_CANCEL) {
						return false;
					}
					float x = event.getX();
					float y = event.getY();

					if (action == MotionEvent.ACTION_DOWN) {
						// With no text box open, a tap inside the image opens a 180-pixel-wide
						// editor at the touch point.
						if (inputEditText == null) {
							if (testTouchMainPallent(x, y)) {
								inputEditText = new EditText(
										AnnotationActivity.this);
								LayoutParams params = new LayoutParams(180,
										LayoutParams.WRAP_CONTENT);
								params.leftMargin = (int) x;
								params.topMargin = (int) y;
								inputEditText.setLayoutParams(params);
								editParent.addView(inputEditText);
								inputEditText.requestFocus();
								editLocation[0] = x;
								editLocation[1] = y;
							}
						} else {
							// With a box already open, any tap commits it: the keyboard is hidden,
							// non-blank trimmed text becomes a text action at the box's stored
							// position, and the editor is removed.
							String trim = inputEditText.getText().toString()
									.trim();
							hideOrShowSoftInput(false, inputEditText);
							if (trim.length() > 0) {
								MyText myText = new MyText(
										getRealX(editLocation[0]) / touchScalse,
										getRealY(editLocation[1]) / touchScalse,
										curfontSize, currentColor, trim);
								actionList.add(myText);
								currentPaintIndex++;
							}
							editParent.removeAllViews();
							inputEditText = null;
						}
					}
					return false;
				}
			}
		}
	};

	// 测试当前触摸点是否在主画图板上..
	public boolean testTouchMainPallent(float mx, float my) {
		// The bounds are strict, so a point exactly on the image edge counts as outside.
		try {
			if (mx > bgBitmap_left && my > bgBitmap_top
					&& mx < bgBitmap_right && my < bgBitmap_bottom) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	// 获取real坐标
	public float getRealX(float nowX) {
		// Removes the pan offset only; callers divide by touchScalse to reach image pixels.
		return nowX - bgBitmap_left;
	}

	// 获取reaL坐标
	public float getRealY(float nowY) {
		return nowY - bgBitmap_top;
	}

	/**
	 * Distance between the first two pointers: (100,200) and (400,600) give dx 300, dy 400 and a
	 * distance of 500.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Average of the first two pointers; with the points above it is (250,400).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * The eraser and writing toggles decide editMode and the tool. Turning off the eraser returns
	 * to freehand only if writing is on, and turning writing off switches to text mode and swaps
	 * the pen-size control for the font-size one.
	 */
	private CompoundButton.OnCheckedChangeListener toggleChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.paint_eraser) {
				if (isChecked) {
					editMode = true;
					setCurPaintTool(6);
					editParent.removeAllViews();
				} else {
					editMode = penWriting.isChecked();
					if (editMode) {
						setCurPaintTool(0);
					}
				}
			} else if (id == R.id.paint_writing) {
				// Unchecking the eraser here runs this listener for the eraser too; the branch
				// below then sets the final editMode.
				eraseButton.setChecked(false);
				setCurPaintTool(0);
				if (isChecked) {
					editMode = true;
					editParent.removeAllViews();
					paintSize.setVisibility(View.VISIBLE);
					fontSize.setVisibility(View.GONE);
				} else {
					paintSize.setVisibility(View.GONE);
					fontSize.setVisibility(View.VISIBLE);
					editMode = false;
				}
			}
		}
	};

	/**
	 * Toolbar buttons: the three option popups open at the bottom of the screen, and the other
	 * buttons undo, clear, save or leave.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.paint_color:
				penColorPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.paint_size:
				penSizePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.font_size:
				fontSizePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.paint_undo:
				setBackButton();
				break;
			case R.id.paint_clear:
				clearScreen();
				break;
			case R.id.save:
				// Raising flag first stops the render thread from drawing while save reads the
				// shared state.
				flag = true;
				if (save()) {
					setResult(ANNOTATION_SUCESS_CODE);
					finish();
				}
				else {
					// Only a failed save resumes rendering; a successful one finishes the activity
					// with flag still set.
					flag = false;
					Toast.makeText(AnnotationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 画笔颜色、大小及字体大小改变监听事件
	 */
	private RadioGroup.OnCheckedChangeListener groupOnChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// Applies a choice from one of the three popups and stores both the radio id and the
		// value, which onCreate reads back.
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			int currentIndex = 0;
			if (arg0.getId() == R.id.select_pen_color) {
				switch (arg1) {
				case R.id.color_1:
					setTouchColorPanel(0);
					currentIndex = 0;
					break;
				case R.id.color_2:
					setTouchColorPanel(1);
					currentIndex = 1;
					break;
				case R.id.color_3:
					setTouchColorPanel(2);
					currentIndex = 2;
					break;
				case R.id.color_4:
					setTouchColorPanel(3);
					currentIndex = 3;
					break;
				case R.id.color_5:
					setTouchColorPanel(4);
					currentIndex = 4;
					break;
				case R.id.color_6:
					setTouchColorPanel(5);
					currentIndex = 5;
					break;
				}
				preferences.edit().putInt("select_color_btn", arg1)
				.putInt("select_color", currentIndex).commit();

			} else if (arg0.getId() == R.id.select_pen_size) {
				switch (arg1) {
				case R.id.size_1:
					setTouchSizePanel(0);
					currentIndex = 0;
					break;
				case R.id.size_2:
					setTouchSizePanel(1);
					currentIndex = 1;
					break;
				case R.id.size_3:
					setTouchSizePanel(2);
					currentIndex = 2;
					break;
				case R.id.size_4:
					setTouchSizePanel(3);
					currentIndex = 3;
					break;
				case R.id.size_5:
					setTouchSizePanel(4);
					currentIndex = 4;
					break;
				case R.id.size_6:
					setTouchSizePanel(5);
					currentIndex = 5;
					break;
				}
				preferences.edit().putInt("select_btn_size", arg1)
				.putInt("select_size", currentIndex).commit();
			} else if (arg0.getId() == R.id.select_font_size) {
				switch (arg1) {
				case R.id.font_1:
					// Font ids map to fixed sizes; an unknown id leaves the current size and
					// stores it again.
					curfontSize = 18;
					break;
				case R.id.font_2:
					curfontSize = 24;
					break;
				case R.id.font_3:
					curfontSize = 34;
					break;
				}
				preferences.edit().putInt("select_font_btn", arg1)
				.putFloat("font_size", curfontSize).commit();
			}
		}
	};

	/**
	 * 选择笔的大小
	 * 
	 * @param index
	 */
	public void setTouchSizePanel(int index) {
		// Index n gives size 2n+1, so index 3 gives 7; out-of-range indexes fall back to 1.
		switch (index) {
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
	 * 选择笔的颜色
	 * 
	 * @param index
	 */
	public void setTouchColorPanel(int index) {
		// Indexes 0 to 5 choose fixed opaque colors; any other index uses the fallback color.
		switch (index) {
		case 0:
			currentColor = 0xFFFE0300;
			break;
		case 1:
			currentColor = 0xFFFFC200;
			break;
		case 2:
			currentColor = 0xFFFCFF07;
			break;
		case 3:
			currentColor = 0xFF08A844;
			break;
		case 4:
			currentColor = 0xFF0A5994;
			break;
		case 5:
			currentColor = 0xFF000300;
			break;
		default:
			currentColor = 0xFF000000;
			break;
		}
	}

	/**
	 * 选择当前绘图工具
	 */
	public void setCurPaintTool(int index) {
		// Tools outside 0 to 6 reset to freehand, so setCurAction always finds a case.
		if (index >= 0 && index <= 6) {
			currentPaintTool = index;
		} else {
			currentPaintTool = 0; // 默认随手写
		}
	}

	// 随着手势移动的而相应的改变当前action.
	public void setCurAction(float x, float y) {
		// Builds the in-progress action for the current tool at the starting image point, with the
		// current size and color.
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
		// The eraser ignores the pen-size setting and always uses width 20.
		case 6:
			curAction = new MyEraser(x, y, 20, currentColor);
		default:
			break;
		}
	}

	// 清空触摸点
	public void clearScreen() {
		// Raising flag makes the render loop skip drawing, and the 100 ms pause lets a frame
		// already under way finish before the list is emptied; the index then returns to -1.
		flag = true;
		try {
			Thread.sleep(100);
		} catch (Exception ex) {

		}

		actionList.clear();
		flag = false;
		System.gc();
		currentPaintIndex = -1;
	}

	// 前一步动作
	public void setBackButton() {

		// Holds the holder lock that the render loop takes, so a frame never walks the list while
		// an entry is removed. Undo deletes the last action outright, so it cannot be redone.
		synchronized (mSurfaceHolder) {
			if (currentPaintIndex >= 0) {
				currentPaintIndex--;
				actionList.remove(currentPaintIndex + 1);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Each new surface starts a fresh render thread; mLoop must be set first or the thread would
	 * exit at once.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		mLoop = true;
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		mLoop = false;
	}

	@Override
	public void run() {
		// Redraws about every 50 ms until mLoop is cleared, holding the holder lock for each
		// frame.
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

	protected void Draw() {
		Canvas canvas = null;
		try {
			// lockCanvas gives null while the surface is not ready; the frame is then skipped, and
			// the finally block unlocks only a canvas that was locked.
			canvas = mSurfaceHolder.lockCanvas();
			if (mSurfaceHolder == null) {
				return;
			}
			if (canvas == null) {
				return;
			}
			// The gray fill shows around the image once it is panned or zoomed smaller than the
			// view.
			canvas.drawColor(Color.GRAY);

			drawMainPallent(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 解锁并把整个canvas发送回surface...
			if (canvas != null) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	// 画图..
	private void drawMainPallent(Canvas canvas) {
		// Draws the background through the view matrix, then paints the actions onto a transparent
		// layer at the image's own size and draws that layer through the same matrix, so
		// bitmap-space coordinates line up with the image.
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		if (bgBitmap == null) {
			bgBitmap = BitmapFactory.decodeFile(PATH);
		}

		canvas.drawBitmap(bgBitmap, matrix, new Paint());

		// A new layer is made and recycled on every frame, so nothing from the last frame carries
		// over.
		newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight,
				Bitmap.Config.ARGB_4444);

		Canvas memCanvas = new Canvas(newbit);
		// 透明色..
		memCanvas.drawColor(0x00000000);

		if (actionList != null && !actionList.isEmpty()) {
			// Only entries up to currentPaintIndex are drawn.
			for (int i = 0; i <= currentPaintIndex; i++) {
				actionList.get(i).draw(memCanvas);
			}
		}

		// Reading curAction once into a local keeps the check and the draw on the same object if
		// the UI thread clears the field meanwhile.
		Action drawingAction = curAction;
		if (drawingAction != null) {
			drawingAction.draw(memCanvas);
		}

		canvas.drawBitmap(newbit, matrix, new Paint());

		newbit.recycle();
	}

	// 画图..
	private void drawMainPallent(Canvas canvas, Matrix toSavedMatrix) {
		// Same drawing as above but through the given matrix; save passes the first fit-to-width
		// transform so the output ignores the user's pan and zoom.
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		if (bgBitmap == null) {
			bgBitmap = BitmapFactory.decodeFile(PATH);
		}

		canvas.drawBitmap(bgBitmap, toSavedMatrix, new Paint());

		newbit = Bitmap.createBitmap(bgBitmapWidth, bgBitmapHeight,
				Bitmap.Config.ARGB_4444);

		Canvas memCanvas = new Canvas(newbit);
		// 透明色..
		memCanvas.drawColor(0x00000000);

		for (int i = 0; i <= currentPaintIndex; i++) {
			actionList.get(i).draw(memCanvas);
		}

		if (curAction != null) {
			curAction.draw(memCanvas);
		}

		canvas.drawBitmap(newbit, toSavedMatrix, new Paint());

		newbit.recycle();
	}

	/**
	 * Result codes for the caller; a successful save returns the success code.
	 */
	public static final int ANNOTATION_SUCESS_CODE = 1001;
	public static final int ANNOTATION_FAILT_CODE = 1002;
	
	/**
	 * 保存按扭
	 * @return 是否保存成功
	 */
	public boolean save() {
		// The pause gives the render thread time to see flag and stop before the shared list is
		// read.
		try {
			Thread.sleep(100);
		} catch (Exception ex) {

		}

		// 以另外一个固定比例的矩阵toSaveMatrix重新绘制一次..
		Bitmap bmp = Bitmap.createBitmap((int) (bgBitmapWidth * firstScale),
				(int) (bgBitmapHeight * firstScale), Bitmap.Config.ARGB_8888);

		// The output is the image at the first fit scale: a 540x720 image with scale 2 gives
		// 1080x1440, painted white under the image and its annotations.
		Canvas memCanvas = new Canvas(bmp);
		memCanvas.drawColor(0xFFFFFFFF);

		drawMainPallent(memCanvas, toSaveMatrix);
		FileOutputStream out = null;
		boolean result = false;
		try {
			// Writes JPEG at quality 100 to PATH, replacing the file that was loaded.
			out = new FileOutputStream(new File(PATH));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

		}
		return result;
	}

	/**
	 * Walks backwards from the end so removing items does not shift the ones still to check; it
	 * stops at currentPaintIndex.
	 */
	private void clearSpareAction() {
		for (int i = actionList.size() - 1; i > currentPaintIndex; i--) {
			actionList.remove(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the background and the last layer; both checks skip bitmaps already recycled,
		// such as the layer after each frame.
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
	 * Default file path, built once when the class loads with a timestamped name; onCreate
	 * replaces it when an extra is passed, and as a static the value carries over to later
	 * instances.
	 */
	public static String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/Android/data/com.calvivik.view/image/" + getFileName();

	/**
	 * Gives review_ followed by a 14-digit timestamp to the second and .jpg, so two files made in
	 * the same second get the same name.
	 */
	public static String getFileName() {
		Date d = new Date();
		return "review_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(d) + ".jpg";
	}

	/**
	 * Hiding uses the editor's window token, so the editor must still be attached when this is
	 * called.
	 */
	protected void hideOrShowSoftInput(boolean show,EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(edt, 0);
		} else {
			imm.hideSoftInputFromWindow(edt.getWindowToken(),0);
		}
	}
	private void disableAllBottmoButtons() {
		// View.setAlpha exists only from API 11, so older devices get the disabled state without
		// the dimming.
		if (Build.VERSION.SDK_INT >= 11) {
			penWriting.setAlpha(0.5f);
			paintSize.setAlpha(0.5f);
			fontSize.setAlpha(0.5f);
			paintColor.setAlpha(0.5f);
			eraseButton.setAlpha(0.5f);
			paintUndo.setAlpha(0.5f);
			paintClear.setAlpha(0.5f);
		}
		penWriting.setEnabled(false);
		paintSize.setEnabled(false);
		fontSize.setEnabled(false);
		paintColor.setEnabled(false);
		eraseButton.setEnabled(false);
		paintUndo.setEnabled(false);
		paintClear.setEnabled(false);
	}

	/**
	 * Reverses disableAllBottmoButtons: the buttons are enabled again and, on API 11 and up,
	 * restored to full opacity.
	 */
	private void enableAllBottmoButtons() {
		penWriting.setEnabled(true);
		paintSize.setEnabled(true);
		fontSize.setEnabled(true);
		paintColor.setEnabled(true);
		eraseButton.setEnabled(true);
		paintUndo.setEnabled(true);
		paintClear.setEnabled(true);
		if (Build.VERSION.SDK_INT >= 11) {
			penWriting.setAlpha(1f);
			paintSize.setAlpha(1f);
			fontSize.setAlpha(1f);
			paintColor.setAlpha(1f);
			eraseButton.setAlpha(1f);
			paintUndo.setAlpha(1f);
			paintClear.setAlpha(1f);
		}
	}
}

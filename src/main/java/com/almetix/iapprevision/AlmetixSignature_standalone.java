/*
 * Shows a pop-up window in which the user picks one of four stamp images from a grid, may have to
 * enter a password, and places the stamp with a timestamp on a sized area. The user can drag the
 * stamp around that area, and on confirm the area is snapshotted to a PNG in the external cache
 * directory. The constructor does all the setup: it resolves resource ids by name, deletes files
 * left from earlier runs, inflates the layout and shows the window. Handlers share state through
 * fields: the grid click sets stamp_resId, which the stamp button reads, and the stamp button sets
 * stamp_width and stamp_height, which the drag handler reads on release. After a successful save,
 * a registered OnSignatureListener is notified.
 */
package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlmetixSignature_standalone {
	private Context context;
	private PopupWindow mPopupWindow;
	private Resources resources;
	private String packageName;
	private int almetix_billId;
	private int almetix_managerId;
	private int almetix_traditionalId;
	/**
	 * Each id comes from getIdentifier by name, so a missing drawable yields 0 rather than failing
	 * here.
	 */
	private int almetixId;

	// 宽高
	private int canvas_width;
	private int canvas_height;
	 /**
	  * Index order is the grid order and must match the position switch in the grid click
	  * listener, where positions 1 and 2 require the password.
	  */
	 private int[] mThumbIds = new int[4];

	private View show_stamp_view;
	private Button show_stamp_btn;
	private InputMethodManager inputMethodManager;
	private TextView prompt_textView;
	private GridView choose_signature_gridview;


	// 保存从文件读取的路径
	private String exist_bitmap_path;
	/**
	 * Set once in handleFile and reused by the confirm handler, which deletes, writes and rereads
	 * this same file.
	 */
	private File exist_bitmap_file;
	private static final String TAG = "AlmetixSignature";
	/**
	 * Zero means nothing has been picked yet (or the picked drawable was not found), and the stamp
	 * button then does nothing.
	 */
	private int stamp_resId;
	/**
	 * Filled by the stamp button from the built bitmap and reapplied on drag release, so the
	 * button keeps the stamp's size after it is moved.
	 */
	private int stamp_width;
	private int stamp_height;
	private String[] signatureList_arr = null;

	private OnSignatureListener signatureListener = null;

	/**
	 * The context must be an Activity, because showSignatureWindow casts it to reach the window's
	 * decor view. The window appears as soon as the object is built, and callers have no separate
	 * show call.
	 */
	public AlmetixSignature_standalone(Context context, int canvas_width,
										int canvas_height) {
		super();
		this.context = context;

		resources = this.context.getResources();
		packageName = this.context.getPackageName();

		almetix_billId = resources.getIdentifier("almetix_bill", "drawable",
				packageName);
		almetix_managerId = resources.getIdentifier("almetix_manager",
				"drawable", packageName);
		almetix_traditionalId = resources.getIdentifier(
				"almetix_traditional", "drawable", packageName);
		almetixId = resources.getIdentifier("almetix", "drawable",
				packageName);

		mThumbIds[0] = almetix_billId;
		mThumbIds[1] = almetix_managerId;
		mThumbIds[2] = almetix_traditionalId;
		mThumbIds[3] = almetixId;

		// 画布上上窗口高度
		this.canvas_height = canvas_height;
		this.canvas_width = canvas_width;

		this.inputMethodManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 处理文件
		handleFile();
		// 显示该窗口
		showSignatureWindow();
	}

	/**
	 * 处理文件
	 */
	private void handleFile() {
		// getExternalCacheDir can return null when external storage is unavailable, in which case
		// toString throws here.
		exist_bitmap_path = this.context.getExternalCacheDir().toString()
				+ File.separator + "sign_bitmap.png";
		exist_bitmap_file = new File(exist_bitmap_path);
		if (exist_bitmap_file.exists()) {
			exist_bitmap_file.delete();
		}

		// The relative path resolves against the process working directory, not the external
		// storage root.
		File bitmapFile1 = new File("mnt/sdcard/temp.jpg");
		if (bitmapFile1.exists())
			bitmapFile1.delete();

		File bitmapFile2 = new File("mnt/sdcard/temp.gif");
		if (bitmapFile2.exists())
			bitmapFile2.delete();

		File bitmapFile3 = new File("mnt/sdcard/temp.png");
		if (bitmapFile3.exists())
			bitmapFile3.delete();
	}

	/**
	 * 显示签章窗口
	 */
	private void showSignatureWindow() {
		View view = initView();
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(android.R.style.Widget_PopupWindow);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);

		// Posting to the decor view delays showAtLocation until the Activity window can carry the
		// pop-up, because showing it from within the constructor may happen before the window has
		// a token.
		final View parent = ((Activity) context).getWindow().getDecorView();
		parent.post(new Runnable() {
			@Override
			public void run() {
				mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private View initView() {

		final int popup_window_standaloneId = resources.getIdentifier(
				"popup_window_standalone", "layout", packageName);
		final int titile_promptId = resources.getIdentifier("titile_prompt",
				"id", packageName);
		final int sign_canvasId = resources.getIdentifier("sign_canvas", "id",
				packageName);
		final int choose_signature_id = resources.getIdentifier(
				"choose_signature", "id", packageName);
		final int prompt_info_id = resources.getIdentifier("prompt_info", "id",
				packageName);
		final int pwd_edittext_id = resources.getIdentifier("pwd_edittext",
				"id", packageName);
		final int close_id = resources.getIdentifier("close", "id", packageName);
		final int ok_id = resources.getIdentifier("ok", "id", packageName);
		final int show_stamp_view_id = resources.getIdentifier(
				"show_stamp_view", "id", packageName);
		final int show_stamp_btn_id = resources.getIdentifier(
				"show_stamp_btn", "id", packageName);
		final int pwd_layout_id = resources.getIdentifier(
				"pwd_layout", "id", packageName);
		final int sign_btn_id = resources.getIdentifier(
				"sign_btn", "id", packageName);

		View view = LayoutInflater.from(context).inflate(
				popup_window_standaloneId, null);

		TextView titile_prompt_textView = (TextView) view
				.findViewById(titile_promptId);

		final RelativeLayout writing_layout = (RelativeLayout) view
				.findViewById(sign_canvasId);

		choose_signature_gridview = (GridView) view
				.findViewById(choose_signature_id);

		prompt_textView = (TextView) view.findViewById(prompt_info_id);
		final EditText pwd_edittext = (EditText) view
				.findViewById(pwd_edittext_id);

		Button close_btn = (Button) view.findViewById(close_id);
		Button ok_btn = (Button) view.findViewById(ok_id);
		show_stamp_view = (RelativeLayout) view.findViewById(show_stamp_view_id);
		show_stamp_btn = (Button) view.findViewById(show_stamp_btn_id);

		final LinearLayout pwd_layout = (LinearLayout)view.findViewById(pwd_layout_id);
		final Button stamp_btn = (Button) view.findViewById(sign_btn_id);

		// 设置标题
		titile_prompt_textView.setText("请" + iAppRevision.currentUserName
				+ "签名盖章");

		// The writing area gets the exact pixel size passed to the constructor, and drag bounds
		// are taken from this layout's width and height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				this.canvas_width, this.canvas_height);
		writing_layout.setLayoutParams(layoutParams);

		ImageAdapter mImageAdapter = new ImageAdapter(context);
		choose_signature_gridview.setAdapter(mImageAdapter);

		// Dragging moves the stamp button by the raw pointer delta and clamps it inside
		// writing_layout. For example, with a 100-wide view and maxWidth 300, a move that gives
		// right 320 sets right to 300 and left to 200.
		this.show_stamp_btn.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY;
			// These are kept between events, so ACTION_UP commits the position from the last
			// ACTION_MOVE. A tap without any move commits the values from the previous drag, or 0
			// at first.
			int left, top, right, bottom;

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) ev.getRawX();
					lastY = (int) ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) ev.getRawX() - lastX;
					int dy = (int) ev.getRawY() - lastY;

					left = v.getLeft() + dx;
					top = v.getTop() + dy;
					right = v.getRight() + dx;
					bottom = v.getBottom() + dy;

					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}

					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}

					// 窗口最右侧
					int maxWidth = writing_layout.getWidth();
					if (right > maxWidth) {
						right = maxWidth;
						left = right - v.getWidth();
					}

					// 窗口最底部
					int maxHeight = writing_layout.getHeight();
					if (bottom > maxHeight) {
						bottom = maxHeight;
						top = bottom - v.getHeight();
					}

					// layout only moves the view until the next layout pass. Writing the margins
					// on release is what makes the new position persist.
					v.layout(left, top, right, bottom);

					lastX = (int) ev.getRawX();
					lastY = (int) ev.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					RelativeLayout.LayoutParams stampBtnLayoutParams = (RelativeLayout.LayoutParams) AlmetixSignature_standalone.this.show_stamp_btn
							.getLayoutParams();
					stampBtnLayoutParams.leftMargin = left;
					stampBtnLayoutParams.topMargin = top;
					stampBtnLayoutParams.height = AlmetixSignature_standalone.this.stamp_height;
					stampBtnLayoutParams.width = AlmetixSignature_standalone.this.stamp_width;
					AlmetixSignature_standalone.this.show_stamp_btn
							.setLayoutParams(stampBtnLayoutParams);
					break;
				}
				// Returning true consumes every event, so the button's own click handling never
				// fires.
				return true;
			}
		});

		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawing cache captures show_stamp_view as drawn, including the stamp button
				// at its current position. It is switched off again after saving so that a later
				// snapshot is not taken from an old cache.
				AlmetixSignature_standalone.this.show_stamp_view
						.setDrawingCacheEnabled(true);
				Bitmap bitmap = AlmetixSignature_standalone.this.show_stamp_view
						.getDrawingCache();
				if (bitmap != null) {
					// 删除已经存在的手写签章
					if (exist_bitmap_file.exists()) {
						exist_bitmap_file.delete();
					}
					// 保存内容到exist_bitmap_file文件
					CommonMethodUtil.saveBitmap2File(exist_bitmap_path, bitmap,
							Bitmap.CompressFormat.PNG);
				}

				AlmetixSignature_standalone.this.show_stamp_view
						.setDrawingCacheEnabled(false);

				/**
				 * 重新读取文件得到新的手写签章
				 */
				Bitmap newSignWrite = null;
				// 读取已经存在的手写签章
				if (exist_bitmap_file.exists()) {
					newSignWrite = CommonMethodUtil
							.getBitmapFromFile(exist_bitmap_file);
				}
				if (newSignWrite != null) {

					// 保存内容到final_sign_bitmap.png文件
					String final_bitmap_path = AlmetixSignature_standalone.this.context
							.getExternalCacheDir().toString()
							+ File.separator + "final_sign_bitmap.png";
					CommonMethodUtil.saveBitmap2File(final_bitmap_path,
							newSignWrite, Bitmap.CompressFormat.PNG);

					String recordID = iAppRevision.recordID;
					Log.v(TAG, "save document history recordID is: " + recordID);
					// When no record id exists yet, the current time in milliseconds is used as
					// its string form, for example "1700000000000".
					if (TextUtils.isEmpty(recordID)) {
						Date date = new Date();
						Long long1 = new Long(date.getTime());
						iAppRevision.recordID = long1.toString();
					}

					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}

					if (signatureListener != null) {
						signatureListener.onCloseWidndow();
					}
				} else {
					Toast.makeText(AlmetixSignature_standalone.this.context,
							"没有保存内容", Toast.LENGTH_LONG).show();
				}

			}
		});

		stamp_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taking focus and hiding the soft keyboard first keeps the keyboard from the
				// password field covering the pop-up.
				stamp_btn.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(
						stamp_btn.getWindowToken(), 0);

				// The password is checked only while pwd_layout is visible, which the grid click
				// sets for positions 1 and 2. The trimmed text is compared with a fixed value, and
				// on mismatch the open_fail string is shown in red.
				if (pwd_layout.getVisibility() == View.VISIBLE) {
					String pwdString = pwd_edittext.getText().toString().trim();
					if (!pwdString.equals("1234")) {
						prompt_textView.setTextColor(Color.RED);
						int open_fail = AlmetixSignature_standalone.this.resources
								.getIdentifier("open_fail", "string",
										AlmetixSignature_standalone.this.packageName);
						prompt_textView
								.setText(AlmetixSignature_standalone.this.context
										.getString(open_fail));
						return;
					}
				}

				if (AlmetixSignature_standalone.this.stamp_resId == 0)
					return;

				Drawable drawable = AlmetixSignature_standalone.this.context
						.getResources().getDrawable(
								AlmetixSignature_standalone.this.stamp_resId);
				if (drawable == null) {
					prompt_textView.setTextColor(Color.RED);
					int open_fail = AlmetixSignature_standalone.this.resources
							.getIdentifier("open_fail", "string",
									AlmetixSignature_standalone.this.packageName);
					prompt_textView
							.setText(AlmetixSignature_standalone.this.context
									.getString(open_fail));
					return;
				}

				Bitmap bitmapFromDrawable = drawableToBitmap(drawable);
				// The text bitmap matches the stamp's size and holds the current time formatted
				// as, for example, "2024-01-31 09:05:00". Both bitmaps go to
				// CommonUtil.groupBitmap, and the size of its result becomes the stamp size.
				Bitmap textBitMap = makeTextBitMap(bitmapFromDrawable
						.getWidth(), bitmapFromDrawable.getHeight(), ""
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()));
				Bitmap groupBitmap = CommonUtil.groupBitmap(bitmapFromDrawable,
						textBitMap);

				stamp_width = groupBitmap.getWidth();
				stamp_height = groupBitmap.getHeight();

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) AlmetixSignature_standalone.this.show_stamp_btn
						.getLayoutParams();
				// Each new stamp starts at the top-left corner of the writing area with zero
				// margins.
				layoutParams.leftMargin = 0;
				layoutParams.topMargin = 0;
				layoutParams.height = AlmetixSignature_standalone.this.stamp_height;
				layoutParams.width = AlmetixSignature_standalone.this.stamp_width;
				AlmetixSignature_standalone.this.show_stamp_btn
						.setLayoutParams(layoutParams);
				AlmetixSignature_standalone.this.show_stamp_btn
						.setBackgroundDrawable(new BitmapDrawable(groupBitmap));
				int open_success = AlmetixSignature_standalone.this.resources
						.getIdentifier("open_success", "string",
								AlmetixSignature_standalone.this.packageName);
				prompt_textView
						.setText(AlmetixSignature_standalone.this.context
								.getString(open_success));
			}
		});

		choose_signature_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {

						// Selecting an item records the resource id right away, but the stamp
						// appears only after the stamp button is pressed.
						stamp_resId = mThumbIds[position];

						switch (position) {
						case 0:
							// INVISIBLE rather than GONE keeps the password row's space, so the
							// layout does not shift when switching between items.
							pwd_layout.setVisibility(View.INVISIBLE);
							break;
						case 1:
							pwd_layout.setVisibility(View.VISIBLE);
							break;
						case 2:
							pwd_layout.setVisibility(View.VISIBLE);
							break;
						case 3:
							pwd_layout.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
						}

					}
				});

		return view;
	}

	/**
	 * 将Drawable转化为Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1 here, and createBitmap then throws for the
		// non-positive size.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Only fully opaque drawables get RGB_565, which has no alpha channel. Any other opacity
		// keeps transparency with ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 绘制文字
	 */
	private Bitmap makeTextBitMap(int width, int height, String text) {
		// The bitmap is the same size as the stamp, so the two line up when they are combined.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);// 设置背景色

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);// 设置画笔颜色
		paint.setAlpha(100);

		// canvas.getWidth() equals width, so with integer division this is k*18/k with k =
		// width/19, always 18 for widths of 19 or more. For example, width 190 gives 10*18/10 =
		// 18. Below 19, k is 0 and the division throws ArithmeticException.
		paint.setTextSize(canvas.getWidth() / 19 * 18 / (width / 19));

		paint.setTextAlign(Align.CENTER);
		// The y value is the text baseline, so the text sits on the bottom edge and descenders
		// fall outside the bitmap.
		canvas.drawText(text, width / 2, height, paint);

		return bitmap;
	}

	public void setSignatureListener(OnSignatureListener signatureListener) {
		this.signatureListener = signatureListener;
	}

	/**
	 * Feeds the four mThumbIds images into the grid. Item positions are the indexes the grid click
	 * listener uses.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item, because the click listener reads
			// mThumbIds by position and never calls getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImageView;
			// Recycled views keep their layout and scale settings, so only the image resource has
			// to be reset for the new position.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				mImageView = new ImageView(mContext);

				// The size is 60 by 60 raw pixels, not density-independent units, so thumbnails
				// look smaller on denser screens.
				mImageView.setLayoutParams(new GridView.LayoutParams(60, 60));
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				mImageView = (ImageView) convertView;
			}

			mImageView.setImageResource(mThumbIds[position]);
			return mImageView;
		}
	}

	/**
	 * Called only after the confirm button has saved a snapshot and dismissed the window. The
	 * close button dismisses without calling it.
	 */
	public interface OnSignatureListener {
		public void onCloseWidndow();
	}

}

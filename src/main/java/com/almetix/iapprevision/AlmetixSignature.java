/*
 * Runs a popup in which the user picks a named signature, unlocks its stamp image with a password,
 * drags it over a canvas and saves the result. Construction clears leftover image files, inflates
 * the layout by resource-name lookups and posts the popup onto the Activity's decor view. Worker
 * threads fetch the signature list, fetch the stamp image and save history; each reports back to
 * the UI through the handler. Static fields of iAppRevision carry the user name, record ID,
 * password and chosen signature name out of this class. The stamp area is snapshotted to a PNG on
 * OK, and history is saved only once a stamp has loaded.
 */
package com.almetix.iapprevision;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a popup in which the user picks a signature, enters its password, loads the stamp image,
 * drags it over a canvas of the given size and saves it. Network calls run on worker threads and
 * report back through handler codes 1 to 5.
 */
public class AlmetixSignature {

	/**
	 * Log tag shared by the instance methods and the static saveHistory.
	 */
	private static final String TAG = "AlmetixSignature";
	// 弹出框视图
	private PopupWindow mPopupWindow;
	// 签名盖章图片展示
	private View show_stamp_view;
	private Button show_stamp_btn;
	private Spinner choose_signature_spinner;
	private TextView prompt_textView;
	// 印章长宽
	private int stamp_width;
	/**
	 * Both stamp dimensions are set by handler code 1 from the composed bitmap and reapplied on
	 * ACTION_UP so a drag never changes the button's size.
	 */
	private int stamp_height;
	// 画布长宽
	private int canvas_width;
	/**
	 * Both canvas dimensions come from the constructor and become the layout params of the writing
	 * area in initView.
	 */
	private int canvas_height;
	// 上下文对象
	private Context context;
	// 是否盖章
	private boolean hasStamp = false;
	// 印章存放路径
	private String exist_bitmap_path;
	/**
	 * This file is deleted at construction and before each OK snapshot, so its existence reflects
	 * snapshots written by this popup.
	 */
	private File exist_bitmap_file;
	// 数字签名名称列表：String[]
	private String[] signatureList_arr = null;
	// 隐藏输入法
	private InputMethodManager inputMethodManager;

	// 资源文件
	private Resources resources;
	/**
	 * resources and packageName are filled in initView, and the handler uses them for string
	 * lookups, so initView must run before any message arrives.
	 */
	private String packageName;

	// 在发送消息机制下，如果loadSignatureImage失败，就不更新印章区

	public AlmetixSignature(Context context, int canvas_width,
			int canvas_height) {
		this.context = context;
		this.canvas_height = canvas_height;
		this.canvas_width = canvas_width;

		// Used to hide the soft keyboard whenever the stamp button or spinner takes focus.
		inputMethodManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Stale files are removed before the popup appears, so the existence checks in OK and in
		// handler code 1 only see files written during this session.
		handleFile();

		showSignatureWindow();
	}

	/**
	 * getExternalCacheDir can return null when external storage is unavailable, so this requires
	 * mounted storage.
	 */
	private void handleFile() {

		exist_bitmap_path = context.getExternalCacheDir().toString()
				+ File.separator + "sign_bitmap.png";
		exist_bitmap_file = new File(exist_bitmap_path);
		if (exist_bitmap_file.exists()) {
			exist_bitmap_file.delete();
		}
		// These three relative paths match the one handler code 1 builds, for example
		// "mnt/sdcard/temp" plus a signatureImageType of ".png" gives "mnt/sdcard/temp.png".
		File file = new File("mnt/sdcard/temp.jpg");
		if (file.exists()) {
			file.delete();
		}
		file = new File("mnt/sdcard/temp.gif");
		if (file.exists()) {
			file.delete();
		}
		file = new File("mnt/sdcard/temp.png");
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Full width, content height; focusable so the password field can receive keyboard input.
	 */
	private void showSignatureWindow() {
		// 填充PopupWindow的布局
		View view = initView();
		// 实例化一个PopupWindow
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(android.R.style.Widget_PopupWindow);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);// 获取焦点
		// 在指定位置显示
		final View parent = ((Activity) context).getWindow().getDecorView();
		// Showing is queued on the decor view instead of run at once, so a constructor called
		// during Activity setup does not show the popup before the window can host it.
		parent.post(new Runnable() {
			@Override
			public void run() {
				mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
	}

	private View initView() {

		resources = context.getResources();
		packageName = context.getPackageName();

		// getIdentifier returns 0 for a name that does not exist, and findViewById then yields
		// null.
		int popup_window = resources.getIdentifier("popup_window", "layout",
				packageName);
		int titile_prompt = resources.getIdentifier("titile_prompt", "id",
				packageName);
		int sign_canvas = resources.getIdentifier("sign_canvas", "id",
				packageName);
		int choose_signature = resources.getIdentifier("choose_signature", "id",
				packageName);
		int prompt_info = resources.getIdentifier("prompt_info", "id",
				packageName);
		int pwd_edittext = resources.getIdentifier("pwd_edittext", "id",
				packageName);
		int close = resources.getIdentifier("close", "id", packageName);
		int ok = resources.getIdentifier("ok", "id", packageName);
		int show_stamp_view_id = resources.getIdentifier("show_stamp_view", "id",
				packageName);
		int show_stamp_btn_id = resources.getIdentifier("show_stamp_btn", "id",
				packageName);
		int sign_btn = resources.getIdentifier("sign_btn", "id", packageName);

		
		// 加载pop布局
		View view = LayoutInflater.from(context).inflate(popup_window, null);
		// 弹出框内容部分
		TextView titile_prompt_textView = (TextView) view
				.findViewById(titile_prompt);
		RelativeLayout writing_layout = (RelativeLayout) view
				.findViewById(sign_canvas);
		choose_signature_spinner = (Spinner) view
				.findViewById(choose_signature);
		prompt_textView = (TextView) view.findViewById(prompt_info);

		final EditText pwd_edittext_temp = (EditText) view
				.findViewById(pwd_edittext);
		Button close_Button = (Button) view.findViewById(close);
		Button ok_Button = (Button) view.findViewById(ok);
		// 定义供移动的显示“当前时间”的按钮
		show_stamp_view = (RelativeLayout) view.findViewById(show_stamp_view_id);
		show_stamp_btn = (Button) view.findViewById(show_stamp_btn_id);
		Button stamp_btn = (Button) view.findViewById(sign_btn);

		// 设置标题
		titile_prompt_textView.setText("请" + iAppRevision.currentUserName + "签名盖章");

		// 设置画布宽高
		writing_layout.setLayoutParams(new LinearLayout.LayoutParams(
				canvas_width, canvas_height));

		// 加载印章列表
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 将数字印章名称列表按换行符转成String[]
				signatureList_arr = getSignatureList().split("\r\n");
				// On failure getSignatureList returns its error text instead of throwing, so code
				// 2 is still sent and that text fills the spinner.
				handler.sendEmptyMessage(2);

			}
		}).start();

		// 在画布中移动印章图片的Button
		show_stamp_btn.setOnTouchListener(new View.OnTouchListener() {

			// lastX and lastY hold raw screen coordinates from the previous event; left, top,
			// right and bottom persist so ACTION_UP can commit the last position computed during
			// MOVE.
			int lastX;
			int lastY;
			int left;
			int right;
			int top;
			int bottom;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					left = view.getLeft() + dx;
					top = view.getTop() + dy;
					right = view.getRight() + dx;
					bottom = view.getBottom() + dy;
					// Left and top are clamped before right and bottom, so the canvas edge wins
					// for a view wider than the canvas; e.g. left 10, width 100, canvas 300, dx
					// 250 gives right 360, clamped to 300 with left 200.
					if (left < 0) {
						left = 0;
						right = left + view.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + view.getHeight();
					}

					int canvasWidth = writing_layout.getWidth();
					if (right > canvasWidth) {
						right = canvasWidth;
						left = right - view.getWidth();
					}
					int canvasHeight = writing_layout.getHeight();
					if (bottom > canvasHeight) {
						bottom = canvasHeight;
						top = bottom - view.getHeight();
					}

					// layout() moves the view only until the next layout pass, which is why
					// ACTION_UP also stores the position as margins.
					view.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// A tap with no MOVE reuses left and top from the last drag, or 0 before any
					// drag.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) show_stamp_btn
							.getLayoutParams();
					layoutParams.leftMargin = left;
					layoutParams.topMargin = top;
					layoutParams.height = stamp_height;
					layoutParams.width = stamp_width;
					show_stamp_btn.setLayoutParams(layoutParams);
					break;

				default:
					break;
				}
				// Returning true consumes the gesture so that MOVE and UP keep arriving at this
				// listener.
				return true;
			}
		});

		// 弹出框关闭
		close_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing does not notify signatureListener; only handler code 3 does.
				mPopupWindow.dismiss();

			}
		});

		// 弹出框确定
		ok_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断存储区有没有
				// 从存储区读取签名图片
				// 签名图片和当前时间文字转成Bitmap
				// 保存

				// 生成当前时间文字的bitmap
				show_stamp_view.setDrawingCacheEnabled(true);
				// The snapshot covers the whole stamp area, including the button wherever it was
				// dragged; it is null when the view cannot be drawn, and then nothing is saved.
				Bitmap time_bitmap = show_stamp_view.getDrawingCache();
				if (null != time_bitmap) {
					if (exist_bitmap_file.exists()) {
						exist_bitmap_file.delete();
					}
					CommonMethodUtil.saveBitmap2File(exist_bitmap_path,
							time_bitmap, Bitmap.CompressFormat.PNG);
				}
				// The cached bitmap is written to file before the cache is disabled.
				show_stamp_view.setDrawingCacheEnabled(false);

				// 判断签名图片和当前时间文字图片是否都存在
				Bitmap signature_bitmap = null;
				if (exist_bitmap_file.exists()) {
					signature_bitmap = CommonMethodUtil
							.getBitmapFromFile(exist_bitmap_file);
				}

				// Saving requires both a readable snapshot and hasStamp, which only handler code 1
				// sets after a stamp image loads.
				if (null != signature_bitmap && hasStamp) {
					// 将时间文字和签名/印章合成后的bitmap保存到文件
					String path = context.getExternalCacheDir().toString()
							+ File.separator + "final_sign_bitmap.png";
					CommonMethodUtil.saveBitmap2File(path, signature_bitmap,
							Bitmap.CompressFormat.PNG);

					// 保存信息
					// 1、已有的recordID
					String recordID = iAppRevision.recordID;
					Log.v(TAG, "save document history recordID is: " + recordID);
					// 2、如果没有recordID，就动态生成recordID
					if (TextUtils.isEmpty(recordID)) {
						// The fallback record ID is the current time in milliseconds since the
						// epoch, as a decimal string.
						iAppRevision.recordID = new Long(new Date().getTime())
								.toString();
					}

					// Code 3 is sent after saveHistory succeeds. A reply containing "error"
					// sends code 5 and keeps the popup open.
					new Thread(new Runnable() {

						@Override
						public void run() {
							String save_result = saveHistory();
							Log.v(TAG, "saveHistory_result:" + save_result);
							if (save_result.contains("error")) {
								handler.sendEmptyMessage(5);
							} else {
								handler.sendEmptyMessage(3);
							}
						}
					}).start();
				} else {
					Toast.makeText(context, "没有保存内容", Toast.LENGTH_LONG).show();
				}

			}
		});

		stamp_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Moving focus to the button and hiding the keyboard finishes password entry
				// before the text is read.
				stamp_btn.requestFocus();
				inputMethodManager.hideSoftInputFromWindow(
						stamp_btn.getWindowToken(), 0);

				// The trimmed password is stored in shared static state before the worker starts.
				iAppRevision.signaturePassword = pwd_edittext_temp.getText()
						.toString().trim();

				new Thread(new Runnable() {

					@Override
					public void run() {
						String load_result = loadSignatureImage();
						Log.e(TAG, "load_result:" + load_result);
						// Any reply containing "error" counts as failure, including the "error:"
						// text loadSignatureImage returns from its catch block; anything else
						// sends code 1.
						if (load_result.contains("error")) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}).start();

			}
		});

		choose_signature_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						choose_signature_spinner.requestFocus();
						inputMethodManager.hideSoftInputFromWindow(
								stamp_btn.getWindowToken(), 0);
						// The array is null until the list fetch finishes; the adapter is built
						// from the same array, so position indexes it directly.
						if (null != signatureList_arr) {
							iAppRevision.signatureMarkName = signatureList_arr[position];
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						choose_signature_spinner.requestFocus();
						inputMethodManager.hideSoftInputFromWindow(
								stamp_btn.getWindowToken(), 0);
					}
				});

		return view;
	}

	// 生成指定长宽的文字bitmap
	// 第一个参数：宽度
	// 第二个参数：高度
	// 第三个参数：文字内容
	private Bitmap makeTextBitMap(int width, int height, String time) {
		// Returns a transparent bitmap the size of the stamp, with the text centred horizontally
		// and its baseline on the bottom edge.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0x00000000); // 表明透明
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// Alpha is set after the colour so the black text is drawn at 100 of 255, partly
		// see-through.
		paint.setAlpha(100);

		int max_width = canvas.getWidth() / 19 * 18;
		int textSize = width / 19;

		// With integer division the size stays near 18 whatever the width: width 380 gives
		// max_width 360 and textSize 20, so 360 / 20 = 18; width 1900 gives 1800 / 100 = 18.
		paint.setTextSize(max_width / textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(time, width / 2, height, paint);

		return bitmap;
	}

	/**
	 * Optional; notified only when history saves successfully.
	 */
	private OnSignatureListener signatureListener = null;

	public void setSignatureListener(OnSignatureListener signatureListener) {
		this.signatureListener = signatureListener;
	}

	public interface OnSignatureListener {
		public void onCloseWidndow();
	}

	/**
	 * Codes: 1 stamp image fetched, 2 signature list fetched, 3 history saved, 4 stamp fetch
	 * failed, 5 history save failed. Created without a Looper, so it runs on the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 对印章图片进行处理
				String temp_image_path = "mnt/sdcard/temp"
						+ iAppRevision.signatureImageType;
				// A missing temp file leaves the stamp area and prompt unchanged; a file that
				// cannot be decoded shows the failure prompt.
				File temp_image_file = new File(temp_image_path);

				if (temp_image_file.exists()) {
					// 存在签名图片
					Bitmap bitmap = CommonMethodUtil.getBitmapFromFile(temp_image_file);
					if (null != bitmap) {
					// 在签名图片的基础上放上时间文字
					Bitmap bitmap_time = makeTextBitMap(bitmap.getWidth(),
							bitmap.getHeight(),
							"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()));
					// 将生成的时间文字bitmap和签名/印章bitmap合成
					bitmap = CommonUtil.groupBitmap(bitmap, bitmap_time);
					
					// The composed bitmap's size becomes the stamp size used by ACTION_UP.
					stamp_width = bitmap.getWidth();
					stamp_height = bitmap.getHeight();

					// 更新位置
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) show_stamp_btn
								.getLayoutParams();
						// Each newly loaded stamp is placed back at the top-left corner at its own
						// size.
						layoutParams.leftMargin = 0;
						layoutParams.topMargin = 0;
						layoutParams.height = stamp_height;
						layoutParams.width = stamp_width;
						show_stamp_btn.setLayoutParams(layoutParams);
					show_stamp_btn.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// Enables saving in the OK handler.
					hasStamp = true;

						int open_success = resources.getIdentifier(
								"open_success", "string", packageName);
						prompt_textView.setText(context
								.getString(open_success));
					} else {
						prompt_textView.setTextColor(Color.RED);
						int open_fail = resources.getIdentifier("open_fail",
								"string", packageName);
						prompt_textView.setText(context.getString(open_fail));
					}
				}
				break;
			case 2:
				// signatureList_arr is assigned on the worker before code 2 is sent, so it is
				// already set when the adapter is built.
				ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_item,
						signatureList_arr);
				spinner_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				choose_signature_spinner.setAdapter(spinner_adapter);
				break;
			case 3:
				// Both the popup and the listener are checked for null.
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				if (signatureListener != null) {
					signatureListener.onCloseWidndow();
				}
				break;

			case 4:
				prompt_textView.setTextColor(Color.RED);
				int open_fail = resources.getIdentifier("open_fail", "string",
						packageName);
				prompt_textView.setText(context.getString(open_fail));
				break;

			case 5:
				Toast.makeText(context, "保存失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * Returns the server reply or an "error:" text; the call blocks, so it runs only on a worker
	 * thread.
	 */
	private String loadSignatureImage() {

		iMsgServer2000 imcs = new iMsgServer2000();
		try {
			return imcs.webGetMsgByName(imcs, "SIGNATRUEIMAGE");
		} catch (Exception e) {
			Log.e(TAG, "loadSignatureImage():" + e.toString());
			return "error:" + e.toString();
		}
	}

	/**
	 * Returns the raw list text, entries separated by CRLF, or an error text on exception.
	 */
	private String getSignatureList() {
		String signature_list = "";
		try {
			iMsgServer2000 imcs = new iMsgServer2000();
			signature_list = imcs.webGetMsgByName(imcs, "SIGNATRUELIST");
		} catch (Exception e) {
			Log.e(TAG, "getSignatureList():" + e.toString());
			return "getSignatureList() error:" + e.toString();
		}
		return signature_list;

	}

	/**
	 * Static and blocking, run from the OK handler's worker; failures return text containing
	 * "error" instead of throwing.
	 */
	public static String saveHistory() {
		iMsgServer2000 imcs = new iMsgServer2000();
		try {
			return imcs.webGetMsgByName(imcs, "SAVEHISTORY");
		} catch (Exception e) {
			Log.e(TAG, "saveHistory:" + e);
			return "saveHistory error:" + e;
		}
	}

}

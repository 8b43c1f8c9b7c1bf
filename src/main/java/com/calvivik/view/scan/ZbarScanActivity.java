/*
 * Shows a camera preview in a TextureView, decodes frames with a ZBar decoder cropped to the
 * scanner frame, and returns the decoded string as the action of the activity's result Intent. The
 * camera opens from onResume when the surface already exists, and otherwise from
 * onSurfaceTextureAvailable. When the camera reports success, openCameraSuccess creates the
 * decoder and gives the scanner the crop rectangle. decodeComplete accepts a result only after it
 * arrives twice in a row, then vibrates, releases the scanner and decoder, and finishes. A
 * QrResultEvent from the event bus registered in onCreate also ends the activity with its result,
 * and needs no repeat.
 */
package com.calvivik.view.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.GraphicDecoder;
import cn.simonlee.xcodescanner.core.OldCameraScanner;
import cn.simonlee.xcodescanner.core.ZBarDecoder;
import cn.simonlee.xcodescanner.view.AdjustTextureView;

import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.SelectPictureBucketActivity;

import io.rong.imkit.RongContext;

/**
 * 使用ZBar识别扫描二维码
 */
public class ZbarScanActivity extends BaseActivity implements View.OnClickListener, CameraScanner.CameraListener,
		TextureView.SurfaceTextureListener, GraphicDecoder.DecodeListener {

	private TextView top_back;
	private TextView title;
	private TextView right_text;
	/**
	 * Flash state behind the toggle button; onClick flips it and swaps the icon and label
	 * together, starting from off.
	 */
	private boolean is_light_on = false;
	private LinearLayout btnFlash;

	private AdjustTextureView mTextureView;
	private View mScannerFrameView;// 扫描裁剪框

	protected String TAG = ZbarScanActivity.class.getSimpleName();
	private CameraScanner mCameraScanner;// 相机操作核心类
	protected GraphicDecoder mGraphicDecoder;// 解码器
	/**
	 * Code type ids handed to ZBarDecoder to limit the symbologies it looks for; adding or
	 * removing an id changes what the scanner can read.
	 */
	private int[] mCodeTypeArray = new int[] { 38, 39, 93, 128, 34, 35, 8, 13, 25, 10, 14, 57, 64, 12, 9 };// 支持的条码类型
	private ImageView iv_scan_light;
	private TextView tv_scan_light;

	/**
	 * mCount and mResult together track how many times in a row the same decoded string has been
	 * seen; see decodeComplete.
	 */
	private int mCount = 0;
	private String mResult = null;
	// 是否来源于webview;
	private boolean isFromWebview;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbar_scan);
		// Subscribes this activity for onEventMainThread; the matching unregister is in onDestroy,
		// so both must stay paired.
		RongContext.getInstance().getEventBus().register(this);
		// Only passed on to the album picker opened from the right title button.
		isFromWebview = getIntent().getBooleanExtra("isFromWebview", false);
		initView();
		// Only constructs the scanner; the camera is opened later, once a SurfaceTexture exists.
		initCamrea();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		top_back = (TextView) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.scan));

		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setText(getResources().getString(R.string.album));
		right_text.setVisibility(View.VISIBLE);
		right_text.setOnClickListener(this);

		btnFlash = (LinearLayout) findViewById(R.id.btn_scan_light);
		btnFlash.setOnClickListener(this);
		iv_scan_light = (ImageView) findViewById(R.id.iv_scan_light);
		tv_scan_light = (TextView) findViewById(R.id.tv_scan_light);
		mTextureView = (AdjustTextureView) findViewById(R.id.textureview);
		mTextureView.setSurfaceTextureListener(this);
		mScannerFrameView = (View) findViewById(R.id.scannerframe);
	}

	/**
	 * 初始化相机
	 */
	private void initCamrea() {
		mCameraScanner = new OldCameraScanner(this);
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ZbarScanActivity.this.finish();
			break;

		case R.id.btn_scan_light:
			if (is_light_on) {
				is_light_on = false;
				mCameraScanner.closeFlash();
				iv_scan_light.setImageResource(R.drawable.mn_icon_scan_flash_light_off);
				tv_scan_light.setText(getResources().getString(R.string.turn_on_flashlight));
			} else {
				is_light_on = true;
				mCameraScanner.openFlash();
				iv_scan_light.setImageResource(R.drawable.mn_icon_scan_flash_light_on);
				tv_scan_light.setText(getResources().getString(R.string.turn_off_flashlight));
			}
			break;
		case R.id.right_text:
			Intent intent = new Intent(this, SelectPictureBucketActivity.class);
			intent.putExtra("isFromScanActivity", true);
			intent.putExtra("isFromWebview", isFromWebview);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// If the surface is not ready yet, onSurfaceTextureAvailable opens the camera instead;
		// both paths set texture, then size, then open, in that order.
		if (mTextureView.isAvailable()) {// SurfaceTexture已经初始化完毕,那么直接开启Camera
			mCameraScanner.setPreviewTexture(mTextureView.getSurfaceTexture());// 关联PreviewTexture
			mCameraScanner.setPreviewSize(mTextureView.getWidth(), mTextureView.getHeight());// 设置Camera图像显示的大小
			mCameraScanner.openCamera(getApplicationContext());// 开启Camera
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// The camera is closed on every pause and reopened in onResume; the decoder built earlier
		// is kept and reattached in openCameraSuccess.
		mCameraScanner.closeCamera();// 不需要显示时,关闭Camera
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		RongContext.getInstance().getEventBus().unregister(this);
		releaseResource();
		super.onDestroy();
	}

	/**
	 * 主动释放资源
	 */
	private void releaseResource() {
		// Runs from decodeComplete on a confirmed result and again from onDestroy, so it may run
		// twice; mGraphicDecoder stays null if the camera never opened successfully, hence the
		// null checks.
		if (mCameraScanner != null) {
			mCameraScanner.setGraphicDecoder(null);
		}
		if (mGraphicDecoder != null) {
			mGraphicDecoder.setDecodeListener(null);
			mGraphicDecoder.detach();
		}
		if (mCameraScanner != null) {
			mCameraScanner.detach();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.e(TAG, getClass().getName() + ".onSurfaceTextureAvailable() width = " + width + " , height = " + height);
		mCameraScanner.setPreviewTexture(surface);// 关联PreviewTexture
		mCameraScanner.setPreviewSize(width, height);// 设置Camera图像显示的大小
		mCameraScanner.openCamera(this);// 开启Camera
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.e(TAG, getClass().getName() + ".onSurfaceTextureSizeChanged() width = " + width + " , height = " + height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.e(TAG, getClass().getName() + ".onSurfaceTextureDestroyed()");
		// Returning true tells TextureView it may release the SurfaceTexture after this callback
		// returns.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void openCameraSuccess(int frameWidth, int frameHeight, int frameDegree) {
		Log.e(TAG, getClass().getName() + ".openCameraSuccess() frameWidth = " + frameWidth + " , frameHeight = "
				+ frameHeight + " , frameDegree = " + frameDegree);
		mTextureView.setImageFrameMatrix(frameWidth, frameHeight, frameDegree);// 调整横竖屏幅
		// Created once and reused each time the camera is reopened after onResume.
		if (mGraphicDecoder == null) {
			mGraphicDecoder = new ZBarDecoder(this, mCodeTypeArray);
		}
		// getLeft, getTop, getRight and getBottom give the frame view's bounds relative to its
		// parent, and those become the crop area the decoder reads.
		mCameraScanner.setFrameRect(mScannerFrameView.getLeft(), mScannerFrameView.getTop(),
				mScannerFrameView.getRight(), mScannerFrameView.getBottom());// 设置裁剪框
		mCameraScanner.setGraphicDecoder(mGraphicDecoder);// 设置解码器
	}

	@Override
	public void openCameraError() {
		DisplayToast("出错了");
	}

	@Override
	public void noCameraPermission() {
		DisplayToast("没有权限");
	}

	@Override
	public void cameraDisconnected() {
		DisplayToast("断开了连接");
	}

	@Override
	public void cameraBrightnessChanged(int brightness) {

	}

	@Override
	public void decodeComplete(String result, int type, int quality, int error) {
		// Null results are ignored and leave mCount and mResult unchanged.
		if (result == null) {
			return;
		} else {
			// 连续两次识别到相同结果才认为有效
			if (result.equals(mResult)) {
				// Example: "A" sets mResult to "A" and mCount to 1; a second "A" makes mCount 2,
				// which is above 1, so it is accepted. "A", "B", "A" never reaches 2, because each
				// change resets the count to 1.
				mCount++;
				if (mCount > 1) {
					vibrate();
					releaseResource();
					// The caller reads the decoded text with getAction() on the returned Intent.
					this.setResult(Activity.RESULT_OK, new Intent().setAction(result));
					ZbarScanActivity.this.finish();
				}
			} else {
				mCount = 1;
				mResult = result;
			}
		}
		// Reached only for non-null results, including right after an accepted scan has called
		// finish.
		Log.d(TAG, getClass().getName() + ".decodeComplete() -> " + mResult);
	}

	/**
	 * 监听扫描结果
	 */
	public void onEventMainThread(QrResultEvent event) {
		try {
			if (event != null) {
				// A null or empty result is ignored. A non-empty one finishes the activity at
				// once, without the two-read check that decodeComplete uses.
				if (!TextUtils.isEmpty(event.result)) {
					this.setResult(Activity.RESULT_OK, new Intent().setAction(event.result));
					ZbarScanActivity.this.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

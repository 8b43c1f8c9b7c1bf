/*
 * Wraps the legacy android.hardware.Camera for the liveness screen. openCamera picks the first
 * front-facing camera, or camera 0 if there is none, chooses the supported preview size closest in
 * area to 640x480, and sets the display rotation. Callers then pass a SurfaceTexture to
 * startPreview and a frame callback to actionDetect. closeCamera undoes both and nulls mCamera,
 * which every other method checks before use.
 */
package com.megvii.livenesslib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the liveness screens: opens the front camera (the back one when there is no
 * front camera) at a preview size near 640x480, and sends each preview frame to the detector.
 */
public class ICamera {

	public Camera mCamera;
	public int cameraWidth;
	public int cameraHeight;
	/**
	 * openCamera overwrites it on each open, and getCameraAngle reads it, so the angle is
	 * meaningful only after openCamera.
	 */
	public int cameraId = 1; // 前置摄像头

	public Camera openCamera(Activity activity) {
		try {
			// CAMERA_FACING_BACK is 0 and is used here as an index, so without a front camera the
			// first camera is opened, whichever way it faces.
			cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					break;
				}
			}
			mCamera = Camera.open(cameraId);
			if (mCamera == null) {
				return null;
			}
			Camera.Parameters params = mCamera.getParameters();
			// Example: for sizes 1280x720 (921600) and 640x360 (230400), the target area is 307200
			// and the differences are 614400 and 76800, so 640x360 is chosen.
			Camera.Size size = nearestSize(params.getSupportedPreviewSizes(), 640, 480);
			if (size != null) {
				cameraWidth = size.width;
				cameraHeight = size.height;
				params.setPreviewSize(cameraWidth, cameraHeight);
			} else {
				cameraWidth = params.getPreviewSize().width;
				cameraHeight = params.getPreviewSize().height;
			}
			mCamera.setDisplayOrientation(getCameraAngle(activity));
			mCamera.setParameters(params);
			return mCamera;
		} catch (Exception e) {
			e.printStackTrace();
			mCamera = null;
			return null;
		}
	}

	private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = sizes.get(0);
		long bestDiff = Long.MAX_VALUE;
		for (Camera.Size s : sizes) {
			// Areas are computed as long, so large sizes cannot overflow int; a tie keeps the
			// earlier size, because only a strictly smaller difference replaces it.
			long diff = Math.abs((long) s.width * s.height - (long) width * height);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = s;
			}
		}
		return best;
	}

	/**
	 * Layout of the preview: screen wide, as high as the (turned) preview's aspect needs.
	 */
	public RelativeLayout.LayoutParams getLayoutParam() {
		// Example: a 640x480 preview gives a scale of 1.333, so a 1080-pixel-wide screen gets a
		// 1440-pixel-high layout, as for a preview turned upright in portrait; a zero width gives
		// scale 1.
		float scale = cameraWidth <= 0 ? 1f : cameraWidth * 1.0f / Math.max(1, cameraHeight);
		int layoutWidth = Screen.mWidth;
		int layoutHeight = (int) (layoutWidth * scale);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return layoutParams;
	}

	public void startPreview(SurfaceTexture surfaceTexture) {
		if (mCamera == null) {
			return;
		}
		try {
			// An IOException is only logged, leaving the preview not started.
			mCamera.setPreviewTexture(surfaceTexture);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeCamera() {
		if (mCamera == null) {
			return;
		}
		try {
			// Stops the preview, detaches the frame callback and releases the camera; errors are
			// logged, and mCamera is cleared in every case so the next open starts fresh.
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCamera = null;
	}

	/** Preview frames go to the callback (the detection screen). */
	public void actionDetect(Camera.PreviewCallback callback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	/**
	 * The angle the preview must turn to stand upright on the screen.
	 */
	public int getCameraAngle(Activity activity) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		// Front example: orientation 270 at rotation 0 gives (270+0)%360=270, then
		// (360-270)%360=90 to undo the mirror. Back example: orientation 90 at rotation 90 gives
		// (90-90+360)%360=0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}
}

/*
 * Runs the camera preview behind a ViewfinderView overlay and decodes one preview frame at a time
 * on a background HandlerThread. The camera opens only after both the host's onResume and
 * surfaceCreated have happened, in either order, and it closes on onPause or surfaceDestroyed.
 * Each frame is fetched with a one-shot preview callback, rotated to portrait, cropped to the
 * overlay's frame and passed to zxing. A miss requests the next frame from the main thread. A hit
 * stops the laser animation, and no further frame is requested until restartPreviewAfterDelay.
 */
package com.lorsalin.base.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫码控件: 相机预览 + 扫描框遮罩(ViewfinderView), 预览帧中扫描框内的部分交给zxing解码.
 * 在Activity的onResume/onPause中调用onResume/onPause开关相机.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScannerView";

    private final SurfaceView mSurfaceView;
    private final ViewfinderView mViewfinderView;
    /**
     * Delivers results, brightness and the next frame request back on the main thread, where the
     * camera was opened.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ScannerOptions mOptions = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener mCompletionListener;
    private OnScanFailListener mScanFailListener;
    /**
     * Decodes on the decode thread with the hints last set by setScannerOptions; it is reset after
     * every frame.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    private Camera mCamera;
    /**
     * mSurfaceReady and mResumed are the two conditions for startCamera; whichever becomes true
     * last opens the camera.
     */
    private boolean mSurfaceReady;
    private boolean mResumed;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Set when a frame is posted and cleared on the decode thread, so a frame that arrives
     * mid-decode is dropped instead of queued; volatile because two threads touch it.
     */
    private volatile boolean mDecoding;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewfinderView = new ViewfinderView(context);
        addView(mViewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies colour resolution and hints to the default options and gives the overlay its
        // options before the first draw.
        setScannerOptions(mOptions);
    }

    public void setScannerOptions(ScannerOptions options) {
        mOptions = options == null ? new ScannerOptions.Builder().build() : options;
        // 颜色可能传的是颜色资源id(如R.color.transparent), 先转成颜色值
        mOptions.frameStrokeColor = resolveColor(mOptions.frameStrokeColor);
        mOptions.frameOutsideColor = resolveColor(mOptions.frameOutsideColor);
        mOptions.frameCornerColor = resolveColor(mOptions.frameCornerColor);
        mOptions.laserLineColor = resolveColor(mOptions.laserLineColor);
        // Hints are rebuilt on every call, so a new scanMode takes effect from the next decoded
        // frame.
        mReader.setHints(buildHints(mOptions.scanMode));
        mViewfinderView.setOptions(mOptions);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        mCompletionListener = listener;
    }

    public void setScanFailListener(OnScanFailListener listener) {
        mScanFailListener = listener;
    }

    /**
     * 打开/关闭闪光灯
     */
    public void toggleLight(boolean on) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // Switches only when the camera lists the requested mode; with no flash the list is
            // null or lacks torch, and the call does nothing.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // RuntimeExceptions from the camera parameter calls are logged rather than thrown to
            // the caller.
            Log.w(TAG, "toggleLight", e);
        }
    }

    public void onResume() {
        mResumed = true;
        // Expects strict onResume/onPause pairing: each onResume starts a fresh decode thread that
        // only onPause quits.
        mDecodeThread = new HandlerThread("scanner-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        // If the surface is not ready yet, surfaceCreated opens the camera later, because mResumed
        // is now true.
        if (mSurfaceReady) {
            startCamera(mSurfaceView.getHolder());
        }
    }

    public void onPause() {
        mResumed = false;
        // A decode already running can still finish after this and post a frame request; the
        // mCamera and mResumed checks in requestFrame turn that late request into a no-op.
        stopCamera();
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }

    /**
     * 重新开始扫描(扫码成功后预览停止)
     */
    public void restartPreviewAfterDelay(long delayMs) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs, not when it is posted, so a pause in between
                // skips the restart.
                if (mCamera != null) {
                    try {
                        mCamera.startPreview();
                        mViewfinderView.setAnimating(true);
                        requestFrame();
                    } catch (RuntimeException e) {
                        Log.w(TAG, "restartPreview", e);
                    }
                }
            }
        }, delayMs);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mResumed) {
            startCamera(holder);
        }
    }

    /**
     * Nothing is needed here: the crop is recomputed from getWidth and getHeight on every decode.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera must stop drawing to the holder before the surface goes away.
        stopCamera();
    }

    private void startCamera(SurfaceHolder holder) {
        // Makes the call idempotent, since both onResume and surfaceCreated can reach it.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Camera.open() returns null on a device without a back-facing camera.
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Only the displayed image turns 90 degrees for portrait; frames still arrive in
            // landscape, which is why decode rotates the bytes itself.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // The first one-shot request starts the decode loop.
            requestFrame();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // Releases a camera left half-opened by the failure, so a later start can open it
            // again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            try {
                // Clears the callback first so that no frame is delivered for a released camera.
                mCamera.setOneShotPreviewCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
                // 相机已被释放
            }
            // Kept outside the try so the camera is released even when stopPreview threw.
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        // A one-shot callback delivers at most one frame per call, so the loop continues only when
        // decode requests again.
        if (mCamera != null && mResumed) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // When a decode is running, its own finish requests the next frame, so dropping this one
        // does not end the loop.
        if (data == null || mDecodeHandler == null || mDecoding) {
            return;
        }
        final Camera.Size size;
        try {
            // getParameters throws once the camera has been released; the frame is then dropped.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        mDecoding = true;
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
                mDecoding = false;
            }
        });
    }

    /**
     * 解码一帧(NV21); 预览为横向, 先转成竖向再取扫描框内的部分
     */
    void decode(byte[] data, int width, int height) {
        // Copies only the luminance plane of the NV21 frame, rotated a quarter turn clockwise.
        // Source pixel (x, y) lands at row x, column height-1-y of a height-wide image; in a 4x2
        // frame, (0,0) goes to index 0*2+2-0-1 = 1.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height swap after rotation.
        int frameW = height;
        int frameH = width;
        Rect rect = framingRectInPreview(frameW, frameH);
        // The source covers only the crop rect, so zxing never scans outside the on-screen frame;
        // false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, frameW, frameH,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception ignored) {
            // 本帧未找到码
        } finally {
            // Resets the reader after every frame, hit or miss, so no state carries into the next
            // frame.
            mReader.reset();
        }
        if (result != null) {
            final Result rawResult = result;
            final ParsedResult parsedResult = ResultParser.parseResult(rawResult);
            // A thumbnail of the cropped luminance, built on the decode thread before the result
            // is posted.
            final Bitmap bitmap = toBitmap(source);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No frame request is posted on success, so scanning pauses until
                    // restartPreviewAfterDelay.
                    mViewfinderView.setAnimating(false);
                    playBeep();
                    if (mCompletionListener != null) {
                        mCompletionListener.onScannerCompletion(rawResult, parsedResult, bitmap);
                    }
                }
            });
            return;
        }
        // Brightness is computed only when the global flag is on and a listener is set.
        if (ScanConfig.isDetectBlackNum() && mScanFailListener != null) {
            final int brightness = averageBrightness(source.getMatrix());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because the listener may be cleared between
                    // post and run.
                    if (mScanFailListener != null) {
                        mScanFailListener.blackNum(brightness);
                    }
                }
            });
        }
        // Requested from the main thread so that every camera call stays on the thread that opened
        // it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestFrame();
            }
        });
    }

    /**
     * Null or empty input gives 0. b & 0xff turns signed bytes into 0-255, and a long sum cannot
     * overflow for any frame size; for example, bytes 0 and -1 give (0 + 255) / 2 = 127.
     */
    static int averageBrightness(byte[] luminance) {
        if (luminance == null || luminance.length == 0) {
            return 0;
        }
        long sum = 0;
        for (byte b : luminance) {
            sum += b & 0xff;
        }
        return (int) (sum / luminance.length);
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 扫描框在预览帧(已转为竖向)中的位置
     */
    private Rect framingRectInPreview(int previewW, int previewH) {
        // Before layout the overlay has no frame, and the whole preview is decoded.
        Rect frame = mViewfinderView.getFrame();
        if (frame == null) {
            return new Rect(0, 0, previewW, previewH);
        }
        int viewW = Math.max(getWidth(), 1);
        int viewH = Math.max(getHeight(), 1);
        // Scales view coordinates into preview pixels on each axis separately; with a 1080-wide
        // view and a 720-wide preview, a frame left of 216 becomes 216*720/1080 = 144.
        Rect rect = new Rect(frame.left * previewW / viewW, frame.top * previewH / viewH,
                frame.right * previewW / viewW, frame.bottom * previewH / viewH);
        // Clips the rect to the preview; no overlap or an empty result falls back to the full
        // preview.
        if (!rect.intersect(0, 0, previewW, previewH) || rect.isEmpty()) {
            rect.set(0, 0, previewW, previewH);
        }
        return rect;
    }

    private void playBeep() {
        // A resource id of 0 disables the sound.
        if (mOptions.mediaResId == 0) {
            return;
        }
        try {
            MediaPlayer player = MediaPlayer.create(getContext(), mOptions.mediaResId);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each success creates a new player, which releases itself when playback
                        // ends.
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "playBeep", e);
        }
    }

    private static Map<DecodeHintType, Object> buildHints(String scanMode) {
        Collection<BarcodeFormat> formats;
        // Null or empty selects every format.
        if (TextUtils.isEmpty(scanMode)) {
            formats = EnumSet.allOf(BarcodeFormat.class);
        } else if (ScannerOptions.ONE_D_MODE.equals(scanMode)) {
            formats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
        } else {
            formats = new ArrayList<>();
            try {
                // Needs the exact enum name, for example "QR_CODE"; any other text throws, and
                // every format is used instead.
                formats.add(BarcodeFormat.valueOf(scanMode));
            } catch (IllegalArgumentException e) {
                formats = EnumSet.allOf(BarcodeFormat.class);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER makes zxing spend more time on each frame in exchange for finding harder
        // codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    private int resolveColor(int color) {
        // App resource ids carry 0x7f in the top byte, so such values are first tried as colour
        // ids. A real colour with alpha 0x7f that is not an id makes getColor throw, and the value
        // is kept as it is.
        if ((color >>> 24) == 0x7f) {
            try {
                return getResources().getColor(color);
            } catch (Exception ignored) {
                // 不是资源id, 按颜色值处理
            }
        }
        return color;
    }
}

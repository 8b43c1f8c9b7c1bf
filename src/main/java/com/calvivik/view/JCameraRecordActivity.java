/*
 * Hosts a camera view that takes either a photo or a video. A photo is saved as a JPEG to the
 * capture Uri from CameraTool and placed into Bimp.selectedMap before finishing. A video finishes
 * with RESULT_OK and its file Uri. The camera view is resumed and paused along with the activity.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.common.CameraTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraRecordActivity extends BaseActivity {
    private JCameraView jCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcamera_layout);
        setStatusBarColorBg(getResources().getColor(R.color.transparent));
        initView();
    }

    private void initView() {
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory() + "/Android/data/com.calvivik.view/videorecord");
        jCameraView.setFeatures(259);
        jCameraView.setMediaQuality(1600000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {

            }

            @Override
            public void AudioPermissionError() {

            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                try {
                    // Clearing first leaves only this capture in the map. If saving throws, the
                    // activity still finishes, and since no result was set the caller gets
                    // RESULT_CANCELED.
                    Bimp.selectedMap.clear();
                    String retFilePath = saveBitmap(bitmap);
                    Bimp.selectedMap.put(retFilePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // The recorded file path is turned into a file Uri and returned as the result
                // data.
                Uri uri = Uri.fromFile(new File(url));
                setResult(Activity.RESULT_OK, new Intent().setData(uri));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        jCameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    /**
     * Returns null when there is no capture Uri or no bitmap. Otherwise it writes a JPEG at
     * quality 100 and returns the file's absolute path. On an I/O failure it still returns the
     * Uri's raw path, because retUri starts out as that path.
     */
    public String saveBitmap(Bitmap mBitmap) {
        Uri mSaveUri = CameraTool.getInstance(this).getCaptrueUri();
        BufferedOutputStream bos = null;
        if (mSaveUri != null && mBitmap != null) {
            String retUri = mSaveUri.getPath();
            File mSaveFile = new File(retUri);
            try {
                bos = new BufferedOutputStream(new FileOutputStream(mSaveFile));
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                retUri = mSaveFile.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so the file handle is released even when
                // compress or flush fails.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return retUri;
        }
        return null;
    }

}

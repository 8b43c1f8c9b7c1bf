/*
 * Security settings screen. The lock row always opens WorkCenterLockActivity. When
 * Constants.config.shouldFaceVertify is set, a face row and its divider line are shown, and that
 * row opens the same activity with isFaceMode true. Close finishes the screen.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;

public class SafeSetingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_setting);
        findViewById(R.id.lock_layout).setOnClickListener(this);

        if (Constants.config.shouldFaceVertify) {
            View faceView = findViewById(R.id.face_layout);
            faceView.setVisibility(View.VISIBLE);
            faceView.setOnClickListener(this);
            findViewById(R.id.line0).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
            return;
        }

        // Every click other than close reaches here, so both rows share this intent and differ
        // only in the extra.
        Intent intent = new Intent(this, WorkCenterLockActivity.class);
        if (v.getId() == R.id.face_layout) {
            intent.putExtra("isFaceMode", true);
        }
        startActivity(intent);
    }
}

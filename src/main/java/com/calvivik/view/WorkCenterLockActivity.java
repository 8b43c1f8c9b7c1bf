/*
 * Settings screen that toggles either the gesture-pattern lock or face verification, chosen by the
 * intent extra isFaceMode. Gesture state is kept under "isOpenLocked" in mPref, and face state
 * under a per-server-and-user key in EMobileApplication.mPref. Turning either one on writes the
 * other off. Enabling the gesture lock with no saved pattern opens CreateGesturePasswordActivity
 * with request 100, and if no pattern exists on return, the lock is switched back off.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;

/**
 * 设置-锁
 *
 */
public class WorkCenterLockActivity extends BaseActivity implements View.OnClickListener {

	private View setlock_layout;
	private View update_lock_layout;
	private View lock_image_layout;
	private View top_back;
	private ImageView lock_image;
	private TextView title;
	private boolean isOpenLocked = true;
	private String facePrefKey;
	private boolean isFaceMode;//是否是人脸验证模式
	private boolean isUseFaceVertify;
	
	@Override
	public boolean returnedOnCreate(Bundle savedInstanceState) {
		// The layout is set before the login check, so it is shown even when false is returned.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.work_center_lock_layout);
			
		boolean needLogin = super.returnedOnCreate(savedInstanceState);
		if(needLogin){
			
			Intent intent = getIntent();
			if(intent != null){
				isFaceMode = intent.getBooleanExtra("isFaceMode", false);
			}
			setlock_layout = findViewById(R.id.setlock_layout);
			update_lock_layout = findViewById(R.id.update_lock_layout);
			update_lock_layout.setOnClickListener(this);
			
			top_back = findViewById(R.id.top_back);
			top_back.setOnClickListener(this);
			
			lock_image = (ImageView) findViewById(R.id.lock_image);
			lock_image_layout = findViewById(R.id.lock_image_layout);
			lock_image_layout.setOnClickListener(this);
			
			title = (TextView) findViewById(R.id.title);
			// Prefixing with the server-and-user string keeps the face setting separate for each
			// account.
			facePrefKey = ActivityUtil.getServerAndUserString()+"useFaceVertify";
			if(isFaceMode){
				ImageView lock_miage = (ImageView) findViewById(R.id.lock_miage);
				lock_miage.setImageResource(R.drawable.face_safe);
				title.setText(R.string.face_verification);
				TextView title_text = (TextView) findViewById(R.id.title_text);
				title_text.setText(R.string.face_verification);
				isUseFaceVertify = EMobileApplication.mPref.getBoolean(facePrefKey, false);
				showUseFaceVertify(isUseFaceVertify);
			}else{
				title.setText(R.string.gesture_password_protected);
				// The stored flag is shown first; if no pattern is saved, the lock is forced off
				// and false is persisted.
				boolean locked = mPref.getBoolean("isOpenLocked", false);
				isOpenLocked = locked;
				if (locked) {
					setViewChangeFromIsOpenLocked(true);
				}
				
				if (!mLockPatternUtils.savedPatternExists()) {
					setViewChangeFromIsOpenLocked(false);
				}
			}
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Persists the flag at once. Turning it on also writes the face setting false, and the
	 * change-pattern row is visible only while the lock is on.
	 */
	private void setViewChangeFromIsOpenLocked(boolean isOpenLocked) {
		this.isOpenLocked = isOpenLocked;
		mPref.edit().putBoolean("isOpenLocked", isOpenLocked).commit();
		
		if (isOpenLocked) {
			lock_image.setImageResource(R.drawable.work_center_push_select);
			update_lock_layout.setVisibility(View.VISIBLE);
			EMobileApplication.mPref.edit().putBoolean(facePrefKey, false).commit();
		} else {
			lock_image.setImageResource(R.drawable.work_center_push_unselect);
			update_lock_layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_image_layout:
			if(isFaceMode){
				isUseFaceVertify = !isUseFaceVertify;
				EMobileApplication.mPref.edit().putBoolean(facePrefKey, isUseFaceVertify).commit();
				showUseFaceVertify(isUseFaceVertify);
			}else{
				// Toggles the lock; when this just turned it on and no pattern is saved, pattern
				// creation starts right away.
				setViewChangeFromIsOpenLocked(!isOpenLocked);
				if (isOpenLocked && !mLockPatternUtils.savedPatternExists()) {
					openChangeLock();
				}
			}
			break;
		case R.id.update_lock_layout:
			openChangeLock();
			break;
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Enabling face verification writes the gesture flag false, the mirror of what
	 * setViewChangeFromIsOpenLocked does for the face key.
	 */
	private void showUseFaceVertify(boolean useFaceVertify) {
		if(useFaceVertify){
			lock_image.setImageResource(R.drawable.work_center_push_select);
			mPref.edit().putBoolean("isOpenLocked", false).commit();
		}else{
			lock_image.setImageResource(R.drawable.work_center_push_unselect);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked for request 100 whatever the result code, so cancelling pattern creation also
		// turns the lock off.
		if(requestCode == 100 && !mLockPatternUtils.savedPatternExists()){
			ActivityUtil.DisplayToast(this, getString(R.string.not_have_lock_set_graphics));
			isOpenLocked = false;
			setViewChangeFromIsOpenLocked(false);
		}
			
	}
	private void openChangeLock(){
		Intent intent = new Intent(this,CreateGesturePasswordActivity.class);
		startActivityForResult(intent, 100);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

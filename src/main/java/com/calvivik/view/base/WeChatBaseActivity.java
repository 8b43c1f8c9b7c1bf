/*
 * Base activity that registers, in onCreate, a receiver for the system-dialog-close broadcast,
 * sent for example on a Home press, which sets MessageService.isSendNotify; onDestroy unregisters
 * it. It also prepares the shared preferences, the screen metrics, a picture width scaled to the
 * screen and the input method manager used by the keyboard helpers.
 */
package com.calvivik.view.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.service.MessageService;

import java.io.File;

public class WeChatBaseActivity extends BaseActivity {
	public ScreenInfo screenInfo;
	protected int pictureWith;
	protected InputMethodManager  imm;//软键盘设置；

	protected SharedPreferences mPref;
	private HomeKeyEventBroadCastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, homeFilter);
		mPref = EMobileApplication.mPref;
		screenInfo = new ScreenInfo(this);
		// Scales 350 px on a 720 px-wide screen to this screen; multiplying first keeps integer
		// precision, so a 1080 px width gives 525.
		pictureWith = (screenInfo.getWidthPixels() * 350) / 720;
		imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	protected void CloseSoftInput(View view){
		// Skips views that are null or not attached to a window, since only an attached view has a
		// token.
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void hideOrShowSoftInput(boolean isShow, EditText edittext) {
		if (isShow) {
			imm.showSoftInput(edittext, 0);
		} else {
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
	}

	@Override
	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取目录
			return sdDir.toString();
		}

		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(receiver);
	}
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	      
	      @Override
	      public void onReceive(Context context, Intent intent) {
	          String action = intent.getAction();
	          if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	        	  MessageService.isSendNotify = true;
	          }
	      }
	  }
}

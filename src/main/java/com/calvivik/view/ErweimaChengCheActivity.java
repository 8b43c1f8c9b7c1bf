/*
 * Fetches the current user's payment code in the background, draws it as a 500×500 QR bitmap, and
 * schedules refreshTask on the handler to fetch again once the code's expiry has passed. onResume
 * starts the cycle and onPause cancels the queued refresh, so nothing is fetched while the screen
 * is hidden. A tap on the image triggers a new fetch. When the answer has no code or the fetch
 * fails, the image is cleared and no new refresh is queued, so only a tap or a resume fetches
 * again.
 */
package com.calvivik.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * 缴费码（二维码乘车）：向服务器取当前用户的付款码（method=getpayqrcode），显示成二维码，
 * 到期（expire 秒，缺省 60 秒）后自动刷新，点二维码也可刷新。
 */
public class ErweimaChengCheActivity extends BaseActivity implements View.OnClickListener {

	private static final int DEFAULT_EXPIRE_SECONDS = 60;

	private ImageView qrImage;
	private TextView tipText;
	/**
	 * Created while the activity is being constructed, so it uses that thread's looper and
	 * refreshTask's loadCode runs there.
	 */
	private final Handler handler = new Handler();
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loadCode();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erweima_chengche_layout);
		findViewById(R.id.top_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.pay_qr_code);
		qrImage = (ImageView) findViewById(R.id.pay_qr_image);
		qrImage.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.pay_qr_tip);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCode();
	}

	@Override
	public void onPause() {
		// Drops the pending refresh; onResume fetches at once when the screen comes back.
		handler.removeCallbacks(refreshTask);
		super.onPause();
	}

	private void loadCode() {
		// Removes any refresh that is already queued before fetching, so a tap or resume does not
		// leave the old timer running next to the one the new answer schedules.
		handler.removeCallbacks(refreshTask);
		EMobileTask.doAsync(this, null, getString(R.string.loading), new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return EMobileHttpClientData.getPayQrCode();
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject json) {
				String code = json.optString("qrcode");
				// optString gives "" for a missing key, so an absent "qrcode" also lands here.
				if (TextUtils.isEmpty(code)) {
					qrImage.setImageBitmap(null);
					tipText.setText(R.string.pay_qr_code_none);
					return;
				}
				Bitmap bitmap = ActivityUtil.createQRImage(500, 500, code);
				qrImage.setImageBitmap(bitmap);
				tipText.setText(R.string.pay_qr_code_tip);
				int expire = json.optInt("expire", DEFAULT_EXPIRE_SECONDS);
				// Expiry in seconds with a floor of 10: "expire": 5 gives 10 s, and a missing key
				// gives 60 s, or 60000 ms. The 1000L keeps the product a long.
				handler.postDelayed(refreshTask, Math.max(10, expire) * 1000L);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				qrImage.setImageBitmap(null);
				tipText.setText(R.string.pay_qr_code_none);
				ExceptionWorkAndToast.ExceptionToast(ErweimaChengCheActivity.this, e);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			finish();
		} else if (id == R.id.pay_qr_image) {
			loadCode();
		}
	}
}

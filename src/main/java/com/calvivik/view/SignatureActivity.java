/*
 * Collects a handwritten signature and uploads it together with contract details passed in the
 * launching intent. onCreate copies the intent extras into fields and wires the drawing view so
 * that the commit button is enabled only while strokes exist. Commit opens a confirmation dialog,
 * and its positive button calls uploadSignature. That method shows a progress dialog and sends a
 * multipart request. Both network callbacks post their UI work through mHandler, dismiss the
 * progress dialog, and then show a result dialog or a toast. Confirming the result dialog returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.dialog.CommonDialog;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.PaintIngView;
import com.calvivik.view.widget.PaintIngView.DrawLisenter;
import com.calvivik.view.widget.PaintIngView.DrawPath;
import com.talrivex.env.DomainConfig;
import com.lorvalix.live.util.HttpUtil;
import com.lorvalix.live.util.HttpUtil.HttpListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureActivity extends Activity {

	/**
	 * Intent extra keys the caller must use. A missing string extra is read as null; a missing
	 * CONTRACT_TYPE is read as 0.
	 */
	public static final String OA_ID = "oa_id";
	public static final String CONTRACT_ID = "contract_id";
	public static final String TENANT_NAME = "tenant_name";
	public static final String CONTACT = "contact";
	public static final String DOCUMENT_ID = "document_id";
	public static final String CONTRACT_TYPE = "contract_type";

	TextView tvClear, tvCommit;
	PaintIngView ivSign;
	private String oaId;
	private String contractId;
	private String tenantName;
	private String contact;
	private String documentId;
	private int contractType;
	/**
	 * Built once, when the activity object is created, from the domain configured at that moment.
	 */
	private String uploadUrl = DomainConfig.getOaApiUrl() + "/oa-adapter/contract/signbyperson";
	/**
	 * Replaced on every upload and dismissed by whichever callback fires.
	 */
	private Dialog progressDialog;
	/**
	 * Created with the activity, so posted Runnables run on the thread that constructed it,
	 * normally the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android rejects the request
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_signature);
		oaId = getIntent().getStringExtra(OA_ID);
		contractId = getIntent().getStringExtra(CONTRACT_ID);
		tenantName = getIntent().getStringExtra(TENANT_NAME);
		contact = getIntent().getStringExtra(CONTACT);
		documentId = getIntent().getStringExtra(DOCUMENT_ID);
		contractType = getIntent().getIntExtra(CONTRACT_TYPE, 0);
		
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvClear = (TextView) findViewById(R.id.tvClear);
		tvCommit = (TextView) findViewById(R.id.tvCommit);
		ivSign = (PaintIngView) findViewById(R.id.ivSign);
		// The view reports its current path list after drawing. Commit is enabled only for a
		// non-null, non-empty list, so an empty list disables it again.
		ivSign.setDrawLisenter(new DrawLisenter() {
			@Override
			public void onDraw(List<DrawPath> paths) {
				if (paths != null && paths.size() > 0) {
					tvCommit.setEnabled(true);
				} else {
					tvCommit.setEnabled(false);
				}
			}
		});
		tvClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ivSign.redo();
			}
		});
		tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog warns that submitted information cannot be changed; only the positive
				// button starts the upload.
				final AlertDialog dialog = new AlertDialog(SignatureActivity.this).builder();
				dialog.setTitle(getString(R.string.prompt));
				dialog.setMsg("信息一经提交将不可修改");
				dialog.setPositiveButton(getString(R.string.lockpattern_confirm_button_text), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The signature file is taken from the drawing view at confirmation time,
						// after the user has seen the warning.
						uploadSignature(uploadUrl, ivSign.getFile(), oaId, contractId, tenantName, contact, documentId, contractType);
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
				
			}
		});
	}

	/**
	 * Sends the signature file under the key "sealStr" alongside the identifiers, with
	 * contractType boxed as an Integer. The progress dialog is created before the request so that
	 * either callback has a dialog to dismiss.
	 */
	private void uploadSignature(String url, File sealStr, String oaId, String contractId, String tenantName, String contact, String documentId, int contractType) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sealStr", sealStr);
		param.put("oaId", oaId);
		param.put("contractId", contractId);
		param.put("tenantName", tenantName);
		param.put("contact", contact);
		param.put("documentId", documentId);
		param.put("contractType", contractType);
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gw-token", "YOUR_GW_TOKEN");
		
		HttpListener listener = new HttpListener() {

			@Override
			public void onSuccess(final String response) {
				Log.d("SignatureActivity", "response:" + response);
				// The response may arrive on another thread, so dialog and toast work is posted
				// through mHandler.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						try {
							// An empty response only dismisses the progress dialog. No result
							// dialog appears and the screen stays open.
							if (!TextUtils.isEmpty(response)) {
								JSONObject json = new JSONObject(response);
								int code = json.optInt("code");
								String msg = json.optString("msg");
								JSONObject result = json.optJSONObject("result");
								int resId;
								// The success icon needs both code == 1 and result.status == 1.
								// For example, code 1 with status 0, or with no "result" object,
								// shows the error icon. optInt yields 0 for missing keys, and msg
								// is shown in every case.
								if (code == 1) {
									if (result != null) {
										int status = result.optInt("status");
										if (status == 1) {
											resId = R.drawable.icon_dialog_sucess;
										} else {
											resId = R.drawable.icon_dialog_error;
										}
									} else {
										resId = R.drawable.icon_dialog_error;
									}
								}  else {
									resId = R.drawable.icon_dialog_error;
								}
								CommonDialog mdialog = new CommonDialog(SignatureActivity.this, null, msg, resId, "确定", "",
										new CommonDialog.OnClickListener() {
											@Override
											public void ok() {
												// Confirming sets RESULT_OK and finishes whichever
												// icon was shown.
												setResult(RESULT_OK);
												finish();
											}

											@Override
											public void cancel() {
											}
										});
								mdialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SignatureActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				// On any request error the screen stays open: the progress dialog is dismissed and
				// a "request failed" toast is shown.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(SignatureActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		progressDialog = ActivityUtil.createProgressDialog(this, "", "", true, false);
		progressDialog.show();
		HttpUtil.multiPost(url, headers, param, listener);
	}

}

/*
 * Routes a scanned QR string passed in the "qr" extra to one of several outcomes. Strings starting
 * "ecologylogin:" reveal a login panel whose button sends the remaining key to the server in a
 * background task. Strings starting "/mobile/plugin/" open at once in WebViewActivity under the
 * server address. Text that parses as a vCard becomes a ContactItem handed to
 * ScanPersonMsgActivity, and any other text is shown with copy and open-in-browser actions. The
 * qrResult field, set in onCreate, is the state every click action reads.
 */
package com.calvivik.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkCenterQRScanActvitiy extends BaseActivity {
	/**
	 * Holds the scanned text; after the login prefix check it holds only the key that follows
	 * "ecologylogin:".
	 */
	private String qrResult;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				setResult(RESULT_OK);
				finish();
				
				break;
				
			case R.id.pc_login:
				scanQR(qrResult);
				break;
				
			case R.id.copy_text:
				// Null is replaced by an empty string so trim() and the clipboard write have a
				// value to use.
				if (qrResult == null) qrResult = "";
				
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				
				cmb.setText(qrResult.trim());
				
				Toast.makeText(WorkCenterQRScanActvitiy.this, getString(R.string.has_copy), Toast.LENGTH_SHORT).show();
				
				finish();
				
				break;
				
			case R.id.open_in_explorer:
				// Accepts only strings that begin with http, https, ftp or file followed by "://"
				// and end in a URL character; a bare host name with no scheme fails and shows the
				// not-valid toast.
				Pattern pattern = Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
				
				Matcher matcher = pattern.matcher(qrResult);
				
				// matches() requires the whole string to fit the pattern, so trailing spaces or
				// extra words after the URL make it fail.
				if (matcher.matches()) {
					Intent intent = new Intent();
					 
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(qrResult);
					intent .setData(content_url);
					
					WorkCenterQRScanActvitiy.this.startActivity(intent);
					
				} else {
					Toast.makeText(WorkCenterQRScanActvitiy.this, getString(R.string.not_valid_url), Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		setContentView(R.layout.work_center_qrscan_layout);
		
		((TextView) findViewById(R.id.title)).setText(R.string.scan);
		findViewById(R.id.top_back).setOnClickListener(onClickListener);
		
		// May be null when the extra is absent; both prefix checks below test for null first.
		qrResult = getIntent().getStringExtra("qr");
		
		if (qrResult != null && qrResult.startsWith("ecologylogin:")) {
			// 扫描二维码登录电脑端
			qrResult = qrResult.substring(qrResult.indexOf("ecologylogin:") + 13);
			
			findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
			// Execution continues past this branch, so the stripped key is also run through the
			// vCard parser and, when it is not a vCard, shown in the edit panel as well.
			findViewById(R.id.pc_login).setOnClickListener(onClickListener);
		} else if (qrResult != null && qrResult.startsWith("/mobile/plugin/")) {
			// Takes the server address with "/client.do" removed and appends the relative plugin
			// path.
			String url = Constants.serverAdd.replace("/client.do", "") + qrResult;
			
			Intent intent = new Intent(this, WebViewActivity.class);
			
			intent.putExtra("url", url);
			startActivity(intent);
			
			finish();
			
			// Returning here keeps the vCard parsing below from running for plugin paths.
			return;
		}
		
		ContactItem contactItem;
		
		// A non-null result means the text was a complete vCard; null covers both plain text and
		// parse failures.
		if ( (contactItem = praseVcard(qrResult)) == null) {
			// 非vCard
			((TextView) findViewById(R.id.link_addr)).setText(qrResult);
			findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.copy_text).setOnClickListener(onClickListener);
			findViewById(R.id.open_in_explorer).setOnClickListener(onClickListener);
		} else {
			Intent intent = new Intent(this, ScanPersonMsgActivity.class);
			intent.putExtra("data", contactItem);
			
			startActivity(intent);
			
			finish();
		}
	}
	
	@SuppressWarnings({ "resource" })
	private ContactItem praseVcard(String qrResult) {
		JSONArray array = new JSONArray();
		
		ContactItem contactItem = new ContactItem();
		
		boolean isHavaBegin = false, isHavaEnd = false;
		try {
			BufferedReader br = new BufferedReader(new StringReader(qrResult));
			
			String str;
			
			
			while ((str = br.readLine()) != null) {
				
				str = str.replace("\n", "").trim();
				
				if ("BEGIN:VCARD".equals(str)) {
					
					isHavaBegin = true;
					
				} else if ("END:VCARD".equals(str)) {
					
					isHavaEnd = true;
				}
				
				// Only the first two colon-separated parts are used, so "EMAIL:a:b" stores "a". A
				// line like "EMAIL:" splits into a single part because split drops trailing empty
				// strings, so it is skipped.
				String[] arr = str.split(":");
				
				//  ----- 非标准vCard 排除
				
				if (arr.length >= 2) {
					String key = arr[0], value = arr[1];
					
					if ("N".equals(key)) {
						
						if (StringUtil.isNotEmpty(value)) {
							// Splits the line again, so names[1] is the same text as value.
							String[] names = str.split(":");
							
							contactItem.lastname = names[1];
						} else {
							contactItem.lastname = "";
						}
						
					} else if ("EMAIL".equals(key)) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.email = value;
						} else {
							contactItem.email = "";
						}
						
					} else if (key.startsWith("TEL;WORK")) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.telephone = value;
						} else {
							contactItem.telephone = "";
						}
						
					} else if (key.startsWith("TEL;CELL")) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.mobile = value;
						} else {
							contactItem.mobile = "";
						}
						
					} else if ("TITLE".equals(key)) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.jobtitle = value;
						} else {
							contactItem.jobtitle = "";
						}
						
					} else if ("ROLE".equals(key)) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.dept = value;
						} else {
							contactItem.dept = "";
						}
						
					} else if ("ADR;WORK".equals(key)) {
						
						if (StringUtil.isNotEmpty(value)) {
							contactItem.location = value;
						} else {
							contactItem.location = "";
						}
					} else if (key.contains("X-")) {
						
						// Any key containing "X-" becomes a name/value entry with every "X-"
						// removed from the name; for example, "X-DEPT:Sales" gives name "DEPT" and
						// value "Sales".
						JSONObject obj = new JSONObject();
						
						obj.put("name", key.replace("X-", ""));
						obj.put("value", value);
						
						array.put(obj);
					}
				}
			}
			
			// Stores the custom entries as a JSON array string, which is "[]" when none were
			// found.
			contactItem.custominfo = array.toString();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// 不是vCard
			
			return null;
		}
		
		// Keys are read whether or not the markers are present, but the result is kept only when
		// both markers were seen; their order is not checked.
		if (isHavaBegin && isHavaEnd) {
			return contactItem;
		} else {
			return null;
		}
	}
	
	class CustomObject {
		public String name;
		public String value;
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK on back, the same as the top back button does.
		setResult(RESULT_OK);
		
		finish();
	}
	
	/**
	 * Sends the login key to the server off the UI thread, then on the UI thread closes the screen
	 * and shows a success or failure toast.
	 */
	private void scanQR(final String qr) {
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				
				EMobileHttpClient client = EMobileApplication.mClient;
				
				String url = Constants.serverAdd.replace("client.do", "");
				
				try {
					// The key is URL-encoded as UTF-8 so characters such as "&" or spaces survive
					// in the query string.
					String path = "/mobile/plugin/login/QCLoginManagerOperation.jsp?loginkey=" + URLEncoder.encode(qr, "UTF-8");
					
					url += path;
					
					String tRes = client.get(url);
					
					return tRes;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Null after an exception; onPostExecute treats it as a failed login.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only a trimmed reply of exactly "1" counts as success; a null reply or any other
				// text shows the failure toast.
				if (result != null && "1".equals(result.trim())) {
					finish();
					Toast.makeText(WorkCenterQRScanActvitiy.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				} else {
					finish();
					Toast.makeText(WorkCenterQRScanActvitiy.this, getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(result);
			}
			
		}.execute(new Void[0]);
	}
}

/*
 * Lets the user add a new common phrase or edit an existing one, capping input at 300 characters
 * with a live counter, then posts the phrase to the server. Edit mode, the phrase id and the
 * starting text come from intent extras. The confirm button checks the text and runs the upload
 * through EMobileTask.doAsync. It finishes with RESULT_OK only when the server's JSON "flag" is
 * "true"; otherwise a failure toast is shown and the screen stays open.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;

public class AddOrEditPhaseActivity extends BaseActivity implements OnClickListener{
	
	private EditText input_edittext; //输入框
	private TextView num_text; //已输入的字数以及最大输入字数的文本描述TextView
	private boolean isEidtMode; //是否是编辑模式
	private String phaseId; //常用短语id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_or_edit_phase_layout);
		Intent intent = getIntent();
		TextView title_text = (TextView)findViewById(R.id.title);
		isEidtMode = intent.getBooleanExtra("isEidtMode", false);
		if(isEidtMode){
			phaseId = intent.getStringExtra("phaseId");
			title_text.setText(R.string.eidt_phase);
		}else{
			title_text.setText(R.string.add_phase);
		}
		String contentStr = intent.getStringExtra("content");

		View sure = findViewById(R.id.sure);
		sure.setVisibility(View.VISIBLE);
		sure.setOnClickListener(this);
		findViewById(R.id.top_back).setOnClickListener(this);
		input_edittext = (EditText)findViewById(R.id.input_edittext);
		input_edittext.setText(contentStr);
		
		num_text = (TextView)findViewById(R.id.num_text);
		// The counter starts at the initial text length clamped to 300; with no initial text it
		// keeps whatever the layout sets.
		if(!StringUtil.isEmpty(contentStr)){
			int contentLength = contentStr.length();
			if(contentLength>300){
				contentLength = 300;
			}
			num_text.setText(""+contentLength);
		}
		
		input_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Reads the box's own text rather than s, and shows at most 300 even before
					// afterTextChanged truncates.
					int len = input_edittext.getText().length();
					if(len > 300) len = 300;
					num_text.setText(""+len);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Editable editable = input_edittext.getText();
				int len = editable.length();
				// Truncation calls setText, which re-enters this watcher; the second pass sees
				// exactly 300 characters and stops. Example: pasting up to 320 characters with the
				// cursor at 320 cuts the text to 300, moves the cursor to 300 and shows the limit
				// toast; with the cursor at 10 the cursor stays put and no toast appears.
				if(len > 300)
				{
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串 
					String newStr = str.substring(0,300);
					input_edittext.setText(newStr);
					editable = input_edittext.getText();
					
					//新字符串的长度 
					int newLen = editable.length();
					//旧光标位置超过字符串长度 
					if(selEndIndex > newLen) 
					{
						selEndIndex = editable.length();
						ActivityUtil.DisplayToast(AddOrEditPhaseActivity.this, getResources().getString(R.string.phase_max_text_num));
					}
					//设置新光标所在的位置 
					Selection.setSelection(editable, selEndIndex); 
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.sure){//保存
			final String content = input_edittext.getText().toString();//短语内容
			// Empty text never reaches the server.
			if(StringUtil.isEmpty(content)){//短语内容为空
				ActivityUtil.DisplayToast(this, getString(R.string.content_is_empty));
				return;
			}
			
			EMobileTask.doAsync(
					/* 上下文 */
					this,
					/* 标题 */
					null,
					/* 提示 */
					getString(R.string.being_processed_please_wait),
					/* 任务逻辑处理 */
					new Callable<Boolean>(){
						@Override
						public Boolean call() throws Exception {
							String type = isEidtMode ? "alter" : "insert";//区别修改还是新增常用短语
							// Example: a 45-character phrase is sent with its first 30 characters
							// as name and all 45 as value.
							String nameStr = content.length() > 30 ? content.substring(0, 30) : content; //“短语名称”长度不超过30
							// Builds the phrase endpoint from serverAdd by dropping "/client.do";
							// the id parameter is added only when editing.
							String serUrl = Constants.serverAdd.replace("/client.do", "") + "/mobile/plugin/1/list/PhraseJson.jsp?type="+type;
							if(isEidtMode){
								serUrl = serUrl+"&id="+phaseId; //修改常用短语
							}
							BasicNameValuePair param1 = new BasicNameValuePair("name", nameStr);
							BasicNameValuePair param2 = new BasicNameValuePair("value", content);
							org.json.JSONObject flag = mClient.postAndGetJson(this.getClass().getSimpleName(), serUrl, param1,param2);
							String res = ActivityUtil.getDataFromJson(flag, "flag");
							// Any flag value other than the string "true" counts as failure.
							if("true".equals(res)){
								return true;
							}
							return false;
						}
					},
					/* 成功回调 */
						new Callback<Boolean>() {
						@Override
						public void onCallback(Boolean result) {
							// A false result leaves the screen open; only success sets RESULT_OK
							// and finishes.
							if(!Boolean.TRUE.equals(result)){
								ActivityUtil.DisplayToast(AddOrEditPhaseActivity.this, getString(R.string.cal_failed));
								return;
							}
							setResult(RESULT_OK);
							finish();
						}
					},
					/* 失败回调 */
					new Callback<Exception>() {
						@Override
						public void onCallback(Exception e) {
							// Exceptions from the task end here, with the same toast as a rejected
							// save.
							ActivityUtil.DisplayToast(AddOrEditPhaseActivity.this, getString(R.string.cal_failed));
						}
				    }, false, true);
		}else if(id == R.id.top_back){
			// Back finishes without setting a result.
			finish();
		}
	}

}

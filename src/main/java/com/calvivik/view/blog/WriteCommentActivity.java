/*
 * Hosts the screen where a user writes a reply to a blog entry, optionally starting with a
 * coloured @mention of the person being answered, and can dictate text through a speech
 * recognizer. onCreate reads the Intent extras, then initViews binds widgets, initParmas fills the
 * title and mention prefix, and registerListener wires clicks and the delete-key handling. On
 * submit, canSubmitBlogReply validates and rewrites the content field, and saveBlogReply sends it
 * from a worker thread. The result reaches mHandler, which broadcasts the parsed DiscussInfo and
 * closes the screen. The content and discussInfo fields carry data between the UI thread, the
 * worker thread and the handler.
 */
package com.calvivik.view.blog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.R;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.common.JsonParser;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.Constants;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 写评论页面
 */
public class WriteCommentActivity extends BlogBaseActivty implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvSure; 
    private InputMethodManager imm;
    /**
     * prefix is built in initParmas only when a user name was passed; it both prefills the editor
     * and replaces the plain mention when the text is submitted.
     */
    private String title, blogId, workDate, moduleid, scopeid, userName, prefix;// moduleid由Intent传入
    private String relatedid;
    private boolean isCurrentUser = true;
    private String content, commentType;
    private ProgressDialog progressDialog;
    private BlogInfo blogInfo;
    private DiscussInfo discussInfo;
    /**
     * Copied from the launching Intent and sent back unchanged in the success broadcast.
     */
    private int requestCode;
    private EditText etContent;
    // 录音输入
    private ImageButton ibRecordStart;
    private SpeechRecognizer iatRecognizer;
    private View frame_loading;
	private TextView tipTextView;
	private ImageView voiceInputLoading;
	private Animation voiceLoadAnimation;
	private ClipDrawable mClipDrawable;
    /**
     * Message codes for mHandler: SUCCESS broadcasts the saved reply, FAILURE only dismisses the
     * progress dialog, and RELOGIN repeats the save with the current content.
     */
    private static final int REQUEST_CODE_RELOGIN = 101, REQUEST_CODE_FAILURE = 102, REQUEST_CODE_SUCCESS = 100;
    /**
     * The no-argument Handler is bound to the thread that creates the activity, so the worker
     * thread posts results here to touch views safely.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_CODE_SUCCESS:// 保存回复内容成功
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A missing parsed reply is reported as a save failure and the screen stays
                    // open so the text is not lost.
                    if (discussInfo == null) {
                        Toast.makeText(WriteCommentActivity.this, getResources().getString(R.string.save_failure), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Receivers registered for this action get the new reply together with the
                    // work date and blog id, so they can place it.
                    Intent intent = new Intent();
                    intent.setAction("com.calvivik.view.blog.broadcast");
                    intent.putExtra("RequestCode", requestCode);
                    intent.putExtra("DiscussInfo", discussInfo);
                    intent.putExtra("WorkDate", workDate);
                    intent.putExtra("BlogId", blogId);
                    sendBroadcast(intent);
                    finish();
                    break;
                case REQUEST_CODE_FAILURE:// 保存回复内容失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case REQUEST_CODE_RELOGIN:// 重新保存回复内容
                    saveBlogReply();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_write_comment);
        Intent intent = getIntent();
        title = intent.getStringExtra("TITLE");
        userName = intent.getStringExtra("NAME");
        commentType = intent.getStringExtra("CommentType");
        blogInfo = (BlogInfo) intent.getSerializableExtra("BlogInfo");
        // Defaults to -1 when the caller passed no request code.
        requestCode = intent.getIntExtra("RequestCode", -1);
        moduleid = intent.getStringExtra("moduleid");
        scopeid = intent.getStringExtra("scopeid");
        isCurrentUser = intent.getBooleanExtra("isCurrentUser", true);
        relatedid = intent.getStringExtra("Relatedid");
        initViews();
        // Must run after initViews because it writes to tvTitle, etContent and tipTextView.
        initParmas();
        registerListener();
    }

    private void initViews() {
        tvBack = (TextView) findViewById(R.id.back);
        tvTitle = (TextView) findViewById(R.id.blog_main_tv_title);
        tvSure = (TextView) findViewById(R.id.sure);
        etContent = (EditText) findViewById(R.id.blog_write_comment_et_writeContext);

        ibRecordStart = (ImageButton) findViewById(R.id.btn_record_start);
        frame_loading = findViewById(R.id.frame_loading);
        voiceInputLoading = (ImageView)findViewById(R.id.image_loading);
        voiceLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.voiceinput_loading);
        tipTextView = (TextView) findViewById(R.id.blog_write_comment_tv_tip_textview);
        ImageView v = (ImageView)findViewById(R.id.image_volume1);
        // The volume image's drawable is cast to ClipDrawable; its level (0 to 10000) sets how
        // much of the image is shown and is driven by onVolumeChanged.
        mClipDrawable = (ClipDrawable)v.getDrawable();
        stopLoadingAnimation();
    }

    private void initParmas() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (title != null)
            tvTitle.setText(title);
        if (userName != null) {
            // For userName "Li", prefix becomes <font color=#017bff>@Li</font>; Html.fromHtml
            // shows it as blue "@Li", and the caret is moved to its end.
            prefix = "<font color=#017bff>@" + userName + "</font>";
            etContent.setText(Html.fromHtml(prefix));
            Editable content = etContent.getText();
            Selection.setSelection(content, content.length());
        }

        // A missing or empty related id is sent to the server as "0".
        if (relatedid == null || relatedid.equals(""))
            relatedid = "0";

        if (blogInfo != null) {
            workDate = blogInfo.getWorkDate();
            blogId = blogInfo.getUserId();
        }
        tipTextView.setText(getResources().getString(R.string.click_speak));
    }

    private void registerListener() {
        tvBack.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        ibRecordStart.setOnClickListener(this);
        etContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Lets one backspace remove the whole mention: with text "@Li ok" and the caret at
				// 3, start is 0 and end is 2, so "@L" is deleted here. Returning false then lets
				// the editor delete the remaining "i" as a normal backspace.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && userName != null) {
					String text = etContent.getEditableText().toString();
					String match = "@" + userName;
					if (text.contains(match)) {
						int start = text.indexOf("@");
						int end = start + match.length() - 1;
						if (etContent.getSelectionStart() == end + 1) {
							etContent.getText().delete(start, end);
						}
					}
				}
				return false;
			}
		});
    }

    @Override
    public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.back:
	                hideSoftInput();
	                content = etContent.getText().toString();
	                // Leaving with only whitespace closes at once; any real text asks for
	                // confirmation first.
	                if (StringUtils.isBlank(content.trim())) {
	                    onBackPressed();
	                } else {
	                    showDialog(getResources().getString(R.string.prompt),
	                            getResources().getString(R.string.give_up_has_edit_content));
	                }
	                break;
	            case R.id.sure:
	                // canSubmitBlogReply also rewrites the content field that saveBlogReply sends,
	                // so it must run first.
	                if (canSubmitBlogReply()) {
	                    // 发表评论
	                    hideSoftInput();
	                    saveBlogReply();
	                }
	                break;
	            case R.id.btn_record_start:
	                // Acts as a toggle: if the recognizer reports it is listening, listening stops
	                // and the tip and spinner are reset; otherwise a new session starts.
	                iatRecognizer = SpeechRecognizer.createRecognizer(this, null);
	                if (iatRecognizer.isListening()) {
	                    iatRecognizer.stopListening();
	                    tipTextView.setText(getResources().getString(R.string.click_speak));
	                    stopLoadingAnimation();
	                } else {
	                    showIatInvisble();
	                }
	                break;
	
	            default:
	                break;
	        }
    }

    /** 显示录音按钮动画 */
    private void startLoadingAnimation() {
        // Clearing first makes a repeated call restart the animation from its beginning.
        voiceInputLoading.clearAnimation();
        frame_loading.setVisibility(View.VISIBLE);
        voiceInputLoading.startAnimation(voiceLoadAnimation);
    }

    /***
     * 隐藏录音按钮动画
     */
    private void stopLoadingAnimation() {
        frame_loading.setVisibility(View.GONE);
        voiceInputLoading.clearAnimation();
    }
 
    private boolean canSubmitBlogReply() {
        content = etContent.getText().toString();
        if (StringUtils.isBlank(content.trim())) {
            Toast.makeText(this, getResources().getString(R.string.please_enter_content), Toast.LENGTH_LONG).show();
            return false;
        }
        // "<" is escaped before the mention HTML is inserted; doing it afterwards would also
        // escape the font tag.
        String regEx = "<";
        if (content.contains(regEx)) {
            content = content.replaceAll(regEx, "&lt;");
        }
        if (userName != null) {
            String match = "@" + userName;
            // String.replace swaps every "@Li" for the coloured tag, e.g. "@Li ok" becomes <font
            // color=#017bff>@Li</font> ok; if the user removed the mention, the tag is appended at
            // the end instead.
            if (content.contains(match)) {
                content = content.replace(match, prefix);
            } else {
                content = content + prefix;
            }
        }
        return true;
    }

    /**
     * 发表评论
     */
    private void saveBlogReply() {
        // One dialog is created and then reused on later saves; the two false arguments make it
        // non-cancelable and without a progress bar.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.saving), false, false);
        } else {
            progressDialog.show();
        }
        // The HTTP call runs off the UI thread, and only a Handler message brings the result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jObject = null;
                try {
                    jObject = EMobileHttpClientData.saveBlogReplyInfos(Constants.contactItem.id, moduleid, scopeid, content,
                            blogId, workDate, commentType, relatedid);
                    // Written on the worker thread and read by mHandler once the SUCCESS message
                    // is handled.
                    discussInfo = jsonToObject(jObject);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
                    }
                } catch (Exception e) {
                    // jObject is still null when the HTTP call itself threw, and is set when only
                    // the parsing failed.
                    showException(jObject, e);
                }

            }
        }).start();
    }

    /**
     * getString throws for any missing key, so one absent field aborts the whole parse and reaches
     * the catch in saveBlogReply.
     */
    private DiscussInfo jsonToObject(JSONObject jObject) throws Exception {
        DiscussInfo discussInfo = new DiscussInfo();
        JSONObject jObject2 = jObject.getJSONObject("replyItem");
        discussInfo.setBeDiscussantId(jObject2.getString("bediscussantid"));
        discussInfo.setComeFrom(jObject2.getString("comefrom"));
        discussInfo.setCommentType(jObject2.getString("commentType"));
        discussInfo.setContent(jObject2.getString("content"));
        discussInfo.setCreateDate(jObject2.getString("createdate"));
        discussInfo.setCreateTime(jObject2.getString("createtime"));
        discussInfo.setDiscussantId(jObject2.getString("discussid"));
        discussInfo.setId(jObject2.getString("id"));
        discussInfo.setImageUrl(jObject2.getString("imageurl"));
        discussInfo.setName(jObject2.getString("username"));
        discussInfo.setUserId(jObject2.getString("userid"));
        discussInfo.setWorkDate(jObject2.getString("workdate"));
        return discussInfo;
    }

    private void showDialog(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        // The null negative listener only dismisses the dialog; confirming discards the text and
        // closes the screen.
        alertDialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            		onBackPressed();
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass, so both back paths close the screen
        // the same way.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                content = etContent.getText().toString().trim();
                if (StringUtils.isBlank(content)) {
                    onBackPressed();
                } else {
                    showDialog(getResources().getString(R.string.prompt),
                            getResources().getString(R.string.give_up_has_edit_content));
                }
                // Returning true consumes the back key, so the default handling never runs after
                // the discard check.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch the views do not consume hides the keyboard, but only while a focused view
            // has a window token.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideSoftInput();
            }
        }
        return super.onTouchEvent(event);
    }
    
    /** 隐藏软键盘 */
    private void hideSoftInput() {
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void doAfterReceiveErrorData(int requestCode) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
        }
    }

    // 录音输入
    private void showIatInvisble() {
        // Sets up dictation ("iat" domain) at a 16000 Hz sample rate with no cloud grammar, and
        // shows the tip that tapping again ends input.
        iatRecognizer = SpeechRecognizer.createRecognizer(this, null);
        iatRecognizer.setParameter("cloud_grammar", null);
        iatRecognizer.setParameter("domain", "iat");
        iatRecognizer.setParameter("sample_rate", "16000"); 
        tipTextView.setText(getResources().getString(R.string.click_over));
        iatRecognizer.startListening(recognizerListener);
    }

    RecognizerListener recognizerListener=new RecognizerListener() {

        // level is the ClipDrawable level for the volume image, held near the range 3000 to 8000
        // out of 10000; oldvolume is the previous reading used for comparison.
        int level = 3000;
        int oldvolume = 0;

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // Once the user stops talking, the spinner shows until the final result arrives.
            startLoadingAnimation();
        }

        @Override
        public void onError(SpeechError error) {
            
            
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is parsed to plain text and appended, and the caret follows so
            // the next result lands at the end.
            String text = JsonParser.parseIatResult(results.getResultString());
            etContent.append(text);
            etContent.setSelection(etContent.length());
            if (isLast) {
                tipTextView.setText(getResources().getString(R.string.click_speak));
                stopLoadingAnimation();//录音结束转开始
                // After the last result, the tip and spinner are reset and the volume image drops
                // to level 1000.
                mClipDrawable.setLevel(1000);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Rising volume adds 700 and flat or falling volume takes away 150; for example, level
            // 3000 with falling volume gives 2850, which is clamped back to 3000.
            if(volume > oldvolume) {
                level = level + 700;
            } else if(volume <= oldvolume) {
                level = level - 150;
            }
            
            if(level > 8000) {
                level = 8000;
            } 
            if(level < 3000) {
                level = 3000;
            }
            // A random step of plus or minus 100 makes the image flicker; it runs after the clamp,
            // so the shown level can reach 2900 or 8100.
            int weight = (int)(Math.random() * 10);
            if(level <= 8000 && level >= 3000) {
                if(weight < 5) {
                    level = level + 100;
                }
                else {
                    level = level - 100;    
                }
            }
            mClipDrawable.setLevel(level);//声音级别
            oldvolume = volume;
        }
         
    };
}

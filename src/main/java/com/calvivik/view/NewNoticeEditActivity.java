/*
 * Collects notice text on a screen that slides in from the bottom and hands it back to the caller.
 * Save returns the text as the Notice_Input_str extra, while back and a touch on the outer area
 * close with no result; every exit hides the keyboard first and slides out downward.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calvivik.view.util.ActivityUtil;
import com.lorsalin.event.EventTrack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 公告内容输入
 */
public class NewNoticeEditActivity extends Activity implements View.OnClickListener {

    private InputMethodManager imm;
    private EditText input_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_notice_layout);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

        input_edittext = (EditText) findViewById(R.id.input_edittext);

        findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.iv_save).setOnClickListener(this);

        // Any touch event on this area, not only a completed tap, closes the screen; returning
        // false leaves the event unconsumed.
        findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                finish();
                overridePendingTransition(R.anim.push_bottom_out, 0);
                return false;
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and a view holds focus, since the window
        // token is taken from the focused view.
        if (imm.isActive() && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressWarnings("unused")
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("NewNoticeEditActivity.java", NewNoticeEditActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.NewNoticeEditActivity", "android.view.View", "v", "", "void"),
                57);
    }

    static {
        initJoinPoints();
    }

    @Override
    public void onClick(View v) {
        // Made before the switch and passed to EventTrack in finally, so every click is reported
        // whichever branch runs.
        JoinPoint jp = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            int id = v.getId();
            switch (id) {
                case R.id.iv_back:
                    hideSoftInput();
                    finish();
                    overridePendingTransition(R.anim.push_bottom_out, 0);
                    break;
                case R.id.iv_save:
                    String str = input_edittext.getText().toString();
                    // When ActivityUtil.isNull flags the text, a toast is shown and the screen
                    // stays open for more input.
                    if (ActivityUtil.isNull(str)) {
                        Toast.makeText(NewNoticeEditActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("Notice_Input_str", str);
                        // Result code 0 is the value of RESULT_CANCELED, so the caller has to look
                        // for the extra rather than for RESULT_OK.
                        setResult(0, intent);
                        hideSoftInput();
                        finish();
                        overridePendingTransition(R.anim.push_bottom_out, 0);
                    }
                    break;

                default:
                    break;
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(jp);
        }

    }
}

/*
 * Shows the comment_response_activity layout behind the logged-in base activity, sliding in from
 * the left on entry and out to the right on exit.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calvivik.view.base.BaseLoginedActivity;

/**
 *@描述 留言回复
 **/
public class CommentAndResposeActivity extends BaseLoginedActivity {

    private EditText  et_nicheng;

    @Override
    public boolean _onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.comment_response_activity);
        // The layout is set before the base _onCreate runs, and that call's true or false result
        // is returned unchanged.
        if(super._onCreate(savedInstanceState)){
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set right after super.finish so the closing slide goes right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //event.getRepeatCount() 判断是否是重复触发,如果是则不处理
        if((keyCode ==KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() ==0)){
            // Only the first back event is handled here; repeats from a held key fall through to
            // the default handling.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

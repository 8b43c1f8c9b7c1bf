/*
 * Hosts the ads_activity layout and its video view behind the logged-in base activity, sliding in
 * from the left on entry and out to the right on exit.
 */
package com.calvivik.view;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.widget.MyVideoView;

public class AdsActivity extends BaseLoginedActivity {

    private MyVideoView videoView;

    @Override
    public boolean _onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.ads_activity);
        // The video view is looked up only when the base setup returns true; otherwise videoView
        // stays null and false is returned.
        if(super._onCreate(savedInstanceState)){
            videoView = findViewById(R.id.videoView);
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //event.getRepeatCount() 判断是否是重复触发,如果是则不处理
        if((keyCode ==KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() ==0)){
            // Going through finish makes the exit slide play.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

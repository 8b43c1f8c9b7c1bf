/*
 * Shows the string from the "content" extra full screen in a large, padded, scrollable text view,
 * opening and closing with no transition animation. A quick tap closes it. Once laid out, a single
 * line is centred, while longer text is left-aligned; both are centred vertically.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

public class ShowLargeContentActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.none, R.anim.none);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        final TextView textView = new TextView(this);
        textView.setPadding(50, 0, 50, 0);
        textView.setText(content);
        textView.setTextSize(30);
        textView.setTextColor(getResources().getColor(R.color.cureblack));
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setMovementMethod(new ScrollingMovementMethod() {
            int firClick = 0;
            int secClick = 0;
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press time is kept so the release can tell how long the finger
                        // stayed down.
                        firClick = (int) System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        secClick = (int) System.currentTimeMillis() - firClick;
                        // A release within 100 ms of the press closes the screen, while a longer
                        // press or a drag only scrolls; for example, down at 1000 and up at 1060
                        // gives 60 and finishes.
                        if (secClick < 100) {
                            finish();
                        }
                        firClick = 0;
                        secClick = 0;
                        break;
                }
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        setContentView(textView);
        //判断居中还是左对齐
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() == 1) {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                } else {
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that every close, the quick tap included, skips the exit
        // animation.
        overridePendingTransition(R.anim.none, R.anim.none);
    }
}

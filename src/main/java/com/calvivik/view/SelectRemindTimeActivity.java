/*
 * Shows a two-choice screen for when a reminder fires and returns the picked choice to the caller.
 * startActivity passes the current choice under REMIND_TIME and starts the screen for a result.
 * initView marks the matching row with an arrow. A row tap sends that row's label back under the
 * same key with RESULT_OK.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;

public class SelectRemindTimeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The same key carries the current choice into the screen and the chosen value back out.
     */
    public static final String REMIND_TIME="remind_time";

    private RelativeLayout rlPromptReminding,rlScheduleTime;
    private TextView topBack;
    private TextView title;
    private ImageView ivPromptArrow,ivScheduleArrow;
    private TextView tvPromptReminding,tvScheduleTime;

    /**
     * The caller's onActivityResult receives request code 10086 and reads the chosen text from the
     * REMIND_TIME extra.
     */
    public static void startActivity(Activity activity, String scheduleTime){
        Intent intent = new Intent(activity,SelectRemindTimeActivity.class);
        intent.putExtra(REMIND_TIME,scheduleTime);
        activity.startActivityForResult(intent,10086);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_select_remind_time);
        initView();
        initData();
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title);
        topBack = (TextView) findViewById(R.id.top_back);
        rlPromptReminding = (RelativeLayout) findViewById(R.id.rl_prompt_reminding);
        rlScheduleTime = (RelativeLayout) findViewById(R.id.rl_schedule_time);
        ivPromptArrow = (ImageView) findViewById(R.id.iv_prompt_arrow);
        ivScheduleArrow = (ImageView) findViewById(R.id.iv_schedule_arrow);

        title.setText(getResources().getString(R.string.select_remind_time));
        topBack.setOnClickListener(this);
        rlPromptReminding.setOnClickListener(this);
        rlScheduleTime.setOnClickListener(this);

        String scheduleTime = getIntent().getStringExtra(REMIND_TIME);
        // The passed value is compared with the localized label. Only an exact match marks the
        // prompt row; any other value, including none, marks the schedule row.
        if(getString(R.string.prompt_reminding).equals(scheduleTime)){
            ivPromptArrow.setVisibility(View.VISIBLE);
            ivScheduleArrow.setVisibility(View.GONE);
        }else{
            ivPromptArrow.setVisibility(View.GONE);
            ivScheduleArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.top_back){
            // Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
            // extra.
            finish();
        }else if(id == R.id.rl_prompt_reminding){
            Intent intent = new Intent();
            // The result is the localized label rather than a code, so the caller must compare it
            // against the same string resources.
            intent.putExtra(REMIND_TIME,getString(R.string.prompt_reminding));
            setResult(RESULT_OK,intent);
            finish();
        }else if(id == R.id.rl_schedule_time){
            Intent intent = new Intent();
            intent.putExtra(REMIND_TIME,getString(R.string.schedule_time));
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void initData(){

    }
}

/*
 * Base screen that hosts one fragment, which a subclass supplies through getFragment. onCreate
 * loads the shared layout. It adds the fragment at once, or after a half-second task with a wait
 * message when the intent's shouldWaitMinute extra is true. addFragment copies four intent extras
 * into fields, puts them into the shared bundle through setBundleParams, and commits the fragment
 * into fragment_layout. finish hides the soft keyboard, then closes with a slide-right transition.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;

import java.util.concurrent.Callable;

public abstract class BaseFragmentActivity extends BaseActivity {
	
	protected String moduleid;
	protected String scopeid;
	public String title;
	public String url;
	/**
	 * Shared argument bundle that setBundleParams fills just before it becomes the fragment's
	 * arguments.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_layout);
        Intent intent = this.getIntent();
        // A missing extra reads as false, so only an explicit true takes the delayed path.
        if (intent != null && intent.getBooleanExtra("shouldWaitMinute", false)) {
            // Show a short wait dialog before the fragment is added
            EMobileTask.doAsync(this, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            Thread.sleep(500);
                            return true;
                        }
                    }, new com.calvivik.view.task.Callback<Boolean>() {

                        @Override
                        public void onCallback(Boolean result) {

                            addFragment();
                        }
                    }, new com.calvivik.view.task.Callback<Exception>() {

                        // When the task fails nothing happens here, so no fragment is added and
                        // the container stays empty.
                        @Override
                        public void onCallback(Exception error) {
                        }
                    });

        } else {
            addFragment();
        }
    }

    @Override
    public String getLan(){
    	return getLanguage();
    }

    private void addFragment() {
        Intent intent = this.getIntent();
        if (intent != null) {
            moduleid = intent.getStringExtra("moduleid");
            // Each extra that ActivityUtil.isNull flags is stored as an empty string instead.
            if (ActivityUtil.isNull(moduleid)) moduleid = "";
            scopeid = intent.getStringExtra("scopeid");
            if (ActivityUtil.isNull(scopeid)) scopeid = "";
            title = intent.getStringExtra("title");
            if (ActivityUtil.isNull(title)) title = "";
            url = intent.getStringExtra("url");
            if (ActivityUtil.isNull(url)) url = "";


            BaseFragment fragment = getFragment();
            if (fragment != null) {

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                setBundleParams();
                fragment.setArguments(bundle);
                ft.add(R.id.fragment_layout, fragment);
                // commitAllowingStateLoss does not throw when state has already been saved, which
                // the delayed path can reach if the activity is paused during the wait.
                ft.commitAllowingStateLoss();
            }
        }

        // The top bar is hidden whether or not a fragment was added.
        findViewById(R.id.base_fragment_top).setVisibility(View.GONE);
    }

    public abstract BaseFragment getFragment();
    
    /**
     * Public and non-final, so a subclass can override it to add keys; it runs after the four
     * fields are set.
     */
    public void setBundleParams() {
    	bundle.putString("moduleid", moduleid);
    	bundle.putString("scopeid", scopeid);
    	bundle.putString("title", title);
    	bundle.putString("url", url);
    }

    @Override
    public void finish() {
        try {
            // Hiding is skipped when there is no focused view or window token, and any exception
            // is only logged so finishing still goes ahead.
            if (imm != null) {
                if (imm.isActive()) {
                    if (getCurrentFocus() != null
                            && getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
        // Called right after super.finish so the slide-right animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

}

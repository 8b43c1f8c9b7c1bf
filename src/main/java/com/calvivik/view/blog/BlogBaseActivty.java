/*
 * Base for the blog screens: sets the soft-input mode, adds a slide-out animation on finish, and
 * turns failed responses into either a forced re-login or a toast. Subclasses pass a source code
 * into showException, which hands it back through doAfterReceiveErrorData so each screen can undo
 * its own state. Toasts are posted with runOnUiThread, so showException can be called from worker
 * threads.
 */
package com.calvivik.view.blog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.ExceptionWorkAndToast;

import org.json.JSONObject;

/**
 * Blog模块自定义Activity的基类
 */
public abstract class BlogBaseActivty extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//避免软键盘与布局叠加
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that the transition is used for this exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    protected void showUnKnowException(final Exception e){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ExceptionWorkAndToast.ExceptionToast(BlogBaseActivty.this, e);
            }
        });
    }

    /**
     * Called with the caller's source code on every error path except the re-login one.
     */
    protected abstract void doAfterReceiveErrorData(int exceptionfrom);
    protected void showException(JSONObject jsonObject,final Exception e){
        // -1 marks a call that has no source code.
        showException(jsonObject,-1,e);
    }

    protected void showException(JSONObject jsonObject,int exceptionfrom,final Exception e){
        final String temp;
        if (jsonObject != null) {
            try {
                String errorStr = jsonObject.getString("errorno");
                temp = jsonObject.getString("error");
                // Either the 005 error number or the server's invalid-user message containing
                // (005) triggers the logout path.
                if (errorStr.equals("005") || temp.contains("错误: 当前用户信息无效，请重新登录(005)")) {
                    EMobileHttpClient.sendLogOut();
                    // Clears both login flags and the stored password and commits them before
                    // LoginActivity is opened.
                    SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
                    edit.putBoolean("autoLogin", false);
                    edit.putBoolean("hasLogined", false);
                    EMobileApplication.mApplication1.setPassWord("");
                    edit.commit();
                    // 清空缓冲
                    AppClose.getInstance().CloseOther();
                    startActivity(new Intent(BlogBaseActivty.this , LoginActivity.class));


                } else {
                    doAfterReceiveErrorData(exceptionfrom);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BlogBaseActivty.this,temp + "",Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } catch (Exception e1) {
                // Reached when errorno or error is missing, since getString throws; the toast then
                // shows this parsing exception instead of the one passed in.
                doAfterReceiveErrorData(exceptionfrom);
                showUnKnowException(e1);
            }
        }else{
            doAfterReceiveErrorData(exceptionfrom);
            showUnKnowException(e);
        }
    }
}

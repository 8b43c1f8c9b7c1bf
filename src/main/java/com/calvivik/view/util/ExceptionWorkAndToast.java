/*
 * Turns an exception from a network call into a toast on the given activity and, for some server
 * error codes, ends the login session. Connection failures and timeouts map to fixed string
 * resources, and a NoDataException shows its own message. A ServerMessageException is split into
 * display text and a code. The code decides whether to toast, log out through BaseActivity, or
 * clear the stored login flags and go to LoginActivity. The second method serves background login
 * calls and treats every code except 101 as a reason to log out.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.exception.NoDataException;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.exception.TimeOutException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 对于Exception的统一处理
 *
 */

public class ExceptionWorkAndToast {

    /**
     * 对于Exception的统一处理
     */
    public static void ExceptionToast(Activity mAty, Exception e) {
        // HttpHostConnectException is itself a SocketException subclass. Any of these three gives
        // the no-network text.
        if (e instanceof UnknownHostException || e instanceof HttpHostConnectException
                || e instanceof SocketException) {
            ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.no_wifi_or_server_error));
        } else if (e instanceof TimeOutException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.connection_timeout));
        } else if (e instanceof NoDataException) {
            ActivityUtil.DisplayToast(mAty, e.getMessage());
        } else if (e instanceof ServerMessageException) {
            String msg;
            String code = "";
            // The message has the form text@code. For example, "Error(x:Session expired)@005"
            // splits into the text "Error(x:Session expired)" and the code "005". Without an @ the
            // code stays empty.
            String[] strArray = e.getMessage().trim().split("@");
            // split can return an empty array when the message is only @ signs, which is why the
            // whole trimmed message is the fallback.
            if (strArray.length >= 1)
                msg = strArray[0];
            else
                msg = e.getMessage().trim();
            if (strArray.length >= 2)
                code = strArray[1];


            int beginIndex = msg.indexOf(":");
            int endIndex = msg.indexOf(")");

            // When the text has a colon before a closing parenthesis, only the part after the
            // colon up to and including the parenthesis is shown. In the example, ':' is at 7 and
            // ')' is at 23, so substring(8, 24) gives "Session expired)".
            if (beginIndex > 0 && endIndex > 0 && endIndex > beginIndex) {
                msg = msg.substring(beginIndex + 1, endIndex + 1);

            }
            // Code 005 toasts and then logs out through BaseActivity, unless the screen is the
            // login screen itself. It then returns, so none of the later code handling runs.
            if ("005".equals(code)) {
                ActivityUtil.DisplayToast(mAty, msg);
                if (mAty instanceof BaseActivity && !(mAty instanceof LoginActivity)) {
                    // isDestroyed exists only from API 17, so older devices rely on isFinishing
                    // alone. Logout is skipped for a screen that is already going away.
                    if (!mAty.isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mAty.isDestroyed())) {
                        ((BaseActivity) mAty).loginOut();
                    }
                }
                return;
            }
            // Codes 100 and 112 are silent. Every other code, including an empty one, is toasted
            // here before the checks below.
            if (!"100".equals(code) && !"112".equals(code))
                ActivityUtil.DisplayToast(mAty, msg);
            // Code 132 and the codes in the next branch end the session the same way. The stored
            // flags are cleared with a synchronous commit before LoginActivity starts, and the
            // current screen is finished, unless it already is the login screen.
            if ("132".equals(code)) {
                ActivityUtil.DisplayToast(mAty, msg);
                if (!(mAty instanceof LoginActivity)) {
                    Intent intent = new Intent(mAty, LoginActivity.class);
                    SharedPreferences.Editor e1 = EMobileApplication.mPref.edit();
                    e1.putBoolean("hasLogined", false);
                    e1.putBoolean("isLoginOut", true);
                    e1.commit();
                    mAty.startActivity(intent);
                    mAty.finish();
                }

            } else if ("102".equals(code) || "103".equals(code) || "104".equals(code) || "110".equals(code)
                    || "111".equals(code) || "119".equals(code) || "120".equals(code)
                    || "003".equals(code) || "004".equals(code) || "007".equals(code) || "008".equals(code)) {
                ActivityUtil.DisplayToast(mAty, msg);
                if (!(mAty instanceof LoginActivity)) {
                    Intent intent = new Intent(mAty, LoginActivity.class);
                    SharedPreferences.Editor e1 = EMobileApplication.mPref.edit();
                    e1.putBoolean("hasLogined", false);
                    e1.putBoolean("isLoginOut", true);
                    e1.commit();
                    mAty.startActivity(intent);
                    mAty.finish();
                }
            }
        } else {
            // Any other exception shows the generic request-failed text. A failure while showing
            // it is only printed.
            try {
                ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.request_failed));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 对于后台登陆接口的Exception统一处理
     */
    public static void ExceptionToastForLoginInBack(Activity mAty, Exception e) {
        if (e instanceof UnknownHostException || e instanceof HttpHostConnectException
                || e instanceof SocketException) {
            ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.no_wifi_or_server_error));
        } else if (e instanceof TimeOutException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.connection_timeout));
        } else if (e instanceof NoDataException) {
            ActivityUtil.DisplayToast(mAty, e.getMessage());
        } else if (e instanceof ServerMessageException) {
            String msg;
            String code = "";
            String[] strArray = e.getMessage().trim().split("@");
            if (strArray.length >= 1)
                msg = strArray[0];
            else
                msg = e.getMessage().trim();
            if (strArray.length >= 2)
                code = strArray[1];
            int beginIndex = msg.indexOf(":");
            int endIndex = msg.indexOf(")");

            if (beginIndex > 0 && endIndex > 0 && endIndex > beginIndex) {
                msg = msg.substring(beginIndex + 1, endIndex + 1);

            }
            // Only code 101 is ignored. Any other code, or none, shows the text and writes the
            // logged-out flags, even on the login screen. It then logs out a live BaseActivity
            // that is not LoginActivity.
            if (!"101".equals(code)) {
                ActivityUtil.DisplayToast(mAty, msg);

                SharedPreferences.Editor e1 = EMobileApplication.mPref.edit();
                e1.putBoolean("hasLogined", false);
                e1.putBoolean("isLoginOut", true);
                e1.commit();
                if (mAty instanceof BaseActivity && !(mAty instanceof LoginActivity)) {
                    if (!mAty.isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mAty.isDestroyed())) {
                        ((BaseActivity) mAty).loginOut();
                    }
                }
            }
        } else {
            try {
                ActivityUtil.DisplayToast(mAty, EMobileApplication.mApplication.getString(R.string.request_failed));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}

/*
 * Adds an online face check to the liveness screen by replacing finishWith. Failures go straight
 * to the static listener; on success, the best image and the ID-card name and number are sent to
 * LiveHelper.verifyFace, and its answer is passed to the listener through runOnUiThread. This
 * override never calls setResult or finish, and it does not use the base class's once-only flag.
 */
package com.lorvalix.live;

import com.lorvalix.live.vo.VerifyResult;

/**
 * 活体检测 + 身份验证：活体检测通过后，用最佳照片和身份证姓名、号码调用 LiveHelper.verifyFace，
 * 结果交给 LiveHelper 传入的 mListener（不通过 onActivityResult 返回）。
 * 需要的参数：IDCardName、IDCardNo、appId、appToken（人脸比对服务的应用 id 与密钥）。
 */
public class LivenessAndCheckActivity extends LivenessActivity {

    /** 由 LiveHelper 设置，每次启动替换上一次的监听器 */
    public static LiveHelper.OnVerifyListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.lc_live_liveness_and_check_layout;
    }

    @Override
    protected void finishWith(final LiveResult result) {
        // Read once, so a later launch replacing mListener does not change where this attempt's
        // answer goes.
        final LiveHelper.OnVerifyListener listener = mListener;
        if (result.code != LiveResult.RESULT_CODE_OK) {
            if (listener != null) {
                listener.onVerifyFail(this, result.msg, result);
            }
            return;
        }
        String name = getIntent().getStringExtra("IDCardName");
        String number = getIntent().getStringExtra("IDCardNo");
        String appId = getIntent().getStringExtra("appId");
        String appToken = getIntent().getStringExtra("appToken");
        // With no best image, appId or appToken, no request is sent; name and number may be null
        // and are passed as they are.
        if (result.getBestImage() == null || appId == null || appToken == null) {
            if (listener != null) {
                listener.onVerifyFail(this, getString(R.string.lc_live_verify_error), result);
            }
            return;
        }
        LiveHelper.verifyFace(appId, appToken, result.getBestImage(), name, number, new LiveListener<VerifyResult>() {
            @Override
            public void onSuccess(final VerifyResult response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar the base class showed after the last step is hidden
                        // again in both outcomes.
                        mProgressBar.setVisibility(android.view.View.INVISIBLE);
                        if (listener == null) {
                            return;
                        }
                        // Only code 1 with result true counts as a match; any other code, or a
                        // false result, reports the server's msg as a failure.
                        if (response.getCode() == 1 && response.isResult()) {
                            listener.onVerifySucess(LivenessAndCheckActivity.this, result, response);
                        } else {
                            listener.onVerifyFail(LivenessAndCheckActivity.this, response.getMsg(), result);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(android.view.View.INVISIBLE);
                        if (listener != null) {
                            listener.onVerifyFail(LivenessAndCheckActivity.this,
                                    getString(R.string.lc_live_network_error), result);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Turns a recorded audio file into text with the iFlytek SpeechRecognizer and shows the result in
 * a text view. In init, a transcript already stored in preferences under the message id is shown
 * as is, and no recognition runs. Otherwise the recognizer is configured and started, then
 * AudioDecode decodes the file in the background. The completion listener writes each decoded
 * buffer into the recognizer and stops it. Results arrive in mRecognizerListener.onResult, which
 * joins them, shows them and stores them under the message id. A long press on the text offers a
 * copy popup, and back, cancel or a tap outside closes the screen.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.common.JsonParser;
import com.calvivik.view.util.AudioDecode;
import com.calvivik.view.util.StringUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class VoiceToTextActivity extends Activity implements View.OnClickListener {
    private Toast mToast;
    private TextView allreult;
    private SpeechRecognizer mSpeech;
    /**
     * Keyed by each result's "sn" value, so partial results can be joined back in order.
     * LinkedHashMap keeps insertion order, so the joined text follows arrival order. A repeated sn
     * replaces its text but keeps its first position.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String mEngineType = "cloud";
    private TextView tv_cancel;
    private LinearLayout ll_progress;
    private LinearLayout ll_convert_faild;
    private AudioDecode audioDecode;
    private String msg_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice2txt_layout);
        init();
    }

    /**
     * Wires the views and runs the whole flow: it returns early when a stored transcript exists,
     * and otherwise starts recognition and hands the file to the decoder.
     */
    private void init() {
        ll_convert_faild = (LinearLayout) findViewById(R.id.ll_convert_faild);
        allreult = (TextView) findViewById(R.id.allreult);
        allreult.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The popup reuses the conversation popup layout and hides every row except copy.
                View view = View.inflate(VoiceToTextActivity.this, R.layout.rong_conversation_popup, null);
                final PopupWindow popupWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A tap anywhere on the full-screen popup view dismisses it.
                view.setOnClickListener(new View.OnClickListener() {//点击屏幕popupwindow消失
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                });
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // The popup gets a background drawable, and outside touch is enabled along with
                // it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                view.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
                view.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                view.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
                view.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
                Button bt_copy = (Button) view.findViewById(R.id.bt_copy_msg);
                bt_copy.setText(getString(R.string.copy));
                bt_copy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(allreult.getText().toString());
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        RelativeLayout ll_voice2txt = (RelativeLayout) findViewById(R.id.ll_voice2txt);
        // Returning true consumes every touch on this area, and lifting a finger anywhere on it
        // finishes the activity.
        ll_voice2txt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The toast is created once and reused by showTip, so a new message replaces the current
        // text instead of stacking toasts.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mSpeech = SpeechRecognizer.createRecognizer(this, mInitListener);
        ll_progress.setVisibility(View.VISIBLE);
        allreult.setText(null);// 清空显示内容
        mIatResults.clear();
        // setParam runs first, and the setParameter calls below run after it. A key set in both
        // places, such as vad_bos, ends with the later value.
        setParam();
        Intent intent = getIntent();
        Uri wav_uri = intent.getParcelableExtra("voice_uri");
        msg_id = intent.getStringExtra("msg_id");
        // The stored transcript is read with the same msg_id key that onResult writes. A non-empty
        // value skips recognition, hides the progress and cancel views, and returns before the
        // recognizer is started.
        if (StringUtil.isNotEmpty(msg_id)) {
            String textResult = EMobileApplication.mPref.getString(msg_id, "");
            if (StringUtil.isNotEmpty(textResult)) {
                allreult.setText(textResult);
                ll_progress.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                return;
            }
        }
        String path = wav_uri.getPath();
        // With audio_source "-1" the input comes from the writeAudio calls in audioDecodeFun. The
        // decoded data is sent at the 8000 sample rate set here.
        mSpeech.setParameter("audio_source", "-1");
        mSpeech.setParameter("asr_nbest", "3");
        mSpeech.setParameter("asr_wbest", "3");
        mSpeech.setParameter("sample_rate", "8000");
        mSpeech.setParameter("vad_bos", "4000");
        // Builds a path of the form <external storage>/ID/download/test_temp.wav and passes it to
        // the recognizer as asr_source_path.
        String save_path = Environment.getExternalStorageDirectory().toString() + File.separator + "ID"
                + File.separator + "download";//保存在ID/download目录
        String asrPath = save_path + File.separator + "test_temp.wav";
        mSpeech.setParameter("asr_source_path", asrPath);
        // Decoding starts only when startListening returns 0, because writeAudio needs an active
        // session. Any other return code shows a failure toast and nothing is decoded.
        int ret = mSpeech.startListening(mRecognizerListener);
        if (ret != 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showTip("识别失败");
                }
            });
        } else {
            String wav_file = path.replace("file:///", "");
            audioDecodeFun(wav_file);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Stops the recognizer before finishing; onDestroy later cancels it as well.
            mSpeech.stopListening();
            ll_progress.setVisibility(View.GONE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                // If the JSON cannot be parsed, sn stays null and the text is stored under the
                // null key; HashMap allows that.
                sn = resultJson.optString("sn");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, text);
            StringBuilder resultBuilder = new StringBuilder();
            for (String key : mIatResults.keySet()) {
                resultBuilder.append(mIatResults.get(key));
            }
            allreult.setText(resultBuilder.toString());
            ll_convert_faild.setVisibility(View.GONE);
            ll_progress.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            String resultString = resultBuilder.toString();
            // Only non-empty text is stored, so an empty result never becomes a cached transcript
            // that init would show instead of retrying.
            if (StringUtil.isNotEmpty(resultString)) {
                EMobileApplication.mPref.edit().putString(msg_id, resultString).commit();
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("3333333", "error:" + error.getPlainDescription(true));
            ll_progress.setVisibility(View.GONE);
            ll_convert_faild.setVisibility(View.VISIBLE);
            // Shortens the message for the toast: dots become "。" and everything from the first
            // "(" is cut. For example "Timeout.(code 1)" becomes "Timeout。".
            String errorMessage = error.getPlainDescription(true).replace(".", "。");
            if (errorMessage.contains("(")) {
                errorMessage = errorMessage.substring(0, errorMessage.indexOf("("));
            }
            showTip(errorMessage);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * The listener is set before startAsync, so completion cannot be missed.
     */
    private void audioDecodeFun(String wav_file) {
        audioDecode = AudioDecode.newInstance();
        audioDecode.setFilePath(wav_file);
        audioDecode.prepare();
        audioDecode.setOnCompleteListener(new AudioDecode.OnCompleteListener() {
            @Override
            public void completed(ArrayList<byte[]> data) {
                // A null list means decoding failed, so the session is cancelled and no result
                // arrives. Otherwise stopListening marks the end of input, which lets the
                // recognizer return the final result.
                if (data != null) {
                    for (byte[] b : data) {
                        mSpeech.writeAudio(b, 0, b.length);
                    }
                    Log.d("-----------stop", "" + System.currentTimeMillis());
                    mSpeech.stopListening();
                } else {
                    mSpeech.cancel();
                    Log.d("44444444", "--->读取音频流失败");
                }
                // The decoder is released in both branches once its data has been handed over.
                audioDecode.release();
            }
        });
        audioDecode.startAsync();
    }

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("mytest", "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * Base recognition settings: Mandarin dictation on the cloud engine, wav input, UTF-8 text and
     * asr_ptt "1". init adds source-specific settings after this call.
     */
    private void setParam() {
        mSpeech.setParameter("domain", "iat");
        // 设置语言区域
        mSpeech.setParameter("language", "zh_cn");
        mSpeech.setParameter("accent", "mandarin");
        // 设置引擎类型
        mSpeech.setParameter("engine_type", mEngineType);
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeech.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mSpeech.setParameter("vad_eos", "1000");
        mSpeech.setParameter("asr_ptt", "1");
        mSpeech.setParameter("audio_format", "wav");
        mSpeech.setParameter("text_encoding", "utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSpeech.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}

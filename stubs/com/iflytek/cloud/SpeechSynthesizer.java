// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Text to speech is a renderer: this one plays no sound. It walks the text through the listener's
// callbacks (begin, progress, completed) on the main thread, as the SDK does when it has spoken it.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Time the stand-in takes per character at speed 50. */
    private static final long MILLIS_PER_CHAR = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private int session;
    private boolean speaking;

    private SpeechSynthesizer(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return ErrorCode.ERROR_TEXT_OVERFLOW;
        }
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        stopSpeaking();
        final int id = ++session;
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != session) {
                    return;
                }
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id != session) {
                    return;
                }
                speaking = false;
                listener.onSpeakProgress(100, 0, text.length());
                listener.onCompleted(null);
            }
        }, text.length() * MILLIS_PER_CHAR * 50 / Math.max(1, speed()));
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Stops speaking; the listener of the stopped text hears nothing more. */
    public void stopSpeaking() {
        session++;
        speaking = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private int speed() {
        try {
            return Integer.parseInt(params.get("speed"));
        } catch (Exception e) {
            return 50;
        }
    }
}

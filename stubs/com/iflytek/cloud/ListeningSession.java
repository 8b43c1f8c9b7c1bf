// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// The listening part shared by SpeechRecognizer and SpeechUnderstander. Recognition itself runs in
// iFlytek's cloud, which can't be reached: a session that got audio (writeAudio) ends with
// ERROR_NO_NETWORK; one that got none (the stand-in has no microphone) ends, when stopped or when
// vad_bos runs out, with MSP_ERROR_NO_DATA, as the SDK does when nothing was said. What the user
// says comes only from say(json): the cloud's answer for the next session (fed by a test or a run),
// delivered as its result when that session ends.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class ListeningSession {

    private static final int DEFAULT_VAD_BOS = 5000;
    private static final java.util.LinkedList<String> said = new java.util.LinkedList<String>();

    /** What the user says in the next session, as the cloud gives it back (the result's JSON text). */
    public static void say(String resultJson) {
        synchronized (said) {
            said.add(resultJson);
        }
    }

    private String heard;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean listening;
    private long audioBytes;
    private final Runnable frontEndTimeout = new Runnable() {
        @Override
        public void run() {
            if (listening && (audioBytes == 0 || heard != null)) {
                finish();
            }
        }
    };

    ListeningSession(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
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

    public String getParameter(String key) {
        return params.get(key);
    }

    protected int start() {
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listening = true;
        audioBytes = 0;
        synchronized (said) {
            heard = said.poll();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    onBegin();
                }
            }
        });
        handler.postDelayed(frontEndTimeout, intParam("vad_bos", DEFAULT_VAD_BOS));
        return ErrorCode.SUCCESS;
    }

    protected boolean isActive() {
        return listening;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        if (!listening || buffer == null || offset < 0 || length < 0 || offset + length > buffer.length) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        audioBytes += length;
        final int volume = volumeOf(buffer, offset, length);
        final byte[] chunk = new byte[length];
        System.arraycopy(buffer, offset, chunk, 0, length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    onVolume(volume, chunk);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    protected void stop() {
        if (listening) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    public void cancel() {
        listening = false;
        handler.removeCallbacks(frontEndTimeout);
    }

    private void finish() {
        if (!listening) {
            return;
        }
        listening = false;
        handler.removeCallbacks(frontEndTimeout);
        onEnd();
        if (heard != null) {
            String result = heard;
            heard = null;
            onResult(result);
            return;
        }
        onFailed(new SpeechError(audioBytes > 0 ? ErrorCode.ERROR_NO_NETWORK : ErrorCode.MSP_ERROR_NO_DATA));
    }

    /** Volume 0..30 of 16-bit little-endian PCM, as the SDK scales it. */
    private static int volumeOf(byte[] pcm, int offset, int length) {
        long sum = 0;
        int samples = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) s * s;
            samples++;
        }
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sum / (double) samples);
        return (int) Math.min(30, Math.round(rms * 30 / 32768.0 * 4));
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    abstract void onBegin();

    abstract void onVolume(int volume, byte[] data);

    abstract void onEnd();

    abstract void onFailed(SpeechError error);

    abstract void onResult(String json);
}

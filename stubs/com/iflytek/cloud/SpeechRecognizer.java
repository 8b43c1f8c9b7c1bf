// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Dictation: see ListeningSession for what a session does without the cloud.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer extends ListeningSession {

    private RecognizerListener listener;

    private SpeechRecognizer(InitListener initListener) {
        super(initListener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        // The context is ignored and a recognizer is always returned, unlike the SDK, which gives
        // null until SpeechUtility has been created.
        return new SpeechRecognizer(listener);
    }

    public int startListening(RecognizerListener listener) {
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        int ret = start();
        if (ret == ErrorCode.SUCCESS) {
            this.listener = listener;
        }
        return ret;
    }

    public boolean isListening() {
        return isActive();
    }

    public void stopListening() {
        stop();
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    @Override
    void onBegin() {
        listener.onBeginOfSpeech();
    }

    @Override
    void onVolume(int volume, byte[] data) {
        listener.onVolumeChanged(volume, data);
    }

    @Override
    void onEnd() {
        listener.onEndOfSpeech();
    }

    @Override
    void onFailed(SpeechError error) {
        listener.onError(error);
    }

    @Override
    void onResult(String json) {
        // The whole answer comes once, marked last, unlike the SDK's dictation, which arrives in
        // pieces.
        listener.onResult(new RecognizerResult(json), true);
    }
}

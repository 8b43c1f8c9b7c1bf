// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Speech understanding (dictation plus semantics): see ListeningSession.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUnderstander extends ListeningSession {

    private SpeechUnderstanderListener listener;

    private SpeechUnderstander(InitListener initListener) {
        super(initListener);
    }

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        // The context is ignored and an understander is always returned, unlike the SDK, which
        // gives null until SpeechUtility has been created.
        return new SpeechUnderstander(listener);
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        int ret = start();
        if (ret == ErrorCode.SUCCESS) {
            this.listener = listener;
        }
        return ret;
    }

    public boolean isUnderstanding() {
        return isActive();
    }

    public void stopUnderstanding() {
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
        // The queued answer is handed over whole in a single callback once the session finishes.
        listener.onResult(new UnderstanderResult(json));
    }
}

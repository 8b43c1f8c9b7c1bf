package com.calvivik.view.listener;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * SynthesizerListener that needs only the start and the end of the speech: onSpeakBegin is
 * passed on as onSpeakStart and onCompleted as onSpeakEnd, whether or not it ended in an error.
 * The progress, pause and resume callbacks are left empty; onEvent stays for the subclass.
 */
public abstract class MySynthesizerListener implements SynthesizerListener {

	public abstract void onSpeakStart();

	public abstract void onSpeakEnd();

	@Override
	public void onSpeakBegin() {
		onSpeakStart();
	}

	@Override
	public void onCompleted(SpeechError error) {
		onSpeakEnd();
	}

	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
	}

	@Override
	public void onSpeakPaused() {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {
	}
}

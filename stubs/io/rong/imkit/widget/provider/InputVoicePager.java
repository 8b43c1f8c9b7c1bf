// Stand-in for the IM cloud UI kit fork's io.rong.imkit.widget.provider.InputVoicePager (vendor SDK served by no
// registry): the hold-to-record panel shown in the input's voice area. Recording hands the file to the provider
// as a VoiceMessage.
package io.rong.imkit.widget.provider;

import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

import io.rong.message.VoiceMessage;

public class InputVoicePager {
    private final ViewGroup parent;
    private final InputProvider provider;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public InputVoicePager(ViewGroup parent, InputProvider provider) {
        this.parent = parent;
        this.provider = provider;
        final Button b = new Button(parent.getContext());
        b.setText("按住 说话");
        b.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    start();
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    stop(e.getAction() == MotionEvent.ACTION_UP);
                }
                return true;
            }
        });
        parent.removeAllViews();
        parent.addView(b);
    }

    private void start() {
        try {
            file = new File(parent.getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            recorder = null;
        }
    }

    private void stop(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Exception ignored) {
        }
        recorder.release();
        recorder = null;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (send && seconds >= 1 && file != null && file.exists()) {
            provider.publish(VoiceMessage.obtain(Uri.fromFile(file), seconds));
        }
    }
}

// Stand-in for the IM cloud UI kit voice player io.rong.imkit.utils.IVoiceHandler (vendor SDK served by no registry).
package io.rong.imkit.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public interface IVoiceHandler {
    void play(Context context, Uri uri, int mode);

    void stop();

    Uri getCurrentPlayUri();

    void setPlayListener(OnPlayListener listener);

    interface OnPlayListener {
        /** Playback started; fromEarphone/mode tell the route. */
        void onPlay(Context context, boolean fromEarphone, int mode);

        /** The proximity sensor was covered (stoped: playback was stopped to switch to the earpiece). */
        void onCover(boolean stoped);

        void onStop();

        void onFinish();
    }

    class VoiceHandler implements IVoiceHandler {
        private final Context context;
        private MediaPlayer player;
        private Uri current;
        private OnPlayListener listener;

        public VoiceHandler(Context context) {
            this.context = context;
        }

        public void setPlayListener(OnPlayListener listener) {
            this.listener = listener;
        }

        public Uri getCurrentPlayUri() {
            return current;
        }

        /** mode 0: loudspeaker, 2: earpiece. */
        public void play(Context ctx, final Uri uri, int mode) {
            release();
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(mode == 2 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                player.setDataSource(ctx == null ? context : ctx, uri);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        release();
                        if (listener != null) listener.onFinish();
                    }
                });
                player.prepare();
                player.start();
                current = uri;
                if (listener != null) listener.onPlay(ctx == null ? context : ctx, mode == 2, mode);
            } catch (Exception e) {
                release();
                if (listener != null) listener.onStop();
            }
        }

        /** Stops playback; the listener hears onStop only when something was playing. */
        public void stop() {
            if (player != null) {
                try {
                    player.stop();
                } catch (Exception ignored) {
                }
                release();
                if (listener != null) listener.onStop();
            }
        }

        private void release() {
            if (player != null) {
                player.release();
            }
            player = null;
            current = null;
        }
    }
}

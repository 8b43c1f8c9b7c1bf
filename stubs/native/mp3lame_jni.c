/*
 * Replacement for the app's missing native encoder library "mp3lame" (System.loadLibrary("mp3lame")):
 * the JNI methods initEncoder / encodeFile / destroyEncoder that VoiceActivity, AudioRecordActivity,
 * WeChatActivity and util.MP3Encoder declare, encoding for real with LAME (Debian's libmp3lame).
 * encodeFile(source, target): source is raw 16-bit PCM as the app's recorders write it (DataOutputStream
 * .writeShort: big-endian), or a WAV file (RIFF header skipped, little-endian samples); target gets the MP3. Returns 0 on success, -1 on an error.
 * Built by build/mp3lame.sh into target/native/libmp3lame.so (linked against libmp3lame.so.0).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;
static int channels = 1;

static void init(int mode, int sampleRate, int bitrate, int numChannels, int quality) {
	if (lame != NULL) {
		lame_close(lame);
	}
	channels = numChannels == 2 ? 2 : 1;
	lame = lame_init();
	lame_set_in_samplerate(lame, sampleRate);
	lame_set_out_samplerate(lame, sampleRate);
	lame_set_num_channels(lame, channels);
	lame_set_brate(lame, bitrate);
	lame_set_quality(lame, quality);
	lame_set_mode(lame, channels == 1 ? MONO : (mode == 0 ? STEREO : JOINT_STEREO));
	lame_init_params(lame);
}

static int encode(JNIEnv *env, jstring source, jstring target) {
	if (lame == NULL || source == NULL || target == NULL) {
		return -1;
	}
	const char *src = (*env)->GetStringUTFChars(env, source, NULL);
	const char *dst = (*env)->GetStringUTFChars(env, target, NULL);
	FILE *in = fopen(src, "rb");
	FILE *out = in == NULL ? NULL : fopen(dst, "wb");
	int ret = -1;
	if (in != NULL && out != NULL) {
		char head[12];
		int bigEndian = 1;
		if (fread(head, 1, 12, in) == 12 && memcmp(head, "RIFF", 4) == 0 && memcmp(head + 8, "WAVE", 4) == 0) {
			fseek(in, 44, SEEK_SET);
			bigEndian = 0;
		} else {
			fseek(in, 0, SEEK_SET);
		}
		short pcm[8192];
		unsigned char mp3[8192 * 5 / 4 + 7200];
		size_t n;
		ret = 0;
		while ((n = fread(pcm, sizeof(short), 8192, in)) > 0) {
			if (bigEndian) {
				size_t i;
				for (i = 0; i < n; i++) {
					unsigned short u = (unsigned short) pcm[i];
					pcm[i] = (short) ((u >> 8) | (u << 8));
				}
			}
			int bytes = channels == 2
					? lame_encode_buffer_interleaved(lame, pcm, (int) n / 2, mp3, sizeof(mp3))
					: lame_encode_buffer(lame, pcm, pcm, (int) n, mp3, sizeof(mp3));
			if (bytes < 0) {
				ret = -1;
				break;
			}
			fwrite(mp3, 1, bytes, out);
		}
		int bytes = lame_encode_flush(lame, mp3, sizeof(mp3));
		if (bytes > 0) {
			fwrite(mp3, 1, bytes, out);
		}
	}
	if (in != NULL) fclose(in);
	if (out != NULL) fclose(out);
	(*env)->ReleaseStringUTFChars(env, source, src);
	(*env)->ReleaseStringUTFChars(env, target, dst);
	return ret;
}

static void destroy(void) {
	if (lame != NULL) {
		lame_close(lame);
		lame = NULL;
	}
}

/* VoiceActivity / WeChatActivity: (mode, sampleRate, bitrate, numChannels, quality) */
JNIEXPORT void JNICALL Java_com_calvivik_view_VoiceActivity_initEncoder(JNIEnv *e, jobject o, jint mode, jint rate, jint br, jint ch, jint q) { init(mode, rate, br, ch, q); }
JNIEXPORT jint JNICALL Java_com_calvivik_view_VoiceActivity_encodeFile(JNIEnv *e, jobject o, jstring s, jstring t) { return encode(e, s, t); }
JNIEXPORT void JNICALL Java_com_calvivik_view_VoiceActivity_destroyEncoder(JNIEnv *e, jobject o) { destroy(); }
JNIEXPORT void JNICALL Java_com_calvivik_view_WeChatActivity_initEncoder(JNIEnv *e, jobject o, jint mode, jint rate, jint br, jint ch, jint q) { init(mode, rate, br, ch, q); }
JNIEXPORT jint JNICALL Java_com_calvivik_view_WeChatActivity_encodeFile(JNIEnv *e, jobject o, jstring s, jstring t) { return encode(e, s, t); }
JNIEXPORT void JNICALL Java_com_calvivik_view_WeChatActivity_destroyEncoder(JNIEnv *e, jobject o) { destroy(); }
/* AudioRecordActivity: (mode, inSamplerate, outSamplerate, numChannels, quality); the bitrate is LAME's default */
JNIEXPORT void JNICALL Java_com_calvivik_view_AudioRecordActivity_initEncoder(JNIEnv *e, jobject o, jint mode, jint in, jint out, jint ch, jint q) { init(mode, in, 128, ch, q); if (lame != NULL && out != in) { lame_set_out_samplerate(lame, out); lame_init_params(lame); } }
JNIEXPORT jint JNICALL Java_com_calvivik_view_AudioRecordActivity_encodeFile(JNIEnv *e, jobject o, jstring s, jstring t) { return encode(e, s, t); }
JNIEXPORT void JNICALL Java_com_calvivik_view_AudioRecordActivity_destroyEncoder(JNIEnv *e, jobject o) { destroy(); }
/* util.MP3Encoder: (numChannels, sampleRate, bitRate, mode, quality) */
JNIEXPORT void JNICALL Java_com_calvivik_view_util_MP3Encoder_initEncoder(JNIEnv *e, jobject o, jint ch, jint rate, jint br, jint mode, jint q) { init(mode, rate, br, ch, q); }
JNIEXPORT jint JNICALL Java_com_calvivik_view_util_MP3Encoder_encodeFile(JNIEnv *e, jobject o, jstring s, jstring t) { return encode(e, s, t); }
JNIEXPORT void JNICALL Java_com_calvivik_view_util_MP3Encoder_destroyEncoder(JNIEnv *e, jobject o) { destroy(); }

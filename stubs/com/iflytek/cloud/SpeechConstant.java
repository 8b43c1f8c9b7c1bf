// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves.
// Parameter names, with the values the SDK uses for them.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String DOMAIN = "domain";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String TYPE_CLOUD = "cloud";

    private SpeechConstant() {
    }
}

/*
 * Wraps the native LAME MP3 encoder from the mp3lame library as a lazily created singleton.
 * Callers initialise it, encode a source file to a target path, then destroy it.
 */
package com.calvivik.view.util;

public class MP3Encoder {
	public static final int SAMPLE_RATE = 16000;
	public static final int NUM_CHANNELS = 1;
	public static final int BITRATE = 128;
	public static final int MODE = 1;
	public static final int QUALITY = 2;
	private static MP3Encoder mp3Encoder;

	static {
		System.loadLibrary("mp3lame");
	}

	public static MP3Encoder getInstance(){
		if(null == mp3Encoder){
			mp3Encoder = new MP3Encoder();
		}
		
		return mp3Encoder;
	}
	/**
	 * Uses the class defaults: mono, 16000 Hz, bitrate 128.
	 */
	public void initEncoder() {
		initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, QUALITY);
	}
	public native void initEncoder(int numChannels, int sampleRate, int bitRate, int mode, int quality);

	public native int encodeFile(String source, String target);

	public native void destroyEncoder();

}

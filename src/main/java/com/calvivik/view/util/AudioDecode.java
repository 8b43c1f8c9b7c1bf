/*
 * prepare() chooses the path. A RIFF/WAVE header sends startAsync to readWave; any other file gets
 * an extractor on its first audio track and a configured decoder for decode(). The prepared flag
 * gates decoding and is set only when that setup succeeds. release() sets the volatile released
 * flag that both loops check, so calling it from another thread stops the work and turns the
 * result into null.
 */
package com.calvivik.view.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Decodes an audio file (a voice message) into chunks of 16-bit PCM for the speech recognizer.
 * A RIFF/WAVE file is read directly; other formats (AMR, AAC...) go through MediaExtractor and
 * MediaCodec. Use: newInstance(), setFilePath(), prepare(), setOnCompleteListener(), startAsync();
 * the listener gets the chunks, or null when the file could not be decoded, on the decoding thread.
 */
public class AudioDecode {

	private static final String TAG = "AudioDecode";
	/**
	 * Each dequeue call waits up to 10 ms (10,000 microseconds) for a buffer before the loop polls
	 * again.
	 */
	private static final long TIMEOUT_US = 10000;
	/** Chunk size handed to the recognizer, as the SDK advises (1280 bytes = 40 ms at 16 kHz). */
	private static final int CHUNK_SIZE = 1280;

	public interface OnCompleteListener {
		void completed(ArrayList<byte[]> data);
	}

	private String filePath;
	private OnCompleteListener onCompleteListener;
	private MediaExtractor extractor;
	private MediaCodec codec;
	private boolean wave;
	private boolean prepared;
	/**
	 * Volatile because release may run on a different thread from the one startAsync creates.
	 */
	private volatile boolean released;

	private AudioDecode() {
	}

	public static AudioDecode newInstance() {
		return new AudioDecode();
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.onCompleteListener = listener;
	}

	/**
	 * Opens the file and its decoder. A file that can't be opened is reported as null by
	 * startAsync().
	 */
	public void prepare() {
		// Reset first so a second prepare on a missing file does not reuse an earlier success.
		prepared = false;
		if (filePath == null || !new File(filePath).isFile()) {
			return;
		}
		wave = isWave(filePath);
		if (wave) {
			prepared = true;
			return;
		}
		try {
			extractor = new MediaExtractor();
			extractor.setDataSource(filePath);
			// Only the first track whose MIME type starts with "audio/" is selected and decoded.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("audio/")) {
					extractor.selectTrack(i);
					codec = MediaCodec.createDecoderByType(mime);
					codec.configure(format, null, null, 0);
					prepared = true;
					return;
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "prepare " + filePath, e);
		}
		// Reached when no audio track exists or setup threw; frees whatever was opened and sets
		// released.
		release();
	}

	public void startAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when prepare did not succeed, so the listener sees that failure the
				// same way as a decode error.
				ArrayList<byte[]> data = null;
				if (prepared) {
					try {
						data = wave ? readWave() : decode();
					} catch (Exception e) {
						Log.w(TAG, "decode " + filePath, e);
						data = null;
					}
				}
				if (onCompleteListener != null) {
					// Runs on the decoding thread, not the main thread.
					onCompleteListener.completed(data);
				}
			}
		}, TAG).start();
	}

	public void release() {
		released = true;
		if (codec != null) {
			try {
				// stop may throw depending on the codec's state; the exception is dropped so
				// release still runs.
				codec.stop();
			} catch (Exception ignored) {
			}
			codec.release();
			codec = null;
		}
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
	}

	private ArrayList<byte[]> decode() {
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// The decoder is configured in prepare but started only here, on the decoding thread.
		codec.start();
		boolean inputDone = false;
		boolean outputDone = false;
		while (!outputDone && !released) {
			if (!inputDone) {
				int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
				if (inIndex >= 0) {
					ByteBuffer in = codec.getInputBuffer(inIndex);
					int size = extractor.readSampleData(in, 0);
					if (size < 0) {
						// A negative size means the extractor has no more samples; one empty
						// buffer flagged end of stream is queued, and input stops.
						codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputDone = true;
					} else {
						codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
						extractor.advance();
					}
				}
			}
			int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
			// Negative indexes (no output yet, or a format or buffer change) are skipped, and the
			// loop polls again.
			if (outIndex >= 0) {
				ByteBuffer out = codec.getOutputBuffer(outIndex);
				// A buffer with no data, such as a bare end-of-stream marker, adds no chunk but is
				// still returned to the codec below.
				if (info.size > 0 && out != null) {
					byte[] pcm = new byte[info.size];
					out.position(info.offset);
					out.get(pcm, 0, info.size);
					chunks.add(pcm);
				}
				codec.releaseOutputBuffer(outIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					outputDone = true;
				}
			}
		}
		// A release during decoding discards the partial output and yields null.
		return released ? null : chunks;
	}

	/** The PCM of the file's "data" chunk, cut into CHUNK_SIZE pieces. */
	private ArrayList<byte[]> readWave() throws IOException {
		ArrayList<byte[]> chunks = new ArrayList<byte[]>();
		InputStream in = new FileInputStream(filePath);
		try {
			// The 12-byte RIFF header was already checked by isWave, so here it is only read past.
			byte[] header = new byte[12];
			readFully(in, header);
			byte[] chunkHeader = new byte[8];
			long remaining = -1;
			while (readFully(in, chunkHeader)) {
				// The chunk size is little-endian unsigned 32-bit: bytes 00 7D 00 00 give 32000.
				long size = (chunkHeader[4] & 0xffL) | (chunkHeader[5] & 0xffL) << 8
						| (chunkHeader[6] & 0xffL) << 16 | (chunkHeader[7] & 0xffL) << 24;
				if (chunkHeader[0] == 'd' && chunkHeader[1] == 'a' && chunkHeader[2] == 't' && chunkHeader[3] == 'a') {
					remaining = size;
					break;
				}
				// Chunks before "data" are skipped together with their pad byte: an odd size of 17
				// skips 18 bytes.
				skipFully(in, size + (size & 1));
			}
			// With no "data" chunk before end of file the result is null, which the listener sees
			// as a failed decode.
			if (remaining < 0) {
				return null;
			}
			byte[] buffer = new byte[CHUNK_SIZE];
			while (remaining > 0 && !released) {
				// Each read stops at 1280 bytes and at the end of the data chunk: a data size of
				// 3000 gives chunks of 1280, 1280 and 440 when reads come back full.
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if (n < 0) {
					break;
				}
				byte[] chunk = new byte[n];
				System.arraycopy(buffer, 0, chunk, 0, n);
				chunks.add(chunk);
				remaining -= n;
			}
		} finally {
			in.close();
		}
		return released ? null : chunks;
	}

	private static boolean isWave(String path) {
		byte[] header = new byte[12];
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// Bytes 0–3 must spell RIFF and bytes 8–11 WAVE; the size field is ignored, and a file
			// under 12 bytes or an unreadable one counts as not WAVE.
			return readFully(in, header) && header[0] == 'R' && header[1] == 'I' && header[2] == 'F'
					&& header[3] == 'F' && header[8] == 'W' && header[9] == 'A' && header[10] == 'V'
					&& header[11] == 'E';
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Returns false at end of stream and leaves the buffer partly filled; returns true only when
	 * every byte was read.
	 */
	private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
		int off = 0;
		while (off < buffer.length) {
			int n = in.read(buffer, off, buffer.length - off);
			if (n < 0) {
				return false;
			}
			off += n;
		}
		return true;
	}

	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			// skip may return 0 before the end of the stream, so reading one byte tells a real end
			// apart from a stalled skip.
			if (skipped <= 0) {
				if (in.read() < 0) {
					return;
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
}

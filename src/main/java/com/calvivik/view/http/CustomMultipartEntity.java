/*
 * Provides a multipart request body that reports upload progress. writeTo wraps the target stream
 * in a new CountingOutputStream, so the count restarts from zero on every write of the entity.
 * After every write, that stream passes the running total of bytes to the ProgressListener.
 */
package com.calvivik.view.http;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传时报告已发送字节数的 multipart 请求体。
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		/**
		 * Receives the cumulative byte count, not the size of the last chunk. For example, writes
		 * of 4096 and then 100 bytes report 4096 and then 4196. It is called synchronously on the
		 * thread doing the upload.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overriding the array write sends each chunk to the wrapped stream in one call
			// instead of byte by byte, and counts the chunk once.
			out.write(b, off, len);
			this.transferred += len;
			if (listener != null) {
				this.listener.transferred(this.transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (listener != null) {
				this.listener.transferred(this.transferred);
			}
		}
	}
}

/*
 * Wraps the stream the HTTP client writes the multipart body into, so every chunk goes through
 * CountingOutputStream before it reaches the real stream. The listener gets a running total, not
 * the chunk size: chunks of 4096 and then 1000 bytes report 4096 and then 5096.
 */
package com.veltatix.obj;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart entity that reports, after each write, the running count of bytes written to its
 * listener.
 */
public class ProgressMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// The whole range goes to the wrapped stream in one call. Without this override,
			// FilterOutputStream would send each byte through write(int), which also counts.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}

/*
 * Downloads one byte range of a URL into a shared file as a single worker thread, while the owning
 * task polls its progress. The constructor fixes the range. run() sends the cookies held by the
 * shared HTTP client, asks for that range, and writes each chunk at the matching file offset.
 * isFinished and getDownloadSize are read by the poller while run() is still changing them.
 */
package com.calvivik.view.http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class FileDownloadThread extends Thread {
	private File file;
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	 
	private int startPosition;
	private int endPosition;
	private int curPosition;
	 
	private boolean finished = false;
	private int downloadSize = 0;

	public FileDownloadThread(URL url,File file, int startPosition, int endPosition) {
		this.url = url;
		this.file=file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		int length = -1;
		try {
			URLConnection con = url.openConnection();
			
            CookieStore mCookieStore = EMobileHttpClient.httpClient.getCookieStore();
            List<Cookie> cookies = mCookieStore.getCookies(); 
            
            StringBuilder cookieHeader = new StringBuilder();
            // The cookies are joined with "; " into one header value, because a second
            // setRequestProperty call with the same key would replace the first.
            for (Cookie cookie : cookies) {
            	Log.i("mbrandt", cookie.getName());
            	if (cookieHeader.length() > 0) {
            		cookieHeader.append("; ");
            	}
            	cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
            }
            if (cookieHeader.length() > 0) {
            	con.setRequestProperty("cookie", cookieHeader.toString());
            }
			con.setAllowUserInteraction(true);
			// Both ends of the range are inclusive, so "bytes=0-199" asks for 200 bytes.
			con.setRequestProperty("Range", "bytes=" + startPosition + "-"
					+ endPosition);

			// Each worker opens its own RandomAccessFile on the same file and seeks to its own
			// start, so workers write into separate regions without sharing a file pointer.
			RandomAccessFile threadFile = new RandomAccessFile(file, "rw");
			threadFile.seek(startPosition);
			
			BufferedInputStream bis=new BufferedInputStream(con.getInputStream());

			// The loop stops once curPosition passes endPosition or the stream reports end of data
			// (-1).
			while (curPosition <= endPosition) {
				length = bis.read(buffer, 0, BUFFER_SIZE);
				if (length == -1) {
					break;
				}
				threadFile.write(buffer, 0, length);
				curPosition = curPosition + length;
				
				// Only bytes up to endPosition are counted. Example: curPosition 0, endPosition
				// 199, a read of 1024 moves curPosition to 1024 and adds 1024 - 825 + 1 = 200.
				if (curPosition > endPosition) {
					downloadSize += length - (curPosition - endPosition) + 1;
				} else {
					downloadSize += length;
				}
			}
			// finished is set only on this normal exit; an IOException skips it and leaves the
			// flag false.
			finished = true;
			bis.close();
			threadFile.close();
		} catch (IOException e) {
			Log.d(this.getName() + " Error:", e.getMessage());
		}
	}
	
	public boolean isFinished() {
		return finished;
	}

	public int getDownloadSize() {
		return downloadSize;
	}
	
}

package com.calvivik.view.http;

import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Downloads one URL with threadNum worker threads, each fetching its own byte range into the same
 * file, then polls them once a second until all report finished.
 */
public class DownloadTask extends Thread {
	String urlStr;
	private int threadNum = 5;
	String threadNo;
	private int downloadedSize = 0;
	private int fileSize = 0;
	String fileName;
	private int blockSize;
	private int downloadSizeMore;
	public DownloadTask(String urlStr,int threadNum,String fileName){
		this.urlStr=urlStr;
		this.threadNum=threadNum;
		this.fileName=fileName;
	}
	
	@Override
	public void run() {
		FileDownloadThread threads[] = new FileDownloadThread[threadNum];
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
            CookieStore mCookieStore = EMobileHttpClient.httpClient.getCookieStore();
            List<Cookie> cookies = mCookieStore.getCookies(); 
            StringBuilder cookieHeader = new StringBuilder();
            for (Cookie cookie : cookies) {
            	Log.i("mbrandt", cookie.getName());
            	// setRequestProperty replaces any earlier value, so the cookies are joined into
            	// one "cookie" header that is set after the loop.
            	if (cookieHeader.length() > 0) cookieHeader.append("; ");
            	cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue());
            }
            if (cookieHeader.length() > 0) conn.setRequestProperty("cookie", cookieHeader.toString());
            conn.setDoInput(true);
            conn.setRequestProperty("Accept-Encoding", "identity") ;
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Charsert", "utf-8"); 
			// getContentLength opens the connection and returns -1 when the server sends no
			// length.
			fileSize = conn.getContentLength();
			Log.i("mbrandt", "download urlStr---->"+urlStr+"fileSize::"+fileSize+"ResponseCode::"+conn.getResponseCode());
			// With no length the body cannot be split: one worker asks for all of it (a range
			// past the end is cut at the body's end).
			if (fileSize < 0) {
				threadNum = 1;
				threads = new FileDownloadThread[threadNum];
				fileSize = Integer.MAX_VALUE;
			}
			// Example: fileSize 1003, threadNum 5 gives blockSize 200 and downloadSizeMore 3; the
			// ranges are 0-199 through 800-1002, the last range taking the remainder.
			blockSize = fileSize / threadNum;
			downloadSizeMore=fileSize%threadNum;
			File file = new File(fileName);

			for (int i = 0; i < threadNum; i++) {
				FileDownloadThread fdt = new FileDownloadThread(url, file,
						blockSize * i, (i == threadNum - 1 ? fileSize - 1 : (blockSize * (i + 1) - 1)));
				fdt.setName("Thread" + i);
				fdt.start();
				threads[i] = fdt;
			}

			// poll the worker threads once a second until all of them are done
			boolean finished = false;
			while (!finished) {
				// The total is rebuilt from the workers each round, starting from zero,
				// rather than accumulated.
				downloadedSize = 0;
				finished = true;

				for (int i = 0; i < threads.length; i++) {
					downloadedSize += threads[i].getDownloadSize();
					// A worker sets finished only after its read loop ends normally; one that
					// stops on an IOException is treated as done once its thread has ended.
					if (!threads[i].isFinished() && threads[i].isAlive()) {
						finished = false;
					}
				}
				
				sleep(1000);
			}

		}catch(Exception e){
			Log.i("mbrandt", "download failed", e);
		}
	}

	
	
}

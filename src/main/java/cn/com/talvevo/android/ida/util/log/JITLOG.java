/*
 * Appends one line per call to a log file on external storage, but only while the public flag
 * isLog is true. Each line holds a timestamp, the calling class, method and line number, and then
 * the caller's MessageFormat text. LOG is synchronized so concurrent callers cannot interleave
 * their writes.
 */
package cn.com.talvevo.android.ida.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JITLOG {
	private static final String FilePath = "/sdcard/sessiondll";
	private static final String FileName = "/sdcard/sessiondll/idacrypt.log";
	public static boolean isLog = false;

	public static synchronized void LOG(String format, Object... args) {
		if (!isLog) {
			return;
		}
		StackTraceElement[] steList = new Throwable().getStackTrace();
		// Frame 0 is LOG itself, so frame 1 is the caller whose location is recorded.
		int lineNo = steList[1].getLineNumber();
		String clsName = steList[1].getClassName();
		String methodName = steList[1].getMethodName();
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String timeStamp = sdf.format(dt);

		if (args != null) {
			for (int i = 0; i < args.length; ++i) {
				// Null arguments are replaced in the caller's own array with the text null before
				// formatting.
				if (args[i] == null)
					args[i] = "null";
			}
		}
		format = MessageFormat.format(format, args);

		String temp = MessageFormat.format("{0}  {1}--{2} ({3}):{4}\n",
				timeStamp, // {0}
				clsName, // {1}
				methodName, // {2}
				lineNo, // {3}
				format);// {4}
		FileOutputStream fos = null;
		try {
			File file = new File(FilePath);
			// Only this one directory level is created, and any failure while writing is caught
			// and dropped, so LOG never throws to its caller.
			if (!file.exists() && !file.isDirectory()) {
				file.mkdir();
			}
			// The true flag opens the file in append mode, so earlier entries are kept.
			fos = new FileOutputStream(FileName, true);
			fos.write(temp.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
				}
			}
		}
	}
}

package com.megvii.livenesslib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends the failures of a detection session to megvii/liveness.log on the external storage,
 * one "session,reason" line each, for checking failures by hand.
 */
public class IFile {

	public boolean saveLog(String session, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "megvii");
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "liveness.log"), true);
			writer.write(session + "," + name + "\n");
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}

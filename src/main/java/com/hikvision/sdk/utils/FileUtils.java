package com.hikvision.sdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * External storage checks and the picture directory.
 */
public class FileUtils {

	public static boolean isSDCardUsable() {
		// Only the mounted, writable state counts; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes of the external storage directory. */
	public static long getSDCardRemainSize() {
		// Usable space counts only bytes this app may write, which can be less than the free
		// space.
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** External storage directory + "/HkPlayer/Picture", created when missing. */
	public static File getPictureDirPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "HkPlayer/Picture");
		if (!dir.exists()) {
			// Creates HkPlayer and Picture together when both are missing.
			dir.mkdirs();
		}
		return dir;
	}
}

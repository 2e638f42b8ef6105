/*
 * Appends UTF-8 lines to a file in external storage on the caller's thread. If the open fails, the
 * stream stays null and log does nothing. Write errors are printed and ignored. log returns this
 * so calls chain, and close releases the file.
 */
package com.netease.ntespm.socket;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Log2Disk {
	FileOutputStream outputStream;
	public Log2Disk(String filename) {
		try {
			outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
					filename), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Log2Disk log(String str) {
		if (outputStream != null && ! TextUtils.isEmpty(str)) {
			try {
				outputStream.write(str.getBytes("UTF-8"));
				outputStream.write('\n');
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return this;
	}


	public void close() {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

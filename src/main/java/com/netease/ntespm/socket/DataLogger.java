/*
 * Appends size-tagged entries to a file on external storage without blocking the caller. log wraps
 * each entry in an Arg and posts it to a handler on a dedicated HandlerThread. handleMessage runs
 * only on that thread, so outputStream, total and startTime are touched by one thread. A failed
 * open or write nulls the stream, and the next message tries to open the file again.
 */
package com.netease.ntespm.socket;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataLogger implements Handler.Callback {
	private final String	loggerType;
	private final String	filename;
	private final File		file;
	private final Handler handler;
	private FileOutputStream outputStream;
	private long total;
	static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private long startTime;

	public DataLogger(String loggerType, String filename) {
		this.loggerType = loggerType;
		this.filename = filename;
		this.file = new File(Environment.getExternalStorageDirectory(),
				filename);

		HandlerThread thread = new HandlerThread("logger " + loggerType);
		thread.start();
		handler = new Handler(thread.getLooper(), this);
	}

	public void log(int size, String type, String content) {
		Message msg = handler.obtainMessage();
		msg.obj = new Arg(size, type, content);
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The file is reopened when it was deleted or the stream was dropped. Each reopen writes a
		// new begin marker and resets startTime, but total keeps counting.
		if (!file.exists() || outputStream == null) {
			try {
				outputStream = new FileOutputStream(file, true);
				log("======begin======");
				startTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				outputStream = null;
			}
		}
		
		Arg arg = (Arg) msg.obj;
		int size = arg.size;
		String type = arg.type;
		String content = arg.content;
		log(loggerType + " " + size + " bytes, type: " + type);
		if (content != null) {
			log(content);
		}
		
		// total adds every entry's size, so entries of 100 and 50 bytes print totals of 100 and
		// then 150.
		total += size;
		log("start from " + TIME_FORMAT.format(new Date(startTime)) + " to " + TIME_FORMAT.format(new Date(System.currentTimeMillis())) + " total " + total + " bytes");
		
		return true;
	}
	
	private void log(String str) {
		if (outputStream != null && ! TextUtils.isEmpty(str)) {
			try {
				outputStream.write(str.getBytes("UTF-8"));
				outputStream.write('\n');
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				outputStream = null;
			}
		}
	}

	private static class Arg {
		int size;
		String type;
		String content;

		Arg(int size, String type, String content) {
			this.size = size;
			this.type = type;
			this.content = content;
		}
	}
}

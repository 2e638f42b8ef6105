/*
 * Does all cache bookkeeping on one looper thread: serialized batches live in a memory map keyed
 * by a nanoTime id, and the same id names the batch's file in the private dc directory. Sending a
 * batch or file puts its id in the map first, so an id found there counts as in flight. Upload
 * tasks later post back either clear, which deletes the batch from memory and disk, or cache,
 * which writes it to disk and drops it from memory.
 */
package com.netease.caipiao.dcsdk.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.utils.DataDiagnoseUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportHandler extends Handler {
	public static final int CLEAR_CACHE_BY_ID = 0;
	public static final int CACHE_ROM_BY_ID = 1;
	public static final int REPORT_EVENTS = 2;
	public static final int REPORT_ROM_CACHE = 3;
	public static final int DUMP_RAM_CACHE = 4;
	private final File cacheDir;
	private final String cacheDirPath;
	private LongSparseArray<byte[]> ramCache = new LongSparseArray<byte[]>();
	private ReportUploader uploader;

	public ReportHandler(Looper looper, Context context, EventReporter reporter) {
		super(looper);
		uploader = new ReportUploader(reporter);
		cacheDir = context.getDir("dc", Context.MODE_PRIVATE);
		cacheDirPath = cacheDir.getAbsolutePath() + File.separator;
	}

	private void deleteOldestFile() {
		// Runs only when the directory holds more than 300 files, and removes one file per call:
		// the one whose name sorts first as a string.
		if(null != cacheDir && null != cacheDir.listFiles() && cacheDir.listFiles().length > 300) {
			File[] files = cacheDir.listFiles();
			File oldest = null;
			for(int i = 0;i < files.length; i++) {
				if(null == oldest || oldest.getName().compareTo(files[i].getName()) > 0)
					oldest = files[i];
			}
			if(null != oldest) {
				DataDiagnoseUtils.sdCacheDeleted(oldest.length());
				oldest.delete();
			}
		}
	}

	private void dumpToRom(long key, byte[] data, boolean clearCache) {
		if (null != data && data.length > 0) {
			Logger.debug("report", "handler: DUMP_RAM_CACHE (%d)", key);
			// An existing file for this id is left untouched; with clearCache the memory copy is
			// still dropped, since the data is already on disk.
			if (!new File(cacheDirPath + key).exists()) {
				deleteOldestFile();
				try {
					FileOutputStream fos = new FileOutputStream(cacheDirPath + key);
					fos.write(data);
					fos.close();
					// The memory copy is dropped only after a complete write; on IOException it
					// stays in memory.
					if (clearCache) {
						ramCache.remove(key);
					}
				} catch (IOException e) {
					DataDiagnoseUtils.ramCacheDumpFailed(data.length);
				}
			}else{
				if (clearCache) {
					ramCache.remove(key);
				}
			}
		}
	}

	private byte[] readFile(File file) {
		byte[] data = null;
		if (null != file) {
			int length = (int) file.length();
			if (length <= 0) {
				return null;
			}
			data = new byte[length];
			try {
				BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
				bi.read(data, 0, length);
				bi.close();
			} catch (IOException e) {
				data = null;
				DataDiagnoseUtils.readSdCacheFailed(length);
			}
		}
		return data;
	}

	/**
	 * Concatenates each event's bytes with no separator or length prefix, so events of 3 and 5
	 * bytes give an 8-byte array; events returning null are skipped, and null comes back when
	 * nothing is left.
	 */
	private byte[] serializeEvents(List<Event> events) {
		byte[] data = null;
		if (null != events && events.size() > 0) {
			List<byte[]> dataList = new ArrayList<byte[]>(events.size());
			int length = 0;
			for (Event e : events) {
				byte[] eventData = e.toByteArray();
				if (null != eventData) {
					dataList.add(eventData);
					length +=eventData.length;
				}
			}
			if (length > 0) {
				data = new byte[length];
				int offset = 0;
				for (byte[] d : dataList) {
					if (null != d) {
						System.arraycopy(d, 0, data, offset, d.length);
						offset += d.length;
					}
				}
			}
		}
		return data;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case CLEAR_CACHE_BY_ID: {
				Long id = (Long) msg.obj;
				Logger.debug("report", "handler: CLEAR_CACHE_BY_ID(%d)", id);
				ramCache.remove(id);
				new File(cacheDirPath + id).delete();
				break;
			}
			// If the id is no longer in memory, the data is null and nothing is written.
			case CACHE_ROM_BY_ID: {
				Long id = (Long) msg.obj;
				Logger.debug("report", "handler: CACHE_ROM_BY_ID(%d)", id);
				byte[] data = ramCache.get(id);
				dumpToRom(id, data, true);
				break;
			}
			// Picks the first file, in listFiles order, whose id is not in memory and so not
			// already being sent, reads it, marks it in flight by storing it in memory, and hands
			// it to the uploader; each message sends one file at most.
			case REPORT_ROM_CACHE: {
				if (null != cacheDir) {
					long id;
					byte[] data;
					File[] files = cacheDir.listFiles();
					if (null != files && files.length > 0) {
						File min = null;
						for (int i = 0; i < files.length; i++) {
							File tmp = files[i];
							id = Long.valueOf(tmp.getName());
							if (null == ramCache.get(id, null)) {
								min = tmp;
								break;
							}
						}
						if (null != min) {
							id = Long.valueOf(min.getName());
							Logger.debug("report", "handler: REPORT_ROM_CACHE(%d)", id);
							data = readFile(min);
							ramCache.put(id, data);
							uploader.uploadFileCache(id, data);
						}
					}
				}
				break;
			}
			case REPORT_EVENTS: {
				List<Event> events = (List<Event>) msg.obj;
				if (null != events && events.size() > 0) {
					// The nanoTime value becomes the batch id and is later reused as its file
					// name.
					long id = System.nanoTime();
					Logger.debug("report", "handler: REPORT_EVENTS(%d:%d events)", id, events.size());
					byte[] data = serializeEvents(events);
					ramCache.put(id, data);
					uploader.uploadRamCache(id, data);
				}
				break;
			}
			// Writes the new events as a fresh file, then every in-memory batch that has no file
			// yet; the entries stay in memory, since clearCache is false.
			case DUMP_RAM_CACHE: {
				List<Event> events = (List<Event>) msg.obj;
				if(null != events && events.size() > 0) {
					byte[] data = serializeEvents(events);
					dumpToRom(System.nanoTime(), data, false);
				}
				int size = ramCache.size();
				if(size > 0) {
					long key;
					for (int i = 0; i < size; i++) {
						key = ramCache.keyAt(i);
						dumpToRom(key, ramCache.get(key), false);
					}
				}
				break;
			}
		}
	}
}

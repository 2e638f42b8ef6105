/*
 * Background job that uploads one freshly serialized batch; success discards it, and failure asks
 * the handler thread to write it to a file named by its id and drop it from memory.
 */
package com.netease.caipiao.dcsdk.report;

import com.netease.caipiao.dcsdk.log.Logger;

import java.net.HttpURLConnection;

class RamUploadTask implements Runnable {

	final ReportUploader uploader;
	final byte[] data;
	final long eventId;

	RamUploadTask(ReportUploader uploader, byte[] data, long eventId) {
		this.uploader = uploader;
		this.data = data;
		this.eventId = eventId;
	}

	public void run() {
		if (HttpURLConnection.HTTP_OK == uploader.post2(data)) {
			Logger.debug("report", "request: success(%d)", eventId);
			uploader.reporter.clearCache(eventId);
		} else {
			Logger.debug("report", "request: failed(%d)", eventId);
			uploader.reporter.cacheRomById(eventId);
		}
	}
}

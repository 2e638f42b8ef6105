/*
 * Background job that uploads one cached file's bytes and posts the outcome back to the handler
 * thread by batch id.
 */
package com.netease.caipiao.dcsdk.report;

import com.netease.caipiao.dcsdk.log.Logger;

import java.net.HttpURLConnection;

class FileUploadTask implements Runnable {

	final ReportUploader uploader;
	final byte[] data;
	final long eventId;

	FileUploadTask(ReportUploader uploader, byte[] data, long eventId) {
		this.uploader = uploader;
		this.data = data;
		this.eventId = eventId;
	}

	public void run() {
		if (HttpURLConnection.HTTP_OK == uploader.post2(data)) {
			Logger.debug("report", "request: file success(%d)", eventId);
			// On success the file is deleted and the next cached file is requested, so stored
			// files go out one after another.
			uploader.reporter.clearCache(eventId);
			uploader.reporter.reportRomCache();
		} else {
			Logger.debug("report", "request: file failed(%d)", eventId);
			uploader.reporter.cacheRomById(eventId);
		}
	}
}

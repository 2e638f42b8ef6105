/*
 * Sends serialized batches by HTTP POST with the SDK's OkHttp client and runs each upload as a
 * task on a thread pool, so network calls stay off the handler thread. The tasks call post2 and
 * then report the outcome through the EventReporter kept here.
 */
package com.netease.caipiao.dcsdk.report;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.utils.TimeUtils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportUploader {
	public final static MediaType PROTOBUF_TYPE = MediaType.parse("application/x-google-protobuf");
	private OkHttpClient client;
	final EventReporter reporter;
	ExecutorService executor;

	public ReportUploader(EventReporter reporter) {
		this.client = Sprite.getInstance().getOkHttpClient();
		this.reporter = reporter;
		// The queue is unbounded, so a task waits when the core threads are busy
		// instead of being dropped.
		this.executor = new ThreadPoolExecutor(4, 20,
				60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.DiscardPolicy());
	}

	/**
	 * Returns the HTTP status code, or -1 for null or empty data or an IOException; the tasks
	 * treat anything other than 200 as failure.
	 */
	public int post2(byte[] data) {
		if (null != data && data.length != 0) {
			RequestBody requestBody = RequestBody.create(ReportUploader.PROTOBUF_TYPE, data);
			Request request = new Request.Builder().url(Sprite.getInstance().getEventReportUrl()).post(requestBody).build();
			Response response = null;
			int code;

			try {
				response = OkHttp3Instrumentation.newCall(client, request).execute();
				TimeUtils.checkClock(response);
				code = response.code();
			} catch (IOException ex) {
				ex.printStackTrace();
				byte failCode = -1;
				return failCode;
			} finally {
				// Closing the body in finally releases the connection on both the success and the
				// exception paths.
				if (response != null && response.body() != null) {
					response.body().close();
				}
			}

			return code;
		} else {
			return -1;
		}
	}

	/**
	 * The key travels with the task so that the result can be matched to the batch in the
	 * handler's memory cache.
	 */
	public void uploadRamCache(long key, byte[] data) {
		executor.submit(new RamUploadTask(this, data, key));
	}

	public void uploadFileCache(long key, byte[] data) {
		executor.submit(new FileUploadTask(this, data, key));
	}

	
}

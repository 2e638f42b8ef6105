/*
 * Sends text payloads as HTTP POST bodies to a fixed stats endpoint from one background
 * HandlerThread, so callers never wait on the network. The thread and handler are created once,
 * when the class loads. sendData only queues the work, and sendDataSync makes one request per
 * payload, discarding the response and any protocol or I/O errors.
 */
package com.netease.plugin.webcontainer.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.PrintStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerLog {
    /**
     * Shared by all callers; queued tasks run one at a time, in posting order, on the error_log
     * thread.
     */
    static Handler handler;
    static {
        HandlerThread thread = new HandlerThread("error_log");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static void sendData(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendDataSync(data);
            }
        });
    }

    /**
     * Runs only on the handler thread and builds a new client on each call, with 10-second connect
     * and read timeouts.
     */
    private static void sendDataSync(String data) {
        HttpPost htt = new HttpPost("http://stats.example/https_fail");
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            // The body is the UTF-8 bytes of data; no content type is set.
            htt.setEntity(new ByteArrayEntity(data.getBytes("UTF-8")));
            HttpResponse resp = HttpInstrumentation.execute(httpclient, htt);
            if (resp.getStatusLine().getStatusCode() == 200) {
                PrintStream out = System.out;
            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
    }

}

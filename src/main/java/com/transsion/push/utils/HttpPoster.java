/*
 * Sends a JSON body by HTTP POST and returns the raw response bytes, or null when the server
 * answers with a status of 400 or higher. The connection is opened through the instrumentation
 * wrapper, and copyStream reads the whole response body into memory.
 */
package com.transsion.push.utils;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPoster {

  public static byte[] post(String urlStr, byte[] data) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(urlStr));
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setConnectTimeout(30 * 1000);
    conn.setReadTimeout(30 * 1000);
    conn.setRequestProperty("Content-Type", "application/json");
    conn.setRequestProperty("User-Agent", "push");

    OutputStream output = conn.getOutputStream();
    output.write(data);
    output.flush();

    // getResponseCode completes the request, so the body must be written and flushed before this
    // call.
    PushLogUtils.LOG.debug((Object) ("response code:" + conn.getResponseCode()));

    if (conn.getResponseCode() < 400) {
      InputStream is = conn.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      copyStream(is, baos);
      return baos.toByteArray();
    }

    return null;

  }

  /**
   * Copies until read returns 0 or -1 and returns the byte count, which post ignores.
   */
  private static long copyStream(InputStream src, OutputStream out) throws IOException {

    int count;
    long received = 0L;

    byte[] buf = new byte[8024];
    while ((count = src.read(buf)) > 0) {
      out.write(buf, 0, count);
      received += count;
    }

    return received;
  }
}

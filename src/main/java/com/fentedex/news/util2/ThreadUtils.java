/*
 * Posts runnables to the main thread or to one background handler thread. The main handler is
 * created only by init, so the main-thread methods need init called first. The background thread
 * starts on first use, under a lock so concurrent callers create only one, and is never quit.
 * postToDaemonDelayed always waits 1.5 seconds.
 */
package com.fentedex.news.util2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class ThreadUtils {
  private static final Object lock = new Object();
  private static Handler daemonHandler;
  private static Handler mainHandler;

  public static boolean postToMain(Runnable runnable) {
    return mainHandler.post(runnable);
  }

  public static boolean postToMainDelayed(Runnable command, long delayMillis) {
    return mainHandler.postDelayed(command, delayMillis);
  }

  public static final void removeFromMain(Runnable runnable) {
    ensureDaemonHandler();
    mainHandler.removeCallbacks(runnable);
  }

  public static boolean postToDaemon(Runnable runnable) {
    ensureDaemonHandler();
    return daemonHandler.post(runnable);
  }

  public static boolean postToDaemonDelayed(Runnable runnable) {
    ensureDaemonHandler();
    return daemonHandler.postDelayed(runnable, 1500L);
  }

  public static void init() {
    mainHandler = new Handler(Looper.getMainLooper());
  }

  // Lazily starts the background handler thread.
  private static void ensureDaemonHandler() {
    synchronized(lock) {
      if (daemonHandler == null) {
        HandlerThread lp = new HandlerThread("daemon-handler-thread");
        lp.start();
        daemonHandler = new Handler(lp.getLooper());
      }

    }
  }
}

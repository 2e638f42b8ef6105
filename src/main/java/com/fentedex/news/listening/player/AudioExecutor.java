/*
 * Creates one shared holder for a thread pool on first request, using double-checked locking on a
 * volatile field so that concurrent first calls still produce a single instance.
 */
package com.fentedex.news.listening.player;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class   AudioExecutor {
    private static volatile AudioExecutor instance = null;

    private AudioExecutor(){};

    public static AudioExecutor getInstance() {
        if (instance == null) {
            synchronized (AudioExecutor.class) {
                if (instance == null) {
                    instance = new AudioExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * The pool keeps 5 core threads and can grow to 10, with a 30 s idle keep-alive. Because the
     * queue is unbounded, extra tasks wait in the queue and the pool does not grow past 5 threads.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}

/*
 * Three worker threads run image tasks. The copy-on-write list lets each task remove itself from
 * its own thread while another thread reads the list.
 */
package com.transsion.imageloader.dispatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image loader's threads, and its tagged tasks.
 */
public final class Dispatcher {
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final List<Runnable> tasks = new CopyOnWriteArrayList<>();
}

/*
 * Creates threads named "NR_<name>-1", "NR_<name>-2" and so on, with an AtomicInteger counter per
 * factory instance. Each thread joins the security manager's thread group when one is installed,
 * otherwise the creator's group. Every thread is forced to be non-daemon at priority 5
 * (Thread.NORM_PRIORITY), and stack size 0 leaves the default.
 */
package com.netease.mam.agent.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadGroup threadGroup;
    private final AtomicInteger counter;
    private final String namePrefix;

    public NamedThreadFactory(String name) {
        super();
        this.counter = new AtomicInteger(1);
        SecurityManager security = System.getSecurityManager();
        this.threadGroup = security != null ? security.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "NR_" + name + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(this.threadGroup, r, this.namePrefix + this.counter.getAndIncrement(), 0);
        if(thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if(thread.getPriority() != 5) {
            thread.setPriority(5);
        }

        return thread;
    }
}

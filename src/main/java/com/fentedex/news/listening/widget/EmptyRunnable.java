/*
 * A shared Runnable that does nothing; the private constructor keeps INSTANCE the only instance.
 */
package com.fentedex.news.listening.widget;

final
/**
 * Runnable that does nothing
 */
class EmptyRunnable implements Runnable {

    static final Runnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() {

    }

    private EmptyRunnable() {

    }
}

package com.netease.mam.agent.monitor.anr.file;

import android.os.FileObserver;

import com.netease.mam.agent.anr.AnrDetector;

/**
 * Watches the system's ANR trace folder; a trace written there is looked up off the watcher's
 * thread, since the lookup may poll for a long time.
 */
public class FileWatcher extends FileObserver {
    private static final String ANR_DIR = "/data/anr/";

    public FileWatcher() {
        // CLOSE_WRITE fires once a writer closes a file in the folder, not on every write.
        super(ANR_DIR, FileObserver.CLOSE_WRITE);
    }

    @Override
    public void onEvent(int event, String path) {
        // A null path carries no file name, so there is no trace to look up.
        if (path == null) {
            return;
        }
        // A new thread is started for each event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnrDetector.reportAnr();
            }
        }, "AnrReport").start();
    }
}

/*
 * Process-wide singleton, created lazily by the holder class on the first getInstance, that starts
 * and stops a file watcher and a polling watcher together. start and stop turn any Throwable into
 * false. The file watcher starts first, so a failure in the polling watcher leaves the file
 * watcher running.
 */
package com.netease.mam.agent.anr;

import com.netease.mam.agent.monitor.anr.file.FileWatcher;
import com.netease.mam.agent.monitor.anr.polling.PollingWatcher;

public class MonitorManager {

    private PollingWatcher memoryWatcher = new PollingWatcher();
    private FileWatcher fileWatcher = new FileWatcher();

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean start() {
        try {
            fileWatcher.startWatching();
            memoryWatcher.start();
            return true;
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


    public boolean stop() {
        try {
            fileWatcher.stopWatching();
            memoryWatcher.stop();
            return true;
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        }
    }


    private static class InstanceHolder {
        private final static MonitorManager INSTANCE = new MonitorManager();
    }
}

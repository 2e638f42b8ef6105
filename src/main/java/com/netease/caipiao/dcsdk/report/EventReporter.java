/*
 * Forwards report requests as messages to a ReportHandler on its own HandlerThread, so
 * serialization, disk work and cache bookkeeping run off the caller's thread, one message at a
 * time. Upload tasks call the package-private helpers to clear or persist a batch by its id.
 */
package com.netease.caipiao.dcsdk.report;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.receiver.ReportConfig;

import java.util.List;

/**
 * 本类为递送类，用户不需要直接访问。
 **/
public class EventReporter{

    private ReportHandler handler;
    private HandlerThread thread = new HandlerThread(EventReporter.class.getSimpleName());

    public EventReporter(Context context) {
        thread.start();
        handler = new ReportHandler(thread.getLooper(), context, this);
    }

    private void reportEvents(List<Event> events) {
        if(null !=  events && events.size() > 0) {
            Message m = handler.obtainMessage();
            m.what = ReportHandler.REPORT_EVENTS;
            m.obj = events;
            handler.sendMessage(m);
        }
    }

    /**
     * Unlike reportEvents, this sends even for a null or empty list, because the handler also
     * writes out the batches held in memory when it gets this message.
     */
    private void dumpEvents(List<Event> events){
        Message m = handler.obtainMessage();
        m.what = ReportHandler.DUMP_RAM_CACHE;
        m.obj = events;
        handler.sendMessage(m);
    }

    void reportRomCache() {
        Message m = handler.obtainMessage();
        m.what = ReportHandler.REPORT_ROM_CACHE;
        handler.sendMessage(m);
    }

    void clearCache(long id) {
        Message m = handler.obtainMessage();
        m.what = ReportHandler.CLEAR_CACHE_BY_ID;
        m.obj = id;
        handler.sendMessage(m);
    }

    public void report(List<Event> events, int mode) {
        if(Sprite.getInstance().isStoped())
            return;
        int finReportMode = mode;
        // With romEnabled false every mode becomes 2, so events are only written to disk.
        if(!ReportConfig.romEnabled) //只缓存，不上报
            finReportMode = 2;
        // Mode 0 sends the events, 1 sends them and then one disk file, 2 writes them to disk, and
        // 3 writes them and then sends one disk file; any other value does nothing.
        switch(finReportMode) {
            case 0:
                Logger.debug("report", "reporter: REPORT_MODE_ONLY_RAM");
                reportEvents(events);
                break;
            case 1:
                Logger.debug("report", "reporter: REPORT_MODE_WITH_ROM");
                reportEvents(events);
                reportRomCache();
                break;
            case 2:
                Logger.debug("report", "reporter: REPORT_MODE_CACHE");
                dumpEvents(events);
                break;
            case 3:
                Logger.debug("report", "reporter: REPORT_MODE_CACHE_AND_REPORT");
                dumpEvents(events);
                reportRomCache();
                break;
        }
    }

    public void quit() {
        thread.quit();
    }

    void cacheRomById(long id) {
        Message m = handler.obtainMessage();
        m.what = ReportHandler.CACHE_ROM_BY_ID;
        m.obj = id;
        handler.sendMessage(m);
    }

    /**
     * Drops every queued message, including pending clear, cache and upload requests, then writes
     * the current event cache and all in-memory batches to disk.
     */
    public void flushEvents() {
        handler.removeCallbacksAndMessages(null);
        Message m = handler.obtainMessage();
        m.what = ReportHandler.DUMP_RAM_CACHE;
        m.obj = EventCache.getInstance().getEvents(); //flush引起的批量事件
        handler.sendMessage(m);
    }
}

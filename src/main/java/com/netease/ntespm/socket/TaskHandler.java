/*
 * Runs queued Runnables one at a time on a Looper thread, using a self-rescheduling MESSAGE_POP
 * that fires every 100 ms. MESSAGE_NEW_TASK appends the Runnable carried in msg.obj. A pop runs
 * the head task only while needPop is true, then blocks further pops until notifyPop is called, so
 * callers must signal when each task is done. clear empties the queue and pending new-task
 * messages and re-enables popping.
 */
package com.netease.ntespm.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * 任务队列控制
 */
public class TaskHandler extends Handler {

    private static final String TAG = "SocketPushManager";

    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_OPEN = "ACTION_REOPEN";
    public static final String ACTION_UNSUBSCRIBER = "ACTION_UNSUBSCRIBER";
    public static final String ACTION_SUBSCRIBER = "ACTION_SUBSCRIBER";

    static final int MESSAGE_NEW_TASK = 0;
    static final int MESSAGE_POP = 1;

    /**
     * Gate for the pop loop: set false when a task starts, back to true by notifyPop, clear or a
     * repeated task.
     */
    private boolean needPop;
    private ArrayList<Runnable> mTaskList;

    TaskHandler(Looper looper) {
        super(looper);
        mTaskList = new ArrayList<>();
        needPop = true;
    }

    public void notifyPop() {
        needPop = true;
    }

    public void clear() {
        synchronized (this) {
            mTaskList.clear();
        }
        removeMessages(MESSAGE_NEW_TASK);
        notifyPop();
        sendMessageDelayed(obtainMessage(MESSAGE_POP), 100);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_NEW_TASK:
                if (SocketPushManager.DEBUG) {
                    new StringBuilder("MESSAGE_NEW_TASK :").append(msg.obj.toString());
                }
                synchronized (this) {
                    if (mTaskList != null && mTaskList.size() > 0) {
                        boolean sameTask = false;
                        for (int i = 0; i < mTaskList.size(); i++) {
                            // Compares by identity: if queue is [A, B] and A arrives again, the
                            // queue is cleared, popping re-enabled, and A appended, giving [A].
                            if (msg.obj == mTaskList.get(i)) {
                                sameTask = true;
                                break;
                            }
                        }
                        if (sameTask) {
                            mTaskList.clear();
                            needPop = true;
                        }
                    }
                    mTaskList.add((Runnable) msg.obj);
                }

                break;
            case MESSAGE_POP:
                // The size check is outside the lock, so the remove is guarded by catching
                // IndexOutOfBoundsException if the list was emptied meanwhile.
                if (mTaskList != null && mTaskList.size() > 0 && needPop) {
                    needPop = false;
                    synchronized (this) {
                        try {
                            Runnable runnable = mTaskList.remove(0);
                            runnable.run();
                        } catch (IndexOutOfBoundsException e) {
                            if (SocketPushManager.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Rescheduled on every pop, whether or not a task ran, keeping the polling loop
                // alive.
                sendMessageDelayed(obtainMessage(MESSAGE_POP), 100);
                break;
            default:
                break;
        }
    }
}

/*
 * Holds the per-thread tracing state: the transaction builder being filled, a scratch cache map,
 * and the states already built for earlier redirect hops. Each thread sees only its own values, so
 * tracing calls for a request must run on the thread that began it. resetState installs a new
 * builder and empties the cache. remove drops the builder until the next reset.
 */
package com.netease.mam.agent.tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadLocalVar {
    private static final ThreadLocal<TransactionState.Builder> stateThreadLocal = new ThreadLocal<TransactionState.Builder>() {
        @Override
        protected final TransactionState.Builder initialValue() {
            // Starting from null means state() returns null on a thread until resetState runs.
            // Tracer treats that null as "no request open".
            return null;
        }
    };

    private static final ThreadLocal<Map<String, Object>> cacheThreadLocal = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected final Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    private static final ThreadLocal<List<TransactionState>> redirectThreadLocal = new ThreadLocal<List<TransactionState>>() {
        @Override
        protected final List<TransactionState> initialValue() {
            return new ArrayList<TransactionState>();
        }
    };

    public static TransactionState.Builder state() {
        return stateThreadLocal.get();
    }

    public static void remove() {
        stateThreadLocal.remove();
    }

    /**
     * The next redirectStates() call after this one gets a new empty list.
     */
    static void removeRedirect() {
        redirectThreadLocal.remove();
    }

    static void resetState() {
        stateThreadLocal.set(new TransactionState.Builder());
        // The cache map is emptied in place, so every reset starts with no cached entries.
        cacheThreadLocal.get().clear();
    }

    static Map<String, Object> cache() {
        return cacheThreadLocal.get();
    }

    public static List<TransactionState> redirectStates() {
        return redirectThreadLocal.get();
    }
}

/*
 * Static entry point that fans each call out to every strategy in StrategyType declaration order;
 * each enum constant holds one strategy instance, so all callers share the same objects and state.
 */
package com.netease.caipiao.dcsdk.appstate;

import com.netease.caipiao.dcsdk.report.EventReporter;

/**
 * 所有Strategy全局管理类（静态）
 */
public class StrategyDispatcher {

    public static void stopAll() {
        for (StrategyType strategyType : StrategyType.values()) {
            strategyType.getStrategy().stop();
        }
    }

    public static void dispatchEvent(AppState state, Object ... params) {
        for (StrategyType strategyType : StrategyType.values()) {
            strategyType.getStrategy().onEvent(state, params);
        }
    }

    public static void initAll(EventReporter reporter) {
        for (StrategyType strategyType : StrategyType.values()) {
            // The reporter is set before start, since report drops everything while none is set.
            strategyType.getStrategy().setReporter(reporter);
            strategyType.getStrategy().start();
        }
    }
}

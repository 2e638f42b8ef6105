/*
 * Registry of the three strategies; each constant builds its strategy once when the enum class
 * loads, and values() yields them in declared order: schedule, times, foreground/background.
 */
package com.netease.caipiao.dcsdk.appstate;

enum StrategyType {
    SCHEDULE_REPORT_STRATEGY(new ScheduleReportStrategy()), //定时上传策略
    TIMES_REPORT_STRATEGY(new TimesReportStrategy()), //达到一定量时上传策略
    FORE_BACKGROUND_STRATEGY(new ForeBackgroundStrategy()); //前后台切换上传策略
    private ReportStrategy strategy;
    StrategyType(ReportStrategy strategy) {
        this.strategy = strategy;
    }

    public final ReportStrategy getStrategy() {
        return strategy;
    }
}

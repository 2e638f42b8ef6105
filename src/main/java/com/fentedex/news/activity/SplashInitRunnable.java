/*
 * On the splash screen, picks a country from RemoteConfigManager.getIpCountry() and then shows the
 * country selection, passing false.
 */
package com.fentedex.news.activity;

import com.fentedex.news.remoteconfig.RemoteConfigManager;

final class SplashInitRunnable implements Runnable {
    private final SplashActivity activity;

    SplashInitRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.selectCountry(RemoteConfigManager.getIpCountry());
        this.activity.showCountrySelection(false);
    }
}

/*
 * Checks the daily cap on config requests in EventReporter, which counts from
 * GlobalConfig.firstTime.
 */
package com.transsion.event.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.transsion.base.AppContextProvider;
import com.transsion.net.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    /** A day's first config request starts the count, 65 more follow; a day later it starts again. */
    @Test
    public void configRequestsAreLimitedPerDay() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        GlobalConfig store = GlobalConfig.getInstance();
        // A firstTime of 0 is long past, so the first call starts a new count; 66 calls pass and
        // the 67th is refused.
        store.firstTime = 0;
        for (int i = 0; i < 66; i++) {
            assertTrue(EventReporter.checkDailyLimit());
        }
        assertFalse(EventReporter.checkDailyLimit());
        // A start 25 hours before now is more than a day old, so the count starts over and the
        // call passes.
        store.firstTime = System.currentTimeMillis() - 25 * 3600 * 1000L;
        assertTrue(EventReporter.checkDailyLimit());
    }
}

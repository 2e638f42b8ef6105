/*
 * Checks that NetworkConfigManager keeps a created tid from findTid until a server config for it
 * is parsed, and how the parsed fields land in TidConfig.
 */
package com.transsion.net.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.transsion.base.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkConfigManagerTest {

    /** A task's upload config from the server: cv in minutes, and the data flag it had while pending stays. */
    @Test
    public void serverConfigActivatesPendingTask() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        NetworkConfigManager manager = NetworkConfigManager.getInstance();
        manager.getOrCreate(5555);
        manager.updateFlag(5555, 1);
        // The tid has been created and flagged but has no server config yet, so findTid gives
        // null.
        assertNull(manager.findTid(5555));

        manager.parseConfig("{\"5555\":{\"cv\":5,\"ur\":50,\"iw\":1,\"ct\":0}}");
        TidConfig config = manager.findTid(5555);
        // cv 5 is in minutes: 5 × 60 000 ms = 300 000 ms.
        assertEquals(300000L, config.config.getPushDuration());
        // dataFlag 1 is the value set by updateFlag while pending, not ct 0; iw 1 becomes
        // netWorkFlag and ur 50 becomes urHash.
        assertEquals(1, config.config.dataFlag);
        assertEquals(1, config.config.netWorkFlag);
        assertEquals(50, config.config.urHash);
    }
}

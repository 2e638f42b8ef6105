package org.alvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerFactoryTest {

	@Test
	public void errorGoesToAndroidLogWithItsStackTrace() {
		Logger logger = LoggerFactory.getLogger("Athena");
		assertSame(logger, LoggerFactory.getLogger("Athena"));

		logger.error("upload failed", new IllegalStateException("no network"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Athena");
		assertEquals(1, logs.size());
		assertEquals(Log.ERROR, logs.get(0).type);
		assertTrue(logs.get(0).msg.startsWith("upload failed\n"));
		assertTrue(logs.get(0).msg.contains("IllegalStateException: no network"));
	}
}

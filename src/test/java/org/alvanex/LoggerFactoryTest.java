/*
 * Checks that LoggerFactory returns one Logger per name, and that error writes a single Android
 * error log entry. That entry's message is the text, a newline, then the throwable's stack trace.
 */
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

		// Counting from the existing size keeps earlier entries under this tag out of the check;
		// the new entry is at index before.
		int before = ShadowLog.getLogsForTag("Athena").size(); // the app's own start may log too
		logger.error("upload failed", new IllegalStateException("no network"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Athena");
		assertEquals(before + 1, logs.size());
		ShadowLog.LogItem last = logs.get(before);
		assertEquals(Log.ERROR, last.type);
		assertTrue(last.msg.startsWith("upload failed\n"));
		assertTrue(last.msg.contains("IllegalStateException: no network"));
	}
}

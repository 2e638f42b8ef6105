package com.fentedex.news.fcm.appops;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpsUtilsTest {

    /** J82/J77: without the hidden background-start op the check fails closed, so pop-up pushes fall back to notifications. */
    @Test
    public void missingHiddenOpMeansNotAllowed() {
        // Under Robolectric the check gets no allowed result, so this must stay false.
        assertFalse(AppOpsUtils.isBackgroundStartAllowed(RuntimeEnvironment.getApplication()));
    }
}

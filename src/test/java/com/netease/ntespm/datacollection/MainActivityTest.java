package com.netease.ntespm.datacollection;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // J100: the demo screen finds its layout and button by the numbers that ResourceIds pins.
    @Test
    public void demoScreenFindsItsViewsByPinnedIds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view is looked up by the number ResourceIds pins, so null means the layout and that
        // number disagree.
        assertNotNull(activity.findViewById(ResourceIds.Id.btn));
    }
}

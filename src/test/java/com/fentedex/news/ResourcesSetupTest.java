/*
 * Checks under Robolectric that the app's package name, a merged string and an appcompat theme
 * attribute resolve from the built resources.
 */
package com.fentedex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesSetupTest {

	@Test
	public void appManifestAndMergedResourcesAreRead() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.fentedex.news", context.getPackageName());
		assertEquals("MoreBuzz", context.getString(R.string.app_name));

		// The theme is set first so the attribute lookup reads AppTheme; hasValue(0) means
		// colorPrimary resolved through it.
		context.setTheme(R.style.AppTheme);
		TypedArray a = context.obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.colorPrimary});
		assertTrue(a.hasValue(0));
		a.recycle();
	}
}

package org.elteria.apkplug.framework;

import android.content.Context;

/**
 * The framework's bundle context: an OSGi bundle context that also knows the host APK.
 */
public interface BundleContext extends org.osgi.framework.BundleContext {

	Context getAPKContext();

	/**
	 * The installed bundle at this location, or null.
	 */
	Bundle loadBundle(String location);
}

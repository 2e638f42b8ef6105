package org.elteria.apkplug.framework;

import android.content.Context;

/**
 * A running plugin framework, as FrameworkFactory loads it from the framework jar.
 */
public interface FrameworkInstance {

	BundleContext getSystemBundleContext();

	void start(Context context);

	void shutdown();

	void setLogEnabled(boolean enabled);
}

package org.elteria.apkplug.service;

import android.content.Context;

import org.elteria.apkplug.framework.Bundle;

/**
 * Knows the plugins offered by the remote bundle list and installs them.
 */
public interface BundleManagerService {

	void init(Context context, AsyncEventListener listener);

	boolean isBootCompleted();

	/**
	 * The installed or remote bundle for this package name, or null when neither knows it.
	 */
	Bundle getBundleInfo(String packageName);

	void refreshRemoteBundleInfo(String url, AsyncEventListener listener);

	/**
	 * Downloads and installs the bundle; the listener gets onFinish 1 on success, -1 when the
	 * download fails, -2 when the install fails and -3 when cancelled.
	 */
	Cancelable installRemoteBundlePackage(org.osgi.framework.Bundle bundle, AsyncEventListener listener);
}

package org.elteria.apkplug.framework;

/**
 * A plugin bundle: an OSGi bundle packed as an APK. The bundle manager's remote bundle infos use
 * these state bits: 2 installed, 4 installing, 8 update pending, 16 started.
 */
public interface Bundle extends org.osgi.framework.Bundle {

	String getPackageName();

	String getMainActivity();

	long getSize();

	/**
	 * Starts the bundle; a failure is thrown unchecked.
	 */
	@Override
	void start();
}

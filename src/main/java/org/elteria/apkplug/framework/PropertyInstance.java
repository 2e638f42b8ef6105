package org.elteria.apkplug.framework;

/**
 * The host's settings for the framework, handed to FrameworkFactory.start.
 */
public interface PropertyInstance {

	String getProperty(String key);

	void setProperty(String key, String value);

	String[] AutoInstall();

	String[] AutoStart();

	boolean Debug();
}

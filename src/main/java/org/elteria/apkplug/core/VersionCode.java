/*
 * Serializable holder for two int version numbers, one for the APK and one for the plugin, each 0
 * until its setter is called.
 */
package org.elteria.apkplug.core;

import java.io.Serializable;

/**
 * 版本实体类
 */
public class VersionCode implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int apkVersionCode;

	public int getApkVersionCode() {
		return apkVersionCode;
	}

	public void setApkVersionCode(int apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	public int getPluginVersionCode() {
		return pluginVersionCode;
	}

	public void setPluginVersionCode(int pluginVersionCode) {
		this.pluginVersionCode = pluginVersionCode;
	}

	private int pluginVersionCode;// /< 插件代码版

}

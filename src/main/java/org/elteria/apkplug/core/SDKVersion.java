package org.elteria.apkplug.core;

/**
 * 升级的时候要重点记住这里
 */
public class SDKVersion {
	// 版本号
	public static final int VERSIONCODE = 134;
}

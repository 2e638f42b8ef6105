/*
 * Installs a framework jar, bundled as the classpath resource /org/core_release.jar, into the
 * app's private "core" directory as framework.jar and loads it through a DexClassLoader. copyFile
 * refreshes the jar when it is missing, empty, or its framework.properties versionCode is below
 * SDKVersion.VERSIONCODE. getFrameworkClassLoader reads that file and caches the loader on first
 * use, so it should be called after copyFile.
 */
package org.elteria.apkplug.core;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CoreBooter {
	private final static String CORE = "core";
	DexClassLoader dexClassloader;
	private Context context;
	File dexPath;
	String optimizedDirectory;

	public CoreBooter(Context context) {
		this.context = context;
		// getDir with mode 0 creates the private directory if needed; the "opt" folder beneath it
		// receives the optimized dex the class loader writes.
		dexPath = context.getDir(CORE, 0);
		optimizedDirectory = dexPath.getAbsolutePath() + File.separator
				+ "opt";
		File optFile = new File(optimizedDirectory);
		if (!optFile.exists()) {
			optFile.mkdir();
		}
	}

	public boolean copyFile() {
		boolean result = true;
		File jarFile = new File(dexPath, "framework.jar");
		// needupdate runs only when the file exists and is non-empty. If the resource is absent
		// nothing is copied and the method still returns true.
		if (!jarFile.exists() || jarFile.length() == 0 || needupdate()) {
			// 安装到内置空间中
			try {
				InputStream input = CoreBooter.class
						.getResourceAsStream("/org/core_release.jar");
				if (input != null) {
					Tools.copy(input, jarFile);
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	private int getFrameworkVersion(InputStream input) {
		if (input == null) {
			return -1;
		}
		byte[] confdata = Tools.getBytesFromZip(input, "framework.properties");
		Properties prop = new Properties();
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(confdata);
			prop.load(bais);
			String versionCodes = prop.getProperty("versionCode");
			return Integer.parseInt(versionCodes);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			safeClose(bais);
		}
		return -1;
	}

	private boolean needupdate() {
		InputStream input = null;
		try {
			input = new FileInputStream(new File(dexPath, "framework.jar"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int version = getFrameworkVersion(input);
		safeClose(input);
		// A missing file or an unreadable version yields -1, so a VERSIONCODE such as 134 always
		// forces an update in that case.
		return SDKVersion.VERSIONCODE > version;
	}

	private void safeClose(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ClassLoader getFrameworkClassLoader() {
		if (dexClassloader == null) {
			// The app's class loader is the parent, so framework code can resolve app and platform
			// classes; a jar replaced later by copyFile is not picked up by this cached loader.
			dexClassloader = new DexClassLoader(dexPath.getAbsolutePath()
					+ File.separator + "framework.jar", optimizedDirectory,
					null, context.getClassLoader());
		}
		return dexClassloader;
	}
}

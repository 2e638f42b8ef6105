package org.elteria.apkplug.frameworkImpl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.elteria.apkplug.framework.Bundle;
import org.elteria.apkplug.service.AsyncEventListener;
import org.elteria.apkplug.service.BundleManagerService;
import org.elteria.apkplug.service.Cancelable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Stand-in for the plugin framework's bundle manager (part of the framework jar, not of this
 * project). It reads the remote bundle list, a JSON array of {packageName, url, size, version,
 * mainActivity}, downloads a bundle and installs it into the OSGi framework under its package name.
 * Bundle infos carry the framework's state bits: 2 installed, 4 installing, 8 update pending, 16
 * started.
 */
class BundleManager implements BundleManagerService {

	private final FrameworkInstanceImpl framework;
	private final BundleContext system;
	private final Map<String, Info> remote = new ConcurrentHashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean bootCompleted;

	BundleManager(FrameworkInstanceImpl framework, BundleContext system) {
		this.framework = framework;
		this.system = system;
	}

	/** What the framework knows of one plugin: its remote entry and its installed bundle. */
	static final class Info {
		String packageName, url, mainActivity, version = "0";
		long size;
		volatile boolean installing;
		org.osgi.framework.Bundle installed;

		int state() {
			if (installing) {
				return 4;
			}
			if (installed == null) {
				return 0;
			}
			int state = 2;
			if (Version.parseVersion(version).compareTo(installed.getVersion()) > 0) {
				state |= 8;
			}
			return installed.getState() == org.osgi.framework.Bundle.ACTIVE ? state | 16 : state;
		}
	}

	private Bundle bundle(final Info info) {
		return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getPackageName":
					case "getSymbolicName":
					case "getLocation":
						return info.packageName;
					case "getMainActivity":
						return info.mainActivity;
					case "getSize":
						return info.size;
					case "getState":
						return info.state();
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return info.packageName;
					}
					if (info.installed == null) {
						throw new IllegalStateException(info.packageName + " is not installed");
					}
					try {
						return org.osgi.framework.Bundle.class.getMethod(method.getName(), method.getParameterTypes())
								.invoke(info.installed, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private Info info(String packageName) {
		Info info = remote.get(packageName);
		org.osgi.framework.Bundle installed = system.getBundle(packageName);
		if (info == null && installed != null) {
			info = new Info();
			info.packageName = packageName;
			info.version = installed.getVersion().toString();
			info.mainActivity = installed.getHeaders().get("Main-Activity");
		}
		if (info != null) {
			info.installed = installed;
		}
		return info;
	}

	/** The installed bundle at this location, or null. */
	Bundle installed(String location) {
		Info info = info(location);
		return info == null || info.installed == null ? null : bundle(info);
	}

	@Override
	public Bundle getBundleInfo(String packageName) {
		Info info = info(packageName);
		return info == null ? null : bundle(info);
	}

	@Override
	public void init(Context context, final AsyncEventListener listener) {
		new Thread(() -> {
			String[] autoStart = framework.autoStart();
			for (int i = 0; autoStart != null && i < autoStart.length; i++) {
				try {
					system.getBundle(autoStart[i]).start();
				} catch (Exception e) {
					log("cannot start " + autoStart[i] + ": " + e);
				}
			}
			bootCompleted = true;
			if (listener != null) {
				main.post(() -> listener.onFinish(1));
			}
		}).start();
	}

	@Override
	public boolean isBootCompleted() {
		return bootCompleted;
	}

	@Override
	public void refreshRemoteBundleInfo(final String url, final AsyncEventListener listener) {
		new Thread(() -> {
			int result = 1;
			try {
				JSONArray list = new JSONArray(new String(read(url, null, null), "UTF-8"));
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					Info info = new Info();
					info.packageName = o.getString("packageName");
					info.url = o.getString("url");
					info.size = o.optLong("size");
					info.version = o.optString("version", "0");
					info.mainActivity = o.optString("mainActivity", null);
					remote.put(info.packageName, info);
				}
			} catch (Exception e) {
				log("remote bundle list: " + e);
				result = -1;
			}
			final int event = result;
			if (listener != null) {
				main.post(() -> listener.onFinish(event));
			}
		}).start();
	}

	@Override
	public Cancelable installRemoteBundlePackage(org.osgi.framework.Bundle bundle, final AsyncEventListener listener) {
		final Info info = remote.get(bundle.getSymbolicName());
		final boolean[] cancelled = { false };
		new Thread(() -> {
			int event = -1;
			info.installing = true;
			try {
				byte[] data = read(info.url, listener, cancelled);
				event = -2;
				if (!cancelled[0]) {
					main.post(() -> listener.onProgress(data.length, data.length));
					if (info.installed == null) {
						system.installBundle(info.packageName, new ByteArrayInputStream(data));
					} else {
						info.installed.update(new ByteArrayInputStream(data));
					}
					event = 1;
					log("installed " + info.packageName);
				}
			} catch (Exception e) {
				log("install " + info.packageName + ": " + e);
			}
			info.installing = false;
			final int finish = cancelled[0] ? -3 : event;
			main.post(() -> listener.onFinish(finish));
		}).start();
		return () -> cancelled[0] = true;
	}

	private byte[] read(String url, final AsyncEventListener listener, boolean[] cancelled) throws Exception {
		java.net.URLConnection conn = new URL(url).openConnection();
		final int max = Math.max(conn.getContentLength(), 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (cancelled == null || !cancelled[0]) && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				final int done = Math.min(out.size(), max - 1);
				if (listener != null) {
					main.post(() -> listener.onProgress(done, max));
				}
			}
		}
		return out.toByteArray();
	}

	private void log(String message) {
		if (framework.logEnabled) {
			Log.d("apkplug", message);
		}
	}
}

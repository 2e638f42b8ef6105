package org.elteria.apkplug.frameworkImpl;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.elteria.apkplug.framework.BundleContext;
import org.elteria.apkplug.framework.FrameworkInstance;
import org.elteria.apkplug.framework.PropertyInstance;
import org.elteria.apkplug.service.BundleManagerService;
import org.elteria.apkplug.service.StartActivityService;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Stand-in for the plugin framework's core, which FrameworkFactory loads from the framework jar
 * (not part of this project). The OSGi framework and its service registry are Apache Felix; this
 * adds what the framework's own API gives on top of OSGi: the host APK's context, bundles looked
 * up by location, and the bundle manager and activity starter services.
 */
public class FrameworkInstanceImpl implements FrameworkInstance {

	private Felix felix;
	private BundleContext context;
	private PropertyInstance property;
	boolean logEnabled;

	@Override
	public void start(final Context apk) {
		Map<String, Object> config = new HashMap<>();
		// installed plugins stay across starts
		config.put(Constants.FRAMEWORK_STORAGE, apk.getDir("felix", 0).getAbsolutePath());
		// the host's URL handlers stay as they are
		config.put("felix.service.urlhandlers", "false");
		felix = new Felix(config);
		try {
			felix.start();
		} catch (BundleException e) {
			throw new IllegalStateException(e);
		}
		final org.osgi.framework.BundleContext system = felix.getBundleContext();
		final BundleManager manager = new BundleManager(this, system);
		context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAPKContext")) {
						return apk;
					}
					if (method.getName().equals("loadBundle")) {
						return manager.installed((String) args[0]);
					}
					try {
						return method.invoke(system, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		context.registerService(BundleManagerService.class.getName(), manager, null);
		context.registerService(StartActivityService.class.getName(), (StartActivityService) (location, intent) ->
				apk.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)), null);
	}

	/** Called by FrameworkFactory through reflection. */
	public void setPropertyInstance(PropertyInstance property) {
		this.property = property;
		logEnabled = property.Debug();
	}

	String[] autoStart() {
		return property == null ? null : property.AutoStart();
	}

	@Override
	public BundleContext getSystemBundleContext() {
		return context;
	}

	@Override
	public void shutdown() {
		try {
			felix.stop();
			felix.waitForStop(0);
		} catch (BundleException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}
}

/*
 * Looks up a service by class name through the system bundle context of the framework held by
 * FrameworkFactory. It returns null when no framework is running or no service is registered under
 * that name.
 */
package com.netease.ntespm.datacollection.bootstrap;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.framework.FrameworkInstance;

public final class ServiceLocator {

	public static Object getService(String service) {
		FrameworkInstance inst = FrameworkFactory.getInstance().getFramework();
		if (inst == null )
			return  null;
		
		BundleContext context = inst.getSystemBundleContext();
		ServiceReference serviceReference = context.getServiceReference(service);
		if (serviceReference != null) {
			return context.getService(serviceReference);
		}
		
		return null;
	}
}

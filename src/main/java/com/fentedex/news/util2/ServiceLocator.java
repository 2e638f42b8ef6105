package com.fentedex.news.util2;

import android.support.annotation.Nullable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.framework.FrameworkInstance;

/**
 * Encapsulates the service lookup logic behind a single class.
 */
public abstract class ServiceLocator {

    /**
     * Utility method to return a service based on the supplied interface class.
     * @param <T> the generic service type to lookup
     * @param theInterface the class of the service interface to lookup
     * @return the service or null if not found
     */
    @Nullable
    public static <T> T getService(Class<T> theInterface) {

        // Any null step in the chain (no framework, no system bundle context, no registered
        // reference) yields null rather than an exception, so callers must null-check the result.
        FrameworkInstance frameworkInstance = FrameworkFactory.getInstance().getFramework();
        if (frameworkInstance == null) {
            return null;
        }

        BundleContext bundleContext = frameworkInstance.getSystemBundleContext();
        if (bundleContext == null) {
            return null;
        }

        // Lookup is by the interface's fully qualified name, so the service must be registered
        // under exactly that name.
        ServiceReference ref = bundleContext.getServiceReference(theInterface.getName());
        if (ref != null) {
            // Unchecked cast; a service registered under the name but not implementing the type
            // fails only at the caller's use site.
            return (T) bundleContext.getService(ref);
        }
        return null;
    }

}

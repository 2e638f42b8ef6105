package com.netease.caipiao.dcsdk.hook;

import android.os.IBinder;

import com.netease.caipiao.dcsdk.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles the calls made to a system service's binder, which it looks up by name
 * (ServiceManager.getService); createProxy gives the handler of the service's interface.
 */
public abstract class ServiceProxy {
    protected IBinder originService;

    public ServiceProxy(String serviceName) {
        try {
            // ServiceManager is not public API, so it is reached by reflection. If that fails,
            // originService stays null.
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            originService = (IBinder) getService.invoke(null, serviceName);
        } catch (Exception e) {
            Logger.debug("hook", "ServiceProxy Exception ! %s", e.toString());
        }
    }

    protected abstract String getInterfaceName();

    protected abstract BaseInterfaceProxy createProxy();

    protected abstract Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException;
}

/*
 * Logs the name of every call on the notification service interface, then forwards it by
 * reflection to the base class's service. Arguments and results pass through unchanged.
 */
package com.netease.caipiao.dcsdk.hook.service;

import android.os.IBinder;

import com.netease.caipiao.dcsdk.hook.BaseInterfaceProxy;
import com.netease.caipiao.dcsdk.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles calls to the notification service's interface: each is logged and passed on.
 */
public class NotificationManagerProxy extends BaseInterfaceProxy {
    public NotificationManagerProxy(IBinder binder) {
        super(binder);
    }

    @Override
    protected String getInterfaceName() {
        return "android.app.INotificationManager$Stub";
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Logger.debug("hook", "notification call %s", method.getName());
        try {
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause != null ? cause : e;
        }
    }
}

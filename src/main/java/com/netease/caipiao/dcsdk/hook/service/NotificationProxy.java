/*
 * Stands in for the "notification" system service. Each intercepted call is logged by method name
 * and forwarded unchanged, with the same arguments, to originService. createProxy wraps that same
 * originService in a NotificationManagerProxy.
 */
package com.netease.caipiao.dcsdk.hook.service;

import com.netease.caipiao.dcsdk.hook.BaseInterfaceProxy;
import com.netease.caipiao.dcsdk.hook.ServiceProxy;
import com.netease.caipiao.dcsdk.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationProxy extends ServiceProxy {
    public NotificationProxy(){
        super("notification");
    }

    @Override
    protected Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException,InvocationTargetException {
        Logger.debug("hook","method=%s,BinderProxy:OnInvoke",method.getName());
        // Any exception thrown by the real service reaches the caller wrapped in
        // InvocationTargetException.
        return method.invoke(originService, args);
    }

    @Override
    protected String getInterfaceName() {
        return "android.app.INotificationManager";
    }

    @Override
    protected BaseInterfaceProxy createProxy() {
        return new NotificationManagerProxy(originService);
    }
}

/*
 * Resolves a binder interface class by name through reflection and calls its static asInterface on
 * the given IBinder, keeping the typed result in service for subclasses that act as the
 * InvocationHandler. Any reflective failure is only logged, leaving service null.
 */
package com.netease.caipiao.dcsdk.hook;

import android.os.IBinder;

import com.netease.caipiao.dcsdk.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Method handler for IBinder.
 */
public abstract class BaseInterfaceProxy implements InvocationHandler {

    /**
     * Typed interface object returned by asInterface. It stays null if any reflective step fails.
     */
    protected Object service;

    /**
     * Must return a fully qualified class name. It is called from the base constructor, before
     * subclass fields are initialized, so it should not read them.
     */
    protected abstract String getInterfaceName();

    protected Class serviceClass;

    public BaseInterfaceProxy(IBinder binder){
        try{
            serviceClass = Class.forName(getInterfaceName());
            Method asInterface = serviceClass.getDeclaredMethod("asInterface", IBinder.class);
            // asInterface is static, so null is passed as the receiver.
            service = asInterface.invoke(null, binder);
        } catch (ClassNotFoundException e){
            Logger.debug("hook","BaseIInterfaceProxy Exception ! %s",e.toString());
        }catch (NoSuchMethodException e){
            Logger.debug("hook","BaseIInterfaceProxy Exception ! %s",e.toString());
        } catch (InvocationTargetException e){
            Logger.debug("hook","BaseIInterfaceProxy Exception ! %s",e.toString());
        } catch (IllegalAccessException e){
            Logger.debug("hook","BaseIInterfaceProxy Exception ! %s",e.toString());
        }
    }


}

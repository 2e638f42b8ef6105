/*
 * Starts one shared framework instance: it loads the implementation class by name from this
 * class's own loader in dev mode, or otherwise from CoreBooter's loader once copyFile succeeds,
 * then starts it with the context and hands it the property object through a reflected setter. A
 * static field holds the instance for start, getFramework and stop.
 */
package org.elteria.apkplug.framework;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.elteria.apkplug.core.CoreBooter;
import org.elteria.apkplug.core.Tools;

public class FrameworkFactory {

	private static FrameworkFactory instance = new FrameworkFactory();
	/**
	 * Null until a start succeeds; outside dev mode, later start calls return it unchanged.
	 */
	private static FrameworkInstance framework;
	CoreBooter coreBooter;

	private FrameworkFactory() {
	}

	public static FrameworkFactory getInstance() {
		return instance;
	}
	
    public FrameworkInstance start(Context context,PropertyInstance property){
    	// Dev mode builds a new instance on every call, even when one already exists.
    	if(Tools.isDevMode()){
    		framework = createFrameworkInstance(this.getClass().getClassLoader());
    		framework.start(context);
    		invokeSetProperties(framework,property);
    		return framework;
    	}
		if(framework == null){
			coreBooter = new CoreBooter(context);
			if(coreBooter.copyFile()){
				framework = createFrameworkInstance(coreBooter.getFrameworkClassLoader());
				if (framework != null) {
					framework.start(context);
					invokeSetProperties(framework,property);
				}
			}
		}
		return framework;
	}
	
	private FrameworkInstance createFrameworkInstance(ClassLoader cl){
		Class impl;
		try {
			impl = cl.loadClass("org.elteria.apkplug.frameworkImpl.FrameworkInstanceImpl");
			if (impl != null) {
				// Any load or construction failure is printed and yields null.
				return (FrameworkInstance)impl.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	private void invokeSetProperties(Object instance,PropertyInstance property){
		if(instance == null || property == null){
			return ; 
		}
		Method method;
		try {
			// Only a method declared on the implementation class itself is found; failures are
			// printed and ignored.
			method = framework.getClass().getDeclaredMethod("setPropertyInstance", PropertyInstance.class);
			method.invoke(framework, property);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public FrameworkInstance getFramework(){
		return framework;
	}
	
	public void stop(){
		// Before any successful start, stop does nothing.
		if(framework != null){
			framework.shutdown();
		}
	}
}

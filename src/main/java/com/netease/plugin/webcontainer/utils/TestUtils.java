/*
 * Registers the test AppInfoService and UIBusService implementations, plus the JSPluginService
 * implementation, in the framework's system bundle context, and starts the framework first if it
 * is not yet running. It then calls MyActivator.onStart with that same context.
 */
package com.netease.plugin.webcontainer.utils;

import android.content.Context;

import com.netease.plugin.webcontainer.JSPluginServiceImpl;
import com.netease.plugin.webcontainer.MyActivator;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.uibus.UIBusService;

import org.osgi.framework.BundleContext;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.framework.FrameworkInstance;

public class TestUtils {
    public static void regTestService(Context context) {
        FrameworkInstance instance = FrameworkFactory.getInstance().getFramework();
        if(null==instance) {
            // The framework is started with the application context rather than the caller's
            // context.
            instance = FrameworkFactory.getInstance().start(context.getApplicationContext(), null);
        }

        BundleContext cxt = instance.getSystemBundleContext();
        cxt.registerService(AppInfoService.class.getName(), new TestAppInfo(context), null);
        cxt.registerService(UIBusService.class.getName(), new TestUIBus(context), null);
        cxt.registerService(JSPluginService.class.getName(), new JSPluginServiceImpl(), null);

        // The activator runs only after all three services are registered, so they are already in
        // cxt when onStart is called.
        MyActivator myActivator=new MyActivator();
        myActivator.onStart(cxt);

    }

}

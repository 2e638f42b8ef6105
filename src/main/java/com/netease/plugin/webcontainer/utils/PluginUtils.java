/*
 * Wraps the apkplug framework's system bundle context to look up services, to load and start
 * plugin bundles, and to launch activities from the best available Context. Each helper fetches
 * the system bundle context afresh from FrameworkFactory, so the framework must already be running
 * before any call. startPlugin loads and starts a bundle and then, if asked, sends an Intent for
 * the bundle's main activity through StartActivityService. startPluginActivity prefers the
 * currently resumed activity when this app's package declares it, and otherwise falls back to the
 * held application context.
 */
package com.netease.plugin.webcontainer.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.ntespm.socket.Foreground;
import com.netease.plugin.ContextHolder;

import org.elteria.apkplug.framework.Bundle;
import org.elteria.apkplug.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.service.BundleManagerService;
import org.elteria.apkplug.service.StartActivityService;

/**
 * 工具类
 *
 */
public class PluginUtils {

    public static BundleManagerService getBundleManagerService() {
        BundleContext context = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        // The reference returned for BundleManagerService is passed straight to getService, and
        // the result is cast directly.
        return (BundleManagerService) context.getService(context.getServiceReference(BundleManagerService.class.getName()));
    }

    /**
     * Returns null when nothing is registered under className, so callers must check the result
     * and cast it themselves.
     */
    public static Object getService(String className) {
        BundleContext context = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        ServiceReference ref = context.getServiceReference(className);
        if ( ref !=null ) {
            return context.getService(ref);
        }
        return null;
    }

    public static Bundle startPlugin(Context context, String location, boolean showActivity) {
        return startPlugin(context, location, showActivity, null);
    }

    /**
     * Returns null when loadBundle or start throws a RuntimeException; otherwise it returns the
     * loaded bundle, which may still be null. The activity is launched only when showActivity is
     * true, context is non-null and the bundle names a main activity.
     */
    public static Bundle startPlugin(Context context, String location, boolean showActivity, android.os.Bundle bundleExtra) {
        Bundle b = null;
        BundleContext cxt = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        try {
            b = cxt.loadBundle(location);
            // The bundle is started only when its state is not 16.
            if ( null!=b && b.getState()!= 16) {
                b.start();
            }
        } catch (RuntimeException e) {
            return null;
        }

        if ( null!=b && showActivity ) {
            if ( null!=context ) {
                if ( !TextUtils.isEmpty(b.getMainActivity()) ) {
                    b.start();
                    ServiceReference sr = cxt.getServiceReference(StartActivityService.class.getName());
                    StartActivityService sas = (StartActivityService) cxt.getService(sr);
                    Intent intent = new Intent();
                    // The class name is resolved within the caller context's package, and the
                    // bundle's main activity name is the target class.
                    intent.setClassName(context, b.getMainActivity());
                    if (bundleExtra != null) {
                        intent.putExtras(bundleExtra);
                    }

                    // The launch goes through StartActivityService, keyed by the plugin location,
                    // and the service reference is released right after.
                    sas.StartActivity(location, intent);

                    cxt.ungetService(sr);
                }
            }
        }

        return b;
    }

    public static void startPluginActivity(@NonNull Class clazz) {
        startPluginActivity(clazz, null);
    }

    /**
     * A null intent is replaced by a new one; a caller's intent is changed in place, gaining flags
     * and the target class.
     */
    public static void startPluginActivity(@NonNull Class clazz, @Nullable Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        Context context = ContextHolder.getInstance().context;
        Context activity = context;
        Activity resumeActivity;
        PackageManager pm = context.getPackageManager();
        // resumeActivity holds a reference whose get() may return null, so both checks are needed
        // before using the activity.
        if (Foreground.resumeActivity != null && (resumeActivity = Foreground.resumeActivity.get()) != null) {
            ActivityInfo info = null;
            try {
                info = pm.getActivityInfo(new ComponentName(resumeActivity, resumeActivity.getClass()), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The resumed activity is used only if PackageManager finds it declared; on
            // NameNotFoundException info stays null and the application context is kept.
            if (info != null) {
                activity = resumeActivity;
            }
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context;
        // setFlags replaces any flags the caller had set.
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setClass(activity, clazz);
        activity.startActivity(intent);
    }

}

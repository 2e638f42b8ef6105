/*
 * Static helpers over the apkplug framework's system bundle context: look up registered services,
 * start plugin bundles (optionally with their main activity), and map a bundle's state bits to
 * status codes. getPluginStatus and checkPluginStatus both read bundle info from the
 * BundleManagerService; checkPluginStatus also shows a toast or launches PluginTranslucentActivity
 * with install or update details. refreshRemotePlugin stores the last remote URL in shared static
 * state, so a later checkPluginStatus that finds no bundle info can request the remote listing
 * again.
 */
package com.netease.tech.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.daemon.resources.Resources2;
import com.netease.tech.uibusimpl.PluginTranslucentActivity;

import org.elteria.apkplug.framework.Bundle;
import org.elteria.apkplug.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.service.BundleManagerService;
import org.elteria.apkplug.service.StartActivityService;

public class PluginUtils {

    /**
     * Status codes returned by getPluginStatus; the Chinese comments give each one's meaning.
     */
    public static final int STATUS_NOT_FOUND = 1; // 未找到插件

    public static final int STATUS_NOT_INSTALLED = 2;//安装

    public static final int STATUS_NEED_UPDATE = 3;//更新

    public static final int STATUS_HAS_INSTALLED = 4;//已经安装

    public static final int STATUS_INSTALLING = 5;//正在安装

    /**
     * Null until refreshRemotePlugin is first called; checkPluginStatus reuses it when a bundle is
     * unknown.
     */
    private static String lastRemoteUrl;

    public static BundleManagerService getBundleManagerService() {
        return (BundleManagerService) getService(BundleManagerService.class.getName());
    }

    /**
     * Unlike the other helpers this is an instance method; it returns null both when nothing is
     * registered and when the registered object is not a tClass.
     */
    public <T> T getService(Class<T> tClass) {
        Object o = getService(tClass.getName());
        if (o == null || !tClass.isAssignableFrom(o.getClass())) {
            return null;
        }
        return (T) o;
    }

    /**
     * 获取服务
     *
     * @param serviceName 服务名
     * @return 服务对象，未找到时为 null
     */
    public static Object getService(String serviceName) {
        // The lookup is keyed by the service's name string; an unregistered name yields null
        // rather than an exception.
        BundleContext bc = FrameworkFactory.getInstance().getFramework()
                .getSystemBundleContext();
        ServiceReference reference = bc
                .getServiceReference(serviceName);
        if (reference == null) {
            return null;
        }
        return bc.getService(reference);
    }

    /**
     * 刷新远程插件包信息
     */
    public static void refreshRemotePlugin(String remoteUrl) {
        lastRemoteUrl = remoteUrl;
        BundleManagerService bms = getBundleManagerService();
        if (bms != null) {
            // The query parameter is whole minutes since the epoch, so calls within the same
            // minute build the identical URL and calls a minute apart differ.
            bms.refreshRemoteBundleInfo(remoteUrl + "?time=" + System.currentTimeMillis() / 60000, null);
        }
    }


    /**
     * 根据bundleID启动插件，并可启动插件中的主Activity
     *
     * @param bundleLocation bundle
     * @param start          是否启动主Activity
     */
    public static Bundle startPlugin(String bundleLocation, boolean start) {
        return startPlugin(bundleLocation, start, null);
    }

    /**
     * 根据bundleID启动插件，并可启动插件中的主Activity
     *
     * @param bundleLocation bundle
     * @param start          是否启动主Activity
     * @param bundle         附带bundle参数
     */
    public static Bundle startPlugin(String bundleLocation, boolean start, android.os.Bundle bundle) {
        BundleContext bundleContext = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        Bundle b;
        try {
            // Only RuntimeException from loading or starting is caught; it is printed and null is
            // returned.
            b = bundleContext.loadBundle(bundleLocation);
            if (b != null) {
                // A bundle whose state already equals 16 is not started again; any other state
                // triggers start().
                if (b.getState() != 16) {
                    b.start();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }

        // The main activity is launched only when the bundle loaded, start is true and the bundle
        // names a non-empty main activity.
        if (b != null && start && !TextUtils.isEmpty(b.getMainActivity())) {
            ServiceReference serviceReference = bundleContext.getServiceReference(StartActivityService.class.getName());
            StartActivityService startActivityService = (StartActivityService) bundleContext.getService(serviceReference);
            Intent i = new Intent();
            i.setClassName(bundleLocation, b.getMainActivity());
            if (bundle != null) i.putExtras(bundle);
            startActivityService.StartActivity(bundleLocation, i);
            // The service reference taken above is released once the activity request has been
            // handed over.
            bundleContext.ungetService(serviceReference);
        }
        return b;
    }

    public static boolean checkPluginStatus(String bundleLocation) {
        return checkPluginStatus(bundleLocation, true);
    }


    /**
     * 获取插件的状态
     * @return PluginUtils.STATUS_NOT_FOUND :未找到插件
     * PluginUtils.STATUS_NOT_INSTALLED :没有安装
     * PluginUtils.STATUS_INSTALLING :正在安装
     * PluginUtils.STATUS_NEED_UPDATE :微更新
     * PluginUtils.STATUS_HAS_INSTALLED :已经安装
     */
    public static int getPluginStatus(String bundleLocation){
        BundleManagerService bms = getBundleManagerService();
        if(bms == null)  return STATUS_NOT_FOUND;
        Bundle b = bms.getBundleInfo(bundleLocation);
        if (b == null) {
            return STATUS_NOT_FOUND;
        }

        // The order of the tests decides overlapping bits: state 6 (4|2) gives INSTALLING, state 8
        // (bit 2 clear) gives NOT_INSTALLED, state 10 (8|2) gives NEED_UPDATE, and state 2 gives
        // HAS_INSTALLED.
        if ((b.getState() & 4) != 0) {
            return STATUS_INSTALLING;   //正在安装
        } else if ((b.getState() & 2) == 0) {
            return STATUS_NOT_INSTALLED;   //没有安装
        } else if ((b.getState() & 8) != 0) {
            return STATUS_NEED_UPDATE;   //微更新
        } else {
            return STATUS_HAS_INSTALLED;   //已经安装
        }
    }
    /**
     * 检测插件状态
     *
     * @return 是否已经安装
     */
    public static boolean checkPluginStatus(String bundleLocation, boolean forceOpenActivity) {
        BundleManagerService bms = getBundleManagerService();
        if(bms == null)  return false;
        final Context c = FrameworkFactory.getInstance().getFramework()
                .getSystemBundleContext().getAPKContext().getApplicationContext();
        Bundle b = bms.getBundleInfo(bundleLocation);
        // Unknown bundle: if a remote URL was stored earlier, the remote info is refreshed so that
        // a later check may find it.
        if (b == null) {
            if (!TextUtils.isEmpty(lastRemoteUrl)) {
                refreshRemotePlugin(lastRemoteUrl);
            }
            return false;
        }
        // Bytes are converted to megabytes, e.g. 3145728 becomes 3.0f, then formatted by
        // Tools.formatFloat3 and suffixed with "M".
        String size = Tools.formatFloat3(b.getSize() * 1.0f / 1024 / 1024) + "M";
        // The bit tests follow the same order as getPluginStatus; only a bundle that passes all
        // three returns true.
        if ((b.getState() & 4) != 0) {
            //正在安装
            Toast.makeText(c, Resources2.StringIds.installing_warning, Toast.LENGTH_SHORT).show();
            return false;
        } else if ((b.getState() & 2) == 0) {
            //没有安装
            showDialog(c, b, c.getString(Resources2.StringIds.install_warning), String.format(
                    c.getString(Resources2.StringIds.install_warning_content), size),
                    size,false);
            return false;
        } else if ((b.getState() & 8) != 0) {
            //微更新
            showDialog(c, b, c.getString(Resources2.StringIds.update_warning), String.format(
                    c.getString(Resources2.StringIds.update_warning_content), size), size,forceOpenActivity);
            return false;
        }
        return true;//已经安装
    }

    private static void showDialog(Context c, Bundle b, String title, String content, String size, boolean forceOpenActivity) {
        Intent intent = new Intent();
        intent.setClassName(c.getPackageName(),
                PluginTranslucentActivity.class.getName());
        // FLAG_ACTIVITY_NEW_TASK is required because the caller supplies the application context,
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These extra keys are what PluginTranslucentActivity receives to build its install or
        // update prompt.
        intent.putExtra("packageName", b.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("size", size);
        intent.putExtra("forceOpenActivity", forceOpenActivity);
        c.startActivity(intent);
    }

}

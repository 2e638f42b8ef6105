/*
 * Positive-button handler of the open-app prompt: it dismisses the dialog, then either launches a
 * fixed external package or, when that package has no launcher activity, opens its store details
 * page. Each branch reports its own analytics button event.
 */
package com.fentedex.news.vskit.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.analytics.AnalyticsReporter;

import java.util.List;

class OpenVskitClickListener extends CommonDialogFragment.Builder.OnClickListener {

    final VskitVideoHolder holder;

    OpenVskitClickListener(VskitVideoHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog) {
        super.onClick(dialog);
        dialog.dismiss();
        final PackageManager packageManager = holder.activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A MAIN/LAUNCHER intent limited to one package matches only that package's launcher
        // entries, so an empty result means the app is absent or has no launcher activity.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setPackage("com.yomobigroup.chat");
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        // With several launcher activities the first one returned is used; setting the component
        // makes the launch explicit.
        if (apps.size() > 0) {
            ResolveInfo resolveInfo = apps.get(0);
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            holder.activity.startActivity(intent);
            AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "vskit_open_vskitAPP");
        } else {
            Context context = holder.activity;
            try {
                // The store event is reported before the launch attempt, so it is logged even when
                // no app handles the market URI.
                AnalyticsReporter.reportNewsEvent(null, "1", "button_click", "vskit_app_market");
                Uri uri = Uri.parse("market://details?id=" + "com.yomobigroup.chat");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }
}

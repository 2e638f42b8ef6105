/*
 * Shows a full-screen prompt asking the user to turn on a permission, in one of two modes chosen
 * by the CHECK_PUSH_EXTRA boolean. In push mode the turn-on button opens notification settings
 * when they are off and sets the app's notification preference; in the other mode it tries a chain
 * of vendor permission screens. In both modes "not show again" stores a mode-specific flag in the
 * badge preferences. Each tapped button finishes the screen, and analytics events record the
 * showing and the choices.
 */
package com.fentedex.news.fcm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

public class PushTurnOnHintActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Intent extra key; when the extra is absent, the screen opens in push mode.
     */
    public static String CHECK_PUSH_EXTRA = "is_check_push";

    private boolean isCheckPush;

    /**
     * The lint suppression covers the two-argument getString format used for the second text.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 锁定竖屏
        try {
            // Portrait is requested inside a try because the call can throw on some window
            // configurations; the screen is shown either way.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            //ignored
        }
        setContentView(R.layout.activity_push_turn_on_hint);
        findViewById(R.id.tv_turn_on).setOnClickListener(this);
        findViewById(R.id.tv_not_now).setOnClickListener(this);
        findViewById(R.id.tv_not_show_again).setOnClickListener(this);

        ImageView bell = findViewById(R.id.iv_bell);
        TextView t1 = findViewById(R.id.tv_top);
        TextView t2 = findViewById(R.id.tv_top2);

        isCheckPush = getIntent().getBooleanExtra(CHECK_PUSH_EXTRA, true);
        if (isCheckPush) {
            t1.setText(R.string.noti_from_more_news);
            t2.setText(R.string.includes_notifications_about_n_headlins_and_videos);
            t2.setGravity(Gravity.CENTER);
            bell.setImageResource(R.drawable.message);
        } else {
            t1.setText(R.string.turn_on_permission);
            // The two arguments are the step labels "1." and "2." filled into the hint string.
            t2.setText(getString(R.string.pop_up_window_hint, "1.", "2."));
            t2.setGravity(Gravity.START);
            bell.setImageResource(R.drawable.turn_on_permission);
        }
        // The page key for the show event depends on the device, not on the mode.
        String pageKey = DeviceUtils.isXiaomi() ? "refer_check_bg_start" : "refer_push_close_default";

        AnalyticsReporter.reportNewsEvent(null, null, "01", pageKey);
    }

    @Override
    public void onClick(View view) {
        if (isCheckPush) {
            switch (view.getId()) {
                case R.id.tv_turn_on:
                    // Settings open only when the system has notifications off, and the app
                    // preference is set on right away, without waiting for the user's choice
                    // there. When the system already allows them, only the preference is switched
                    // on; if both are on, nothing changes beyond the event.
                    if (!NotificationPermissionHelper.isNotificationEnabled(this)) {
                        // No fragment is passed, so any settings result is addressed to this
                        // activity, which finishes right after.
                        NotificationPermissionHelper.InstanceHolder.getInstance().openNotificationSettings(this, null);
                        NotificationPrefs.setNotificationOn(true);
                    } else if (!NotificationPrefs.isNotificationOn()) {
                        NotificationPrefs.setNotificationOn(true);
                    }
                    AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_push_turn_on");
                    finish();
                    break;
                case R.id.tv_not_show_again:
                    // Each mode writes its own key: open_push_not_show here,
                    // open_bg_start_not_show in the other mode.
                    SharedPrefsProvider.getBadgePrefs().edit().putBoolean("open_push_not_show", true).apply();
                    AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_push_not_show_again");
                    finish();
                    break;
                case R.id.tv_not_now:
                    finish();
                    break;
            }
        } else {
            switch (view.getId()) {
                case R.id.tv_turn_on:
                    // Only the vendor device gets a screen: the first editor activity is tried,
                    // then the alternative one, then app details, each only after the previous one
                    // throws. Other devices open nothing, yet the event is still sent and the
                    // screen closes.
                    if (DeviceUtils.isXiaomi()) {
                        try {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", getPackageName());
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                intent.putExtra("extra_pkgname", getPackageName());
                                startActivity(intent);
                            } catch (Exception ex) {
                                try {
                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(localIntent);
                                } catch (Exception exc) {
                                }
                            }
                        }
                    }
                    AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_bg_start_turn_on");
                    finish();
                    break;
                case R.id.tv_not_show_again:
                    SharedPrefsProvider.getBadgePrefs().edit().putBoolean("open_bg_start_not_show", true).apply();
                    AnalyticsReporter.reportNewsEvent(null, null, "button_click", "refer_bg_start_not_show_again");
                    finish();
                    break;
                case R.id.tv_not_now:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation; overridePendingTransition must follow super.finish to apply
        // to this transition.
        overridePendingTransition(0, 0);
    }
}

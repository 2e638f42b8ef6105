/*
 * Shows a pushed story as a full-screen pop-up and sends the user on from it. The launching intent
 * carries a NotificationInfo under "notification_info"; onCreate and onNewIntent both store it in
 * notificationInfo and pass it to showNotification, which fills the title, body and picture views,
 * picks a listen or video badge from the type, and reports an impression. onClick then works from
 * the same stored item: reading opens MainActivity with the item's url as data, "other news" opens
 * MainActivity on its first tab and channel, and close just finishes, each with an analytics
 * event. finish is overridden so the pop-up leaves without animation.
 */
package com.fentedex.news.fcm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.fcm.appops.BadgeManager;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.util2.ImageLoadUtils;
import com.fentedex.news.util2.UriUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

import java.util.HashMap;
import java.util.Map;

public class BlockUpNotificationActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private ImageView picView;
    private TextView durationView;
    private ImageView playIconView;

    /**
     * Set from the current intent in onCreate and onNewIntent and read by showNotification's
     * reporting and by onClick; it is null when the intent lacks the extra.
     */
    private NotificationInfo notificationInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from the orientation request is ignored, so onCreate still goes on to
        // build the view.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception ignored){}
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_block_up_notification);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        picView = findViewById(R.id.iv_pic);
        contentView.setOnClickListener(this);
        picView.setOnClickListener(this);
        durationView = findViewById(R.id.tv_duration);
        playIconView = findViewById(R.id.iv_play_icon);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_other_news).setOnClickListener(this);
        findViewById(R.id.tv_read).setOnClickListener(this);
        // A missing extra leaves notificationInfo null. The view is then left empty, and onClick
        // checks it for null before use.
        notificationInfo = getIntent().getParcelableExtra("notification_info");
        if(notificationInfo != null){
            showNotification(notificationInfo);
        }
        // The flag is written whether or not an item was found in the intent, so it records only
        // that the pop-up was opened.
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("sp_key_notification_showed", true).apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so that getIntent, here and later, returns the new
        // push rather than the one that first launched the activity. If the new intent has no
        // extra, notificationInfo becomes null while the views keep the previous item's text.
        setIntent(intent);
        notificationInfo = getIntent().getParcelableExtra("notification_info");
        if(notificationInfo != null){
            showNotification(notificationInfo);
        }
    }

    private void showNotification(NotificationInfo notification) {
        titleView.setText(notification.title);
        contentView.setText(notification.body);
        // With no picture URL, the picture, duration and badge are all hidden, so a duration is
        // shown only for items that also have a picture.
        if(TextUtils.isEmpty(notification.picUrl)){
            picView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            playIconView.setVisibility(View.GONE);
        }else {
            ImageLoadUtils.loadImageWithError(this, notification.picUrl, picView, R.drawable.block_default_icon);
            picView.setVisibility(View.VISIBLE);
            // The type picks the badge: "listening" gets the listen icon, "video", "vskit" and
            // "youtube" get the video icon, and any other type hides both the badge and the
            // duration.
            if(TextUtils.equals(notification.type, "listening")){
                playIconView.setImageResource(R.drawable.icons_listen_btn);
                durationView.setText(notification.duration);
                durationView.setVisibility(View.VISIBLE);
                playIconView.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals(notification.type, "video") ||
                    TextUtils.equals(notification.type, "vskit") ||
                    TextUtils.equals(notification.type, "youtube")){
                playIconView.setImageResource(R.drawable.icons_video);
                durationView.setText(notification.duration);
                durationView.setVisibility(View.VISIBLE);
                playIconView.setVisibility(View.VISIBLE);
            }else {
                durationView.setVisibility(View.GONE);
                playIconView.setVisibility(View.GONE);
            }
        }
        // The second argument is "0" for article, football_match and listening and "1" for vskit,
        // youtube and video; any other type, such as "live", sends no impression event.
        NotificationInfo info = this.notificationInfo;
        if(TextUtils.equals(info.type, "article") ||
                TextUtils.equals(info.type, "football_match")){
            AnalyticsReporter.reportNewsEvent(info.url,
                    "0", "01", "refer_pop_up_news");
        }else if(TextUtils.equals(info.type, "vskit")){
            AnalyticsReporter.reportNewsEvent(info.url,
                    "1", "01", "refer_pop_up_vskit");
        }else if(TextUtils.equals(info.type, "youtube")){
            AnalyticsReporter.reportNewsEvent(info.url,
                    "1", "01", "refer_pop_up_youtube");
        }else if(TextUtils.equals(info.type, "video")){
            AnalyticsReporter.reportNewsEvent(info.url,
                    "1", "01", "refer_pop_up_video");
        }else if(TextUtils.equals(info.type, "listening")){
            AnalyticsReporter.reportNewsEvent(info.url,
                    "0", "01", "refer_pop_up_listening");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_content:
            case R.id.iv_pic:
            case R.id.tv_read:
                if(notificationInfo != null && !TextUtils.isEmpty(notificationInfo.url)){
                    Map<String, String> map = UriUtils.parseQueryParams(Uri.parse(notificationInfo.url));
                    String articleId = map.get("id");
                    if(!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(notificationInfo.type)){
                        // Only the listed types open MainActivity, with the url as intent data in
                        // a new task; any other type still clears the badge, marks the id read and
                        // closes the pop-up, just without navigating.
                        switch (notificationInfo.type){
                            case "article":
                            case "video":
                            case "youtube":
                            case "football_match":
                            case "vskit":
                            case "listening":
                            case "specialCoverage":
                            case "live":
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(notificationInfo.url));
                                startActivity(intent);
                                break;
                        }
                        BadgeManager.setBadgeEnabled(false);
                        BadgeManager.updateBadge(this);
                        NotificationPermissionHelper.markAsRead(articleId);
                        // The first argument tells the read button ("pop_up1") apart from the
                        // content or picture ("pop_up"); the third is "0" only for articles and
                        // "1" for every other type.
                        AnalyticsReporter.reportNewsEvent(v.getId() == R.id.tv_read ? "pop_up1" : "pop_up",
                                notificationInfo.url, TextUtils.equals(notificationInfo.type, "article") ? "0" : "1", "action_push_click", "referrer_push");
                        finish();
                    }
                }
                break;
            case R.id.tv_other_news:
                // Unlike the read path, this sets no task flag and no data; both the navigation
                // and the channel extras are 0.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("DEFAULT_NIVAGITION_ITEM", 0);
                intent.putExtra("default_channel_item", 0);
                startActivity(intent);
                // The click is reported only when an item was loaded, but the pop-up finishes
                // either way.
                if(notificationInfo != null)
                AnalyticsReporter.reportNewsEvent(notificationInfo.url,
                        null, "button_click", "refer_pop_up_other_news");
                finish();
                break;
            case R.id.tv_close:
                if(notificationInfo != null)
                AnalyticsReporter.reportNewsEvent(notificationInfo.url,
                        null, "button_click", "refer_pop_up_close");
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Passing 0 for both animations makes the pop-up vanish without a transition on every path
        // that calls finish.
        super.finish();
        overridePendingTransition(0,0);
    }
}

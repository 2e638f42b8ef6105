/*
 * Opens the more menu over the current screen. start packs the content id, type, channel id and
 * whether the caller is a news detail into an Intent. onCreate passes them to MoreDialogFragment,
 * added under its TAG.
 */
package com.fentedex.news.detailmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The "more" menu of a feed item or detail screen: a see-through screen that shows
 * MoreDialogFragment (save, copy link, not interested, report) and closes with it.
 */
public class ReportActivity extends AppCompatActivity {

    public static void start(Activity activity, String contentId, int contentType, String channelId, boolean isNewsDetail) {
        // A null activity is ignored rather than started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra(MoreDialogFragment.CONTENT_ID, contentId);
        intent.putExtra(MoreDialogFragment.CONTENT_TYPE, contentType);
        intent.putExtra(MoreDialogFragment.CHANNEL_ID, channelId);
        intent.putExtra("isNewsDetail", isNewsDetail);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second menu.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Missing extras fall back to content type 0 and not a news detail; the fragment fills
            // android.R.id.content.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MoreDialogFragment.newInstance(
                            intent.getStringExtra(MoreDialogFragment.CONTENT_ID),
                            intent.getIntExtra(MoreDialogFragment.CONTENT_TYPE, 0),
                            intent.getStringExtra(MoreDialogFragment.CHANNEL_ID),
                            intent.getBooleanExtra("isNewsDetail", false)), MoreDialogFragment.TAG)
                    .commit();
        }
    }
}

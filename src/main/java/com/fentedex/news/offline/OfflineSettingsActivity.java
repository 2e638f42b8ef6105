/*
 * Passes the incoming channel list to a DownloadPanel and turns the panel's finish callback into
 * this activity's result. Leaving with the back icon sets no result, so the caller sees
 * RESULT_CANCELED with no data.
 */
package com.fentedex.news.offline;

import android.content.Intent;
import android.os.Bundle;

import com.fentedex.news.auth.AccountAuthActivity;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;

/**
 * Chooses the channels and the number of articles to download ("key_channel_list"), and hands
 * them back as "key_selected_list" and "key_selected_article_unit".
 */
public class OfflineSettingsActivity extends AccountAuthActivity implements DownloadPanel.SettingFinishListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_settings);
        findViewById(R.id.back_icon).setOnClickListener(v -> finish());
        ArrayList<OfflineChannelItem> channels = getIntent().getParcelableArrayListExtra("key_channel_list");
        DownloadPanel panel = findViewById(R.id.download_panel);
        panel.setChannels(channels, false);
        panel.setClickListener(this);
    }

    @Override
    public void onSettingFinish(ArrayList<OfflineChannelItem> channels, int articleUnit) {
        Intent data = new Intent();
        // The channels returned are whatever the panel hands back, under a key that differs from
        // the incoming one.
        data.putParcelableArrayListExtra("key_selected_list", channels);
        data.putExtra("key_selected_article_unit", articleUnit);
        // RESULT_OK is set only on this path.
        setResult(RESULT_OK, data);
        finish();
    }
}

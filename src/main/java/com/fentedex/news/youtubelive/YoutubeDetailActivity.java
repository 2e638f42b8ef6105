/*
 * Plays a single YouTube video from a link passed in the start intent. onCreate reduces the link
 * to a video id, adds a player fragment and initializes it with a listener that stores the player
 * in youTubePlayer. That listener loads videoId unless the player was restored. Back leaves
 * fullscreen first when a player exists and isFullscreen is set.
 */
package com.fentedex.news.youtubelive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.transsnet.news.more.common.R;

/**
 * Plays one YouTube clip of a live post in the YouTube player, full width; back leaves fullscreen
 * first.
 */
public class YoutubeDetailActivity extends AppCompatActivity {
    /**
     * Intent extra written by start and read back in onCreate.
     */
    private static final String KEY_URL = "url";

    boolean isFullscreen;
    YouTubePlayer youTubePlayer;
    String videoId;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, YoutubeDetailActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    /**
     * The video id of a YouTube link (watch?v=, youtu.be/, embed/), or the text itself when it is
     * no link.
     */
    static String videoIdOf(String url) {
        // A null, empty or non-http string is taken to be an id already, so "abc123" comes back
        // unchanged.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_detail);
        videoId = videoIdOf(getIntent().getStringExtra(KEY_URL));
        YouTubePlayerSupportFragment fragment = YouTubePlayerSupportFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.youtube_player, fragment).commitAllowingStateLoss();
        // youTubePlayer stays null until the listener's success callback runs, which is why
        // onBackPressed checks it.
        fragment.initialize(ApiKeys.getApiKey(), new YoutubeDetailActivity$1(this));
    }

    @Override
    public void onBackPressed() {
        if (isFullscreen && youTubePlayer != null) {
            youTubePlayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}

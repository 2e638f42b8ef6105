/*
 * Author homepage that shows the author's video list. It drives the shared video player on pause,
 * resume and back, and reloads author detail when the list fragment asks for it. When launched
 * from a fragment, it hands the ListVideo it was given back under result code 123, whatever the
 * user does on the page.
 */
package com.fentedex.news.follow.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.football.presenter.LeaguePresenter;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.video.ui.AuthorVideoListFragment;
import com.news.player.core.PlayerManager;
import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAuthorActivity extends AuthorHomepageActivity
        implements AuthorVideoListFragment.AuthorVideoListener{

    public static void start(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, VideoAuthorActivity.class);
        intent.putExtra("author_id", id);
        context.startActivity(intent);
    }

    /**
     * Request code 193 identifies this launch in the fragment's onActivityResult. The video extra
     * is passed back by onCreate.
     */
    public static void startForResult(Fragment fragment, ListVideo listVideo, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), VideoAuthorActivity.class);
        intent.putExtra("author_id", id);
        intent.putExtra("video", listVideo);
        fragment.startActivityForResult(intent, 193);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set at creation, so the caller gets the video back with code 123 even if
        // the page finishes at once. When opened through start, the extra is absent and null is
        // put instead.
        Intent intent = new Intent();
        intent.putExtra("video", (ListVideo)getIntent().getParcelableExtra("video"));
        setResult(123, intent);
    }

    @Override
    protected final List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        //视频
        fragments.add(AuthorVideoListFragment.newInstance(authorId));

        return fragments;
    }

    @Override
    protected final List<String> createTitles() {
        return Collections.emptyList();
    }

    @Override
    protected final String getShareTitle() {
        StringBuilder shareTitle = new StringBuilder();
        FollowLabelData data = ((LeaguePresenter) mPresenter).followData;
        if (data != null) {
            shareTitle.append(getString(R.string.follow_label_share_default, data.name));
        }
        shareTitle.append("\n");
        shareTitle.append("https://www.newsportal.example/");
        if (data != null) {
            // Builds the path here instead of calling ShareUtils. For id 42, language en and
            // country NG, it appends author/42?lang=en&country=NG&type=videos followed by a
            // newline.
            shareTitle.append("author/" + data.id
                    + String.format("?lang=%s&country=%s", CountryManager.getLanguageCode(), CountryManager.getCountryCode())
                    + "&type=videos\n");
        }

        return shareTitle.toString();
    }
    /**
     * Becomes true at the first pause and never resets. Every later resume therefore resumes the
     * player, but the first resume after creation does not.
     */
    private boolean wasPaused = false;

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        // The player is a shared instance, so it is paused here to stop playback while this page
        // is hidden.
        PlayerManager.getInstance(App.instance).pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            PlayerManager.getInstance(App.instance).resume();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press that the video player takes (leaving full screen) goes no further.
        if (!PlayerManager.getInstance(App.instance).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onReloadRequested() {
        mPresenter.loadAuthorDetail(authorId);
    }
}

/*
 * Shows short videos one per full-screen page in a vertical RecyclerView, all backed by the videos
 * list that the activity owns and hands to VskitAdapter. The list starts from the extras, or empty
 * when only "VIDEO_ID" is given. In that case loadVideo inserts the detail first and then calls
 * loadMore. loadMore appends feed pages when the adapter asks, and the loading flag keeps at most
 * one fetch running. Lifecycle callbacks pause and resume the adapter's current player, and
 * onDestroy releases players, the receiver, the popup and pending subscriptions.
 */
package com.fentedex.news.vskit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.vskit.adapter.VskitAdapter;
import com.fentedex.news.vskit.adapter.VskitVideoHolder;
import com.fentedex.news.vskit.net.ApiService;
import com.fentedex.news.vskit.widget.VskitTouchHelper;
import com.transsnet.news.more.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Swipe-watching of short videos: one full-screen page per video, the list growing from the vskit
 * feed as the user nears its end. Opened with a list and a position, or with "VIDEO_ID" alone
 * (push, notifications), which loads that video first.
 */
public class VskitDetailsActivity extends AppCompatActivity implements VskitAdapter.LoadMoreListener {
    private static final String KEY_VIDEOS = "videos";
    private static final String KEY_POSITION = "position";

    /**
     * Public so TipPopupTouchInterceptor can dismiss it; null until showTip first shows the tip.
     */
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    VskitAdapter adapter;
    /**
     * Shared with the adapter, so every add here must be followed by a notify call.
     */
    final ArrayList<ListVideo> videos = new ArrayList<>();
    /**
     * True while loadVideo or loadMore has a request out; loadMore returns early while it is set.
     */
    boolean loading;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(FragmentActivity activity, ArrayList<ListVideo> videos, int position) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VskitDetailsActivity.class);
        intent.putParcelableArrayListExtra(KEY_VIDEOS, videos);
        intent.putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vskit_details);
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        ArrayList<ListVideo> given = intent.getParcelableArrayListExtra(KEY_VIDEOS);
        if (given != null) {
            videos.addAll(given);
        }
        adapter = new VskitAdapter(videos, this, this);
        recyclerView.setAdapter(adapter);
        // Defaults to 0 when no position was passed; with an empty list this scrolls nowhere.
        recyclerView.scrollToPosition(intent.getIntExtra(KEY_POSITION, 0));

        String videoId = intent.getStringExtra("VIDEO_ID");
        if (!TextUtils.isEmpty(videoId)) {
            loadVideo(videoId);
        }
    }

    /**
     * Puts the video of that id first, then fills up from the feed.
     */
    private void loadVideo(String videoId) {
        // Set before the request so an adapter loadMore meanwhile does nothing, keeping the detail
        // video ahead of the feed.
        loading = true;
        ApiFactory.createService(com.fentedex.news.network.ApiService.class).getVideoDetail(videoId)
                .enqueue(new Callback<BaseResponse<ListVideo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ListVideo>> call, Response<BaseResponse<ListVideo>> response) {
                        // Cleared before loadMore below, which would otherwise return at once.
                        loading = false;
                        BaseResponse<ListVideo> body = response.body();
                        if (!isFinishing() && body != null && body.data != null) {
                            // Inserted at index 0, which shifts every position, hence the full
                            // notify.
                            videos.add(0, body.data);
                            adapter.notifyDataSetChanged();
                            // Posted so playback starts after the RecyclerView has laid out the
                            // new first page.
                            recyclerView.post(adapter::playSnappedVideo);
                        }
                        // The feed is fetched after the detail in both outcomes, so the list fills
                        // even when the detail fails.
                        loadMore(false);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<ListVideo>> call, Throwable t) {
                        loading = false;
                        loadMore(false);
                    }
                });
    }

    @Override
    public void loadMore(boolean isCurrentView) {
        if (loading || isFinishing()) {
            return;
        }
        loading = true;
        // Captured before the request; if the list was empty, for example after a failed detail
        // load, nothing is playing yet and the first page must start playback.
        boolean wasEmpty = videos.isEmpty();
        ApiService apiService = ApiFactory.createService(ApiService.class);
        disposables.add(apiService.vskitVideos().compose(IoMainTransformer.INSTANCE).subscribe(o -> {
            loading = false;
            BaseResponse<List<ListVideo>> response = (BaseResponse<List<ListVideo>>) o;
            // Any bizCode other than 10000, or null or empty data, adds nothing; loading is
            // already cleared, so a later call can try again.
            if (response.bizCode != 10000 || response.data == null || response.data.isEmpty()) {
                return;
            }
            // New items go at the end: with 5 videos and a page of 10, positions 5 to 14 are
            // inserted.
            int start = videos.size();
            videos.addAll(response.data);
            adapter.notifyItemRangeInserted(start, response.data.size());
            if (wasEmpty) {
                recyclerView.post(adapter::playSnappedVideo);
            }
        }, e -> loading = false));
    }

    /**
     * After the first frame of a video: the first time ever, a tip tells to swipe up for more; it
     * clears vskit_tip_1, after which the adapter shows the double-tap tip once.
     */
    public void showTip(int position) {
        // The pref defaults to true, so the tip shows on first use only; a negative position means
        // no video.
        if (position < 0 || isFinishing() || !SharedPrefsProvider.getMainPrefs().getBoolean("vskit_tip_1", true)) {
            return;
        }
        // Cleared before the popup is built, so the tip counts as shown even if showing it fails.
        SharedPrefsProvider.getMainPrefs().edit().putBoolean("vskit_tip_1", false).apply();
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_tip1, null, false);
        ((TextView) popupView.findViewById(R.id.tvb)).setText(R.string.vskit_swipe_up);
        // -2 is WRAP_CONTENT for both width and height.
        popupWindow = new PopupWindow(popupView, -2, -2);
        // The interceptor consumes every touch on the popup and dismisses it.
        popupWindow.setTouchInterceptor(new TipPopupTouchInterceptor(this));
        popupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
        VskitTouchHelper.showTip(popupWindow);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VskitVideoHolder holder = adapter.getCurrentPlayer();
        if (holder != null && holder.player != null) {
            holder.player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VskitVideoHolder holder = adapter.getCurrentPlayer();
        // A video whose pause icon is visible stays paused when the activity comes back.
        if (holder != null && holder.player != null && holder.pauseIcon.getVisibility() != View.VISIBLE) {
            holder.player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposed so a feed page arriving later does not touch the adapter.
        disposables.dispose();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (adapter.networkReceiver != null) {
            // The receiver belongs to the adapter but is unregistered through this activity.
            unregisterReceiver(adapter.networkReceiver);
        }
        // Holders are weakly held; collected ones are skipped, and each live player is released
        // and nulled so it is not used again.
        for (WeakReference<VskitVideoHolder> reference : adapter.playerHolders) {
            VskitVideoHolder holder = reference.get();
            if (holder != null && holder.player != null && holder.player.player != null) {
                holder.player.player.release();
                holder.player.player = null;
            }
        }
    }
}

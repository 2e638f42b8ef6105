/*
 * Loads one poll by id through voteDetail and, once it arrives, puts a VoteDetailFragment into
 * fl_content. Until then the loading view covers the screen with a spinner, an empty text or an
 * error text. Any tap on the loading view calls loadVote again. start is the entry point and
 * writes the extras that onCreate reads back. The latest subscription is kept so onDestroy can
 * dispose it.
 */
package com.fentedex.news.vote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.base.BaseActivity2;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.VoteData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util2.IoMainTransformer;
import com.fentedex.news.vote.contract.VoteContract;
import com.fentedex.news.vote.fragment.VoteDetailFragment;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.common.R;

import io.reactivex.disposables.Disposable;

/**
 * One poll: loads it by id (voteDetail) and shows it in a VoteDetailFragment, where the user
 * votes; a tap on the loading view after a failure loads again.
 */
public class VoteDetailActivity extends BaseActivity2 implements VoteContract.VoteView {
    /**
     * Extra keys written by start; onCreate reads only vote_id back.
     */
    private static final String KEY_VOTE_ID = "vote_id";
    private static final String KEY_OPEN_COMMENT = "open_comment";

    private LoadingViewNew loadingView;
    private String voteId;
    /**
     * The subscription of the latest loadVote, assigned anew on each call and disposed in
     * onDestroy so no callback runs on a destroyed activity.
     */
    private Disposable disposable;

    public static void start(Context context, String voteId, boolean openComment) {
        // A null or empty id opens nothing, since voteDetail needs an id to load.
        if (TextUtils.isEmpty(voteId)) {
            return;
        }
        Intent intent = new Intent(context, VoteDetailActivity.class);
        intent.putExtra(KEY_VOTE_ID, voteId);
        intent.putExtra(KEY_OPEN_COMMENT, openComment);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        voteId = getIntent().getStringExtra(KEY_VOTE_ID);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        loadingView = findViewById(R.id.loading_view_list);
        // The loading view doubles as the retry button after an error or empty result.
        loadingView.setOnClickListener(v -> loadVote());
        loadVote();
    }

    private void loadVote() {
        // Shown before each request because a previous successful load left the view GONE.
        showLoading();
        disposable = ApiFactory.getApiServiceWithNewsUser(ApiService.class).voteDetail(voteId)
                .compose(IoMainTransformer.INSTANCE)
                .subscribe(response -> {
                    VoteData data = ((BaseResponse<VoteData>) response).data;
                    // No data means the loading view stays visible with the empty text and no
                    // fragment is added.
                    if (data == null) {
                        showEmpty();
                    } else {
                        // The loading view is hidden before the fragment goes in, so it no longer
                        // covers the content.
                        hideLoading();
                        showVoteData(data);
                    }
                }, error -> showError());
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    @Override
    public void showVoteData(VoteData vote) {
        // replace, not add, so a reload swaps out any earlier fragment; commitAllowingStateLoss
        // lets a response arriving after state is saved still commit.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, VoteDetailFragment.newInstance(vote))
                .commitAllowingStateLoss();
    }

    @Override
    public void showError() {
        // The view stays visible with this text, so its tap listener can retry.
        loadingView.showError(getString(R.string.time_out));
    }

    @Override
    public void showEmpty() {
        loadingView.showEmpty(getString(R.string.data_not_available_now));
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}

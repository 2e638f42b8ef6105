/*
 * Footer row that loads the next page of the list. Binding the row calls presenter.loadMore at
 * once, and a tap on the loading view runs another load through LoadingMoreClickListener. Each
 * call passes a listener that maps load start, error, success, empty, retry and finish to states
 * of the LoadingMoreNew view. The two listeners differ only in what they show for empty and retry
 * results.
 */
package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.FollowListContract;
import com.fentedex.news.widget.LoadingMoreNew;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class LoadingHolder extends ArticleViewHolder2<LoadingMoreData> {

    @Override
    public final void refresh() {
        // Every refresh starts a load with a new listener.
        presenter.loadMore(new FollowListContract.LoadListener() {
            @Override
            public void onLoadStart() {
                loadingView.showLoading();
            }

            @Override
            public void onLoadError(int recommError) {
                // A zero error code shows the generic empty state; any other value is used as a
                // string resource id for the message.
                if (recommError == 0) {
                    loadingView.showEmptyState();
                } else {
                    loadingView.showEmpty(loadingView.getResources().getString(recommError));
                }
            }

            @Override
            public void onLoadSuccess() {
                // Success hides the whole footer.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadEmpty() {
                loadingView.showError(App.instance.getString(R.string.no_internet));
            }

            @Override
            public void onLoadRetry() {
                loadingView.showError(App.instance.getString(R.string.load_failed));
            }

            @Override
            public void onLoadFinish() {
                loadingView.showAreaHint(fragment, activity);
            }
        });
    }

    private LoadingMoreNew loadingView;

    /**
     * Kept for showAreaHint, which needs both the activity and the fragment.
     */
    private Activity activity;

    private Fragment fragment;

    public LoadingHolder(@NonNull Activity activity, @NonNull Fragment fragment,
                         @NonNull View itemView) {
        super(activity, fragment, itemView);
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void initView(@NonNull View view) {
        loadingView = (LoadingMoreNew) view.findViewById(R.id.loading);
        TextView loadingHint = (TextView) view.findViewById(R.id.loading_hint);
        loadingHint.setText(loadingHint.getResources().getString(R.string.loading_more_news));
        // A tap anywhere on the loading view retries through retryLoadMore.
        loadingView.setOnClickListener(new LoadingMoreClickListener(this));
    }

    /**
     * Package-private so LoadingMoreClickListener can call it; starts a new load with its own
     * listener.
     */
    final void retryLoadMore() {
        presenter.loadMore(new FollowListContract.LoadListener() {
            @Override
            public void onLoadStart() {
                loadingView.showLoading();
            }

            @Override
            public void onLoadError(int recommError) {
                if (recommError == 0) {
                    loadingView.showEmptyState();
                } else {
                    loadingView.showEmpty(loadingView.getResources().getString(recommError));
                }
            }

            @Override
            public void onLoadSuccess() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadEmpty() {
                loadingView.showErrorState();
            }

            @Override
            public void onLoadRetry() {
                loadingView.showError(loadingView.getResources().getString(R.string.failed));
            }

            @Override
            public void onLoadFinish() {
                loadingView.showAreaHint(fragment, activity);
            }
        });
    }

    @Override
    public final void bindPayloads(List list) {
    }
}

/*
 * Lists matches with a paging footer. A Match entry whose id is "loading_type" becomes a loading
 * row, one whose id is "no_more_data" becomes an end-of-list row, and every other entry is bound
 * by MatchListHolder2. Binding the loading row calls LoadMoreListener.onLoadMore, so bringing that
 * row on screen is what requests more data. Every bind of that row calls the listener again.
 */
package com.fentedex.news.football.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.viewholder.MatchListHolder2;
import com.fentedex.news.football.data.Match;
import com.transsnet.news.more.common.R;

import java.util.List;

public final class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LoadMoreListener listener;
    private List<Match> matches;
    private Fragment fragment;
    private String tag;

    public MatchListAdapter(Fragment fragment, List<Match> matches, LoadMoreListener listener,
                            String tag) {
        this.fragment = fragment;
        this.matches = matches;
        this.listener = listener;
        this.tag = tag;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The no-more-data row is inflated with the fragment's context, not the parent's, so the
        // fragment must be attached when that row is created.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_match_loading, parent, false);
            return new LoadingViewHolder(v);
        } else if (viewType == 0) {
            return new MatchListHolder2(parent, tag);
        } else {
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_no_more_data, parent, false);
            return new NoMoreDataViewHolder(v);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind of the loading row, including a rebind of the same row, calls onLoadMore once;
        // a null listener simply skips the request.
        if (holder instanceof LoadingViewHolder) {
            if (listener != null) {
                listener.onLoadMore();

            }
        }
        else if (holder instanceof MatchListHolder2) {
            Match match = matches.get(position);

            ((MatchListHolder2) holder).bind(match);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list yields zero rows.
        if (matches == null) {
            return 0;
        } else return matches.size();
    }

    @Override
    public final int getItemViewType(int position) {
        Match match = matches.get(position);
        // Every entry, sentinels included, needs a non-null match id, because equals is called on
        // it.
        boolean isLoading = match.getMatchId().equals("loading_type");
        boolean isNoMoreData = match.getMatchId().equals("no_more_data");

        // Type codes are 1 for loading, 2 for no more data and 0 for a real match. For example,
        // two matches followed by a "loading_type" entry yield types 0, 0, 1.
        if (isLoading) {
            return 1;
        } else if (isNoMoreData) {
            return 2;
        } else {
            return 0;
        }
    }

    final class LoadingViewHolder extends BaseViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            View loadIv = itemView.findViewById(R.id.loading);
            TextView loadHint = itemView.findViewById(R.id.loading_hint);
            // The hint is set once when the row is created; binding a loading row changes no
            // views.
            String hint = loadHint.getResources().getString(R.string.loading_more);
            loadHint.setText(hint);
        }
    }

    final class NoMoreDataViewHolder extends BaseViewHolder {

        public NoMoreDataViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}

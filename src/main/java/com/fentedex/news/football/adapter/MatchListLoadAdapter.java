/*
 * Lists matches and appends paging rows driven by sentinel entries. An entry whose match id is
 * "loading_type" becomes a loading row, and binding it calls LoadMoreListener.onLoadMore to ask
 * for the next page. An entry with "no_more_data" becomes an end-of-list row, and every other
 * entry is a real match bound by MatchListHolder2 with the tag given to the constructor.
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

public final class MatchListLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LoadMoreListener listener;
    private List<Match> matches;
    private Fragment fragment;
    private String tag;


    public MatchListLoadAdapter(Fragment fragment, String tag, List<Match> matches, LoadMoreListener listener) {
        this.fragment = fragment;
        this.tag= tag;
        this.matches = matches;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type from getItemViewType selects the holder: 1 for loading, 0 for a match, and
        // anything else, in practice 2, for no more data.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_match_loading, parent, false);
            return new LoadingViewHolder(v);
        } else if(viewType ==0){
            return new MatchListHolder2(parent,tag);
        }else {
            // Uses the fragment's context for this row, so the fragment must be attached when the
            // row is created.
            View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_no_more_data, parent, false);
            return new NoMoreDataViewHolder(v);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The load request is tied to binding. Each time the loading row is bound, even again
        // after recycling, onLoadMore runs once; a null listener disables paging.
        if (holder instanceof LoadingViewHolder) {
            if (listener != null) {
                listener.onLoadMore();

            }
        }else if(holder instanceof MatchListHolder2){
            Match match = matches.get(position);
            ((MatchListHolder2) holder).bind(match);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list gives an empty adapter.
        if(matches == null) {
            return 0;
        }else return matches.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Both comparisons call equals on the match id, so each entry must carry a non-null id.
        Match match = matches.get(position);
        boolean isLoading = match.getMatchId().equals("loading_type");
        boolean isNoMoreData = match.getMatchId().equals("no_more_data");

        // Example: entries [match, match, "no_more_data"] map to types 0, 0, 2, which gives two
        // match rows and a closing row.
        if(isLoading){
            return 1;
        } else if(isNoMoreData) {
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
            // The loading_more text is applied once in the constructor, since onBindViewHolder
            // changes nothing on this row.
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

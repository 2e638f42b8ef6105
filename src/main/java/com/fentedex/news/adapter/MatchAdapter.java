/*
 * Displays a list of Match objects in a RecyclerView, each row built by MatchListHolder2 and
 * filled through its bind method. The tag and subTag values given at construction are passed to
 * every holder it creates. A null list shows no rows.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fentedex.news.viewholder.MatchListHolder2;
import com.fentedex.news.football.data.Match;

import java.util.List;

public final class MatchAdapter extends RecyclerView.Adapter {

    private List<Match> matches;

    @Nullable
    private Activity activity;

    @Nullable
    private Fragment fragment;

    private String subTag;

    private String tag;

    public MatchAdapter(Activity activity, Fragment fragment, List<Match> articles, String tag) {
        this.activity = activity;
        this.fragment = fragment;
        this.matches = articles;
        this.tag = tag;
    }

    /**
     * The shorter constructor leaves subTag null, so holders then receive null for it.
     */
    public MatchAdapter(Activity activity, Fragment fragment, List<Match> articles, String tag, String subTag) {
        this.activity = activity;
        this.fragment = fragment;
        this.matches = articles;
        this.tag = tag;
        this.subTag = subTag;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MatchListHolder2 baseViewHolder = (MatchListHolder2) holder;
        baseViewHolder.bind(matches.get(position));
    }

    @Override
    public final int getItemCount() {
        // A null match list gives an empty list rather than an exception.
        return matches == null ? 0 : matches.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MatchListHolder2 holder;
        // viewType is ignored because every row uses the same holder type.
        holder = new MatchListHolder2(parent, tag, subTag);
        return holder;
    }
}

/*
 * Drives the listening home list from the presenter's data list. The list is read on every call
 * rather than copied, so count, view type and bound data follow the presenter's current list. Each
 * entry's getType() value selects one of five holder kinds. Each holder is inflated from its own
 * layout and given the activity and fragment. Binding hands the entry at that position to the
 * holder's bind method.
 */
package com.fentedex.news.listening.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.listening.contract.ListenHomeContract;
import com.fentedex.news.listening.holder.BaseHolder;
import com.fentedex.news.listening.holder.ChannelAuthorsHolder;
import com.fentedex.news.listening.holder.ListenChannelHolder;
import com.fentedex.news.listening.holder.ListenTitleHolder;
import com.fentedex.news.listening.holder.RecommendAuthorsHolder;
import com.fentedex.news.listening.holder.SubscribedAuthorsHolder;
import com.transsnet.news.more.common.R;

public final class ListenHomeAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ListenHomeContract.Presenter presenter;

    private Fragment fragment;

    public ListenHomeAdapter(Activity activity, Fragment fragment, ListenHomeContract.Presenter presenter) {
        this.activity = activity;
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    public final int getItemCount() {
        return presenter.getDataList().size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The entry's own type code is used as the view type, so it must be one of the values
        // handled in onCreateViewHolder or holder creation throws.
        return presenter.getDataList().get(position).getType();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Activity act = activity;
        Fragment frag = fragment;
        // Types 1 to 5 map to channel, subscribed authors, recommended authors, channel authors
        // and title rows. Any other value throws, so a new data type needs its own case here.
        switch (viewType) {

            case 5:
                return new ListenTitleHolder(act, frag,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen_title,
                                parent, false));

            case 1:
                return new ListenChannelHolder(act, frag,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen_channel,
                                parent, false));

            case 4:
                return new ChannelAuthorsHolder(act, frag,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen_channel_authors,
                                parent, false));

            case 2:
                return new SubscribedAuthorsHolder(act, frag,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen_subscribed,
                                parent, false));

            case 3:
                return new RecommendAuthorsHolder(act, frag,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_listen_you_may_like,
                                parent, false));

            default:
                throw new RuntimeException("Error View type: " + viewType);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position indexes the same presenter list that getItemCount measures. The cast below
        // requires every holder returned by onCreateViewHolder to be a BaseHolder.
        BaseData data = presenter.getDataList().get(position);
        ((BaseHolder) holder).bind(data);
    }
}

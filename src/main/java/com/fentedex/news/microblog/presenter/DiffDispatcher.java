/*
 * Consumer that ignores the value it receives. It diffs the presenter's previousItems snapshot
 * against its current items through ChannelDiffCallback and sends the resulting updates to the
 * presenter's adapter. It depends on previousItems holding the list as it was before the latest
 * change, which RemoveItemOnSubscribe fills.
 */
package com.fentedex.news.microblog.presenter;

import android.support.v7.util.DiffUtil;

import com.fentedex.news.adapter.ChannelDiffCallback;

import io.reactivex.functions.Consumer;

public final class DiffDispatcher implements Consumer {

    private final MicroBlogListPresenter presenter;

    public DiffDispatcher(MicroBlogListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object o) {
        MicroBlogListPresenter presenter = this.presenter;
        DiffUtil.calculateDiff(new ChannelDiffCallback(presenter.previousItems, presenter.items))
                .dispatchUpdatesTo(presenter.adapter);
    }
}

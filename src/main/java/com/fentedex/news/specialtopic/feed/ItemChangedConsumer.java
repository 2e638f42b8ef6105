/*
 * Receives the Integer row position emitted by the comment count source and tells the presenter's
 * adapter that row changed, so the row is rebound.
 */
package com.fentedex.news.specialtopic.feed;

import io.reactivex.functions.Consumer;

final class ItemChangedConsumer implements Consumer {

    private final SpecialTopicPresenter presenter;

    @Override
    public final void accept(Object obj) {
        SpecialTopicPresenter presenter = this.presenter;
        presenter.adapter.notifyItemChanged(((Integer) obj).intValue());
    }

    ItemChangedConsumer(SpecialTopicPresenter presenter) {
        this.presenter = presenter;
    }
}

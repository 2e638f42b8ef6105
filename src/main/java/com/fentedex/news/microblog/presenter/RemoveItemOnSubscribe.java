/*
 * On subscribe, copies the presenter's items into previousItems, then removes every item whose id
 * equals itemId, emits one value and completes. Taking the snapshot first lets a consumer such as
 * DiffDispatcher compare the old list with the edited one.
 */
package com.fentedex.news.microblog.presenter;

import com.fentedex.news.data.BaseData;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Iterator;

public final class RemoveItemOnSubscribe implements ObservableOnSubscribe {

    private final MicroBlogListPresenter presenter;
    private final String itemId;

    public RemoveItemOnSubscribe(MicroBlogListPresenter presenter, String itemId) {
        this.presenter = presenter;
        this.itemId = itemId;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        MicroBlogListPresenter presenter = this.presenter;
        String commentId = this.itemId;
        Iterator<BaseData> iterator = presenter.items.iterator();
        presenter.previousItems.clear();
        presenter.previousItems.addAll(presenter.items);
        while (iterator.hasNext()) {
            // Each item's id is compared with itemId, so a null itemId matches nothing, and every
            // match is removed, not only the first.
            if (iterator.next().getId().equals(commentId)) {
                iterator.remove();
            }
        }
        emitter.onNext(1);
        emitter.onComplete();
    }
}

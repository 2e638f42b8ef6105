/*
 * Singleton transformer that runs the upstream subscription on the io scheduler and delivers
 * emissions on the Android main thread, so blocking work stays off the UI while subscribers may
 * update views.
 */
package com.fentedex.news.util2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class IoMainTransformer implements ObservableTransformer {

    public static final ObservableTransformer INSTANCE = new IoMainTransformer();

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private IoMainTransformer() {
    }

}

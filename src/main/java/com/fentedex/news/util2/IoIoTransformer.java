/*
 * Singleton transformer that subscribes upstream and delivers emissions on the io scheduler, so
 * both the work and the downstream handling stay on background threads.
 */
package com.fentedex.news.util2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

public final class IoIoTransformer implements ObservableTransformer {

    public static final ObservableTransformer INSTANCE = new IoIoTransformer();

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    private IoIoTransformer() {
    }

}

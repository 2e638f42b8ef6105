/*
 * RxJava flatMap step that unwraps a BaseResponse whose data is a HeadlineBean and emits that
 * bean's headlines one at a time as a new Observable.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.HeadlineBean;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

final class HeadlineFlattener implements Function {
    static final Function mapper = new HeadlineFlattener();

    private HeadlineFlattener() {
    }

    @Override
    public final Object apply(Object obj) {
        return Observable.fromIterable(((HeadlineBean) ((BaseResponse) obj).data).headlines);
    }
}

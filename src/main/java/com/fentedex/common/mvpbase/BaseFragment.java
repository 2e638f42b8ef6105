package com.fentedex.common.mvpbase;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Lazily loading fragment of the MVP screens: creates the presenter and model named by the type
 * arguments and binds them to this view.
 */
public abstract class BaseFragment<P extends BasePresenter, M extends BaseModel> extends LazyBaseFragment implements BaseView {
    public P mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, which comes before onViewCreated, so initView and loadData can already
        // use mPresenter.
        mPresenter = BasePresenter.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}

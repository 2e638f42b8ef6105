package com.fentedex.common.mvpbase;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base of the MVP screens: creates the presenter and model named by the type arguments
 * and binds them to this view.
 */
public abstract class BaseActivity<P extends BasePresenter, M extends BaseModel> extends AppCompatActivity implements BaseView {
    public P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate. This is null when the first type argument isn't a concrete class,
        // hence the null check in onDestroy.
        mPresenter = BasePresenter.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // From here on, pending subscriptions are dropped and getView() returns null.
            mPresenter.detachView();
        }
    }
}

package com.fentedex.news.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A holder base that binds by adapter position. Subclasses find their child views in initView,
 * which runs from this constructor.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    public String channelId;
    protected Activity mActivity;

    public BaseHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(itemView);
        this.mActivity = activity;
        initView(itemView);
    }

    protected abstract void initView(@NonNull View itemView);

    protected abstract void onRecycled();

    protected abstract void bindPayloads(List payloads);

    protected abstract void bind(int position);
}

/*
 * Abstract base for the list rows of the listening screens: the constructor stores the hosting
 * activity and fragment, then calls initViews so each subclass can look up its child views; bind
 * is then called with the item's data each time the row is shown.
 */
package com.fentedex.news.listening.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.data.BaseData;

public abstract class BaseHolder extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected Activity activity;

    public BaseHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.activity = activity;
        // initViews runs inside the superclass constructor, before any field initializers in a
        // subclass; subclasses must set their fields here rather than in declarations.
        initViews(itemView);
    }

    protected abstract void initViews(View itemView);

    public abstract void bind(BaseData data);
}

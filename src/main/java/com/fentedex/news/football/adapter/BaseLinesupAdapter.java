/*
 * Base for adapters that feed a LinesupLayout: a subclass builds one view per item through
 * createView, and each item gives its X and Y through LinesupPosition.
 */
package com.fentedex.news.football.adapter;

import android.view.View;

import com.fentedex.news.football.widget.LinesupLayout;

import java.util.List;

public abstract class BaseLinesupAdapter<T extends BaseLinesupAdapter.LinesupPosition> {

    public List<T> items;
    public LinesupExtra extra;

    public BaseLinesupAdapter(List<T> items) {
        this.items = items;
    }

    public abstract View createView(LinesupLayout parent,T item);

    public interface LinesupExtra {
    }

    public interface LinesupPosition {
        float getX();
        float getY();
    }

}

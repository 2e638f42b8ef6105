package com.fentedex.news.detail.model;

/**
 * One row of the video detail list: its view type and the model it shows. The types are 0 video
 * info, 1 share, 2 related video, 4 hot comment, 5 comment, 6 load more and 7 a state row.
 */
public class AdapterItem<T> {
    /**
     * The type selects the holder in VideoDetailAdapter. item must be the model that type expects,
     * or the cast in onBindViewHolder fails.
     */
    public int type;
    public T item;

    public T getData() {
        return item;
    }

    public void setData(T item) {
        this.item = item;
    }
}

/*
 * Forwards every click on the view it is attached to to the holder's openSpecialTopic.
 */
package com.fentedex.news.viewholder;

import android.view.View;

final class ReadMoreClickListener implements View.OnClickListener {
    private final ReadMoreHolder holder;

    ReadMoreClickListener(ReadMoreHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.openSpecialTopic();
    }
}

/*
 * Click handler that showStatus puts on the vote button of the side the user did not pick once a
 * vote exists. It only shows a short toast with the can-not-vote text.
 */
package com.fentedex.news.football.activity;

import android.view.View;
import android.widget.Toast;

import com.fentedex.common.widget.ToastUtils;
import com.transsnet.news.more.common.R;

final class CannotVoteClickListener implements View.OnClickListener {
    private final MatchDetailsActivity activity;

    @Override
    public final void onClick(View v) {
        ToastUtils.makeText(activity, activity.getString(R.string.can_not_vote), Toast.LENGTH_SHORT).show();
    }

    CannotVoteClickListener(MatchDetailsActivity activity) {
        this.activity = activity;
    }
}

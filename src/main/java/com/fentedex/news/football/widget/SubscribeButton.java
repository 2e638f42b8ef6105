/*
 * A match subscribe control that shows one child at a time: an icon for the subscription state, a
 * progress bar while loading, or a score text. getStatus derives the state from the text's
 * visibility and the last value given to setSubscribe. SubscribeButtonClickListener uses that
 * status to pick a StatusListener callback. sendSubscribeEvent broadcasts a subscription change as
 * a MatchHolder over the RxBus singleton.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.RxBus;
import com.transsnet.news.more.common.R;

public class SubscribeButton extends FrameLayout {
    /**
     * Last value given to setSubscribe; showLoading and showEvent leave it unchanged.
     */
    private boolean subscribed;
    public AppCompatImageView iconView;
    public TextView textView;
    public ProgressBar progressBar;

    public SubscribeButton(Context context) {
        this(context, null);
    }

    public SubscribeButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context, R.layout.layout_subscribe_button, this);
        iconView = rootView.findViewById(R.id.iv);
        textView = rootView.findViewById(R.id.tv);
        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * Returns the button to icon mode and picks the subscribed or subscribe icon.
     */
    public void setSubscribe(boolean subscribed) {
        this.subscribed = subscribed;
        progressBar.setVisibility(GONE);
        textView.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        if (subscribed) {
            iconView.setImageResource(R.drawable.ic_icon_subscribed);
        } else {
            iconView.setImageResource(R.drawable.ic_ico_subscribe);
        }
    }

    /**
     * The text is hidden too, so while loading getStatus still reports 1 or 2 from the last
     * setSubscribe.
     */
    public final void showLoading() {
        iconView.setVisibility(GONE);
        textView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Shows the score ("home - away", the other way round in RTL) in place of the icon; blank
     * scores show "VS".
     */
    public final void showEvent(String homeScore, String awayScore) {
        iconView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        String text = RtlUtils.isRtl(getContext()) ? awayScore + " - " + homeScore : homeScore + " - " + awayScore;
        // Scores that are empty or made only of spaces count as blank; e.g. "" with " " shows VS.
        if (TextUtils.isEmpty((homeScore + awayScore).replace(" ", ""))) {
            text = "VS";
        }
        textView.setText(text);
    }

    /**
     * @return 1 when subscribed, 2 when not subscribed, 3 while the text is shown
     */
    public int getStatus() {
        if (textView.getVisibility() == GONE) {
            return subscribed ? 1 : 2;
        }
        return 3;
    }

    /**
     * Callbacks picked by SubscribeButtonClickListener: status 1 calls onSubscribed, status 2
     * calls onUnsubscribed.
     */
    public interface StatusListener {
        void onSubscribed(SubscribeButton button);

        void onUnsubscribed(SubscribeButton button);
    }

    /**
     * Posts the state and match on the shared RxBus; SubscribeButton2.setSubscribeState posts the
     * same event type.
     */
    public static void sendSubscribeEvent(boolean subscribed, Match match) {
        RxBus.SingletonHolder.getInstance().post(new MatchHolder(subscribed, match));
    }

}

/*
 * A subscribe control built from a FollowButton and a score text, showing one of them at a time.
 * setSubscribe and showFollowButton bring back the follow button, and showScore swaps in the text.
 * getStatus reports 1, 2 or 3 from the text's visibility and the stored flag. setStatusListener
 * installs a click handler that, on the first tap of an unsubscribed button, shows a dialog and
 * calls the listener only when the dialog closes. The preferences flag that gates this dialog is
 * the same one SubscribeButtonClickListener uses.
 */
package com.fentedex.news.football.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.base2.MatchHolder;
import com.fentedex.news.football.data.Match;
import com.fentedex.news.util2.RtlUtils;
import com.fentedex.news.util2.RxBus;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.common.R;

public class SubscribeButton2 extends FrameLayout {
    /**
     * Last value given to setSubscribe, read by getStatus while the text is hidden.
     */
    private boolean subscribed;
    private FollowButton followButton;
    private TextView textView;

    public SubscribeButton2(Context context) {
        this(context, null);
    }

    public SubscribeButton2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribeButton2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = inflate(context, R.layout.layout_subscribe_button2, this);
        followButton = rootView.findViewById(R.id.followButton);
        // The FollowButton gets the subscribed and subscribe strings as its two texts.
        followButton.setButtonTexts(getResources().getString(R.string.btn_subscribed),
                getResources().getString(R.string.btn_subscribe));
        textView = rootView.findViewById(R.id.tv);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    public final void showScore(String homeTeam, String awayTeam) {
        followButton.setVisibility(GONE);
        textView.setVisibility(VISIBLE);

        // Home comes first and RTL swaps the order; e.g. "2" and "1" read "2 - 1" in LTR and "1 -
        // 2" in RTL.
        String text = homeTeam + " - " + awayTeam;
        if (RtlUtils.isRtl(getContext())) {
            text = awayTeam + " - " + homeTeam;
        }

        // Empty or space-only values on both sides show VS instead.
        if (TextUtils.isEmpty((homeTeam + awayTeam).replace(" ", ""))) {
            text = "VS";
        }

        textView.setText(text);
    }

    public void setSubscribe(boolean subscribed) {
        this.subscribed = subscribed;

        textView.setVisibility(GONE);
        followButton.setVisibility(VISIBLE);
        // The follow button shows the state itself; the field only backs getStatus.
        followButton.setFollowed(subscribed);
    }

    public final void showFollowButton() {
        // The text is hidden and the follow button is made visible, even if showScore ran last.
        followButton.setVisibility(VISIBLE);
        // The stored flag is left as it was, so getStatus still reports 1 or 2 during loading.
        followButton.showLoading();
        textView.setVisibility(GONE);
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
     * Replaces any earlier click listener on this view; the listener and FragmentManager are
     * captured and used on every later click.
     */
    public final void setStatusListener(StatusListener listener, FragmentManager fragmentManager) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The dialog appears only while SubscribeButton_FIRST is still true (its default)
                // and the status is 2; otherwise the listener is called at once.
                if (SharedPrefsProvider.getMainPrefs().getBoolean("SubscribeButton_FIRST", true) &&
                        getStatus() == 2) {
                    // 首次订阅时弹出提示
                    CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
                    builder.title = getContext().getString(R.string.subscribed);
                    builder.message = getResources().getString(R.string.match_subscribed);
                    // Cancelling and OK both clear the flag before notifying, so the dialog
                    // appears once; the status is read again when the dialog closes, so a change
                    // made meanwhile decides the callback.
                    builder.setCancelable(true, new CommonDialogFragment.Builder.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog) {
                                    super.onClick(dialog);

                                    SharedPrefsProvider.getMainPrefs().edit().putBoolean("SubscribeButton_FIRST", false).apply();
                                    int status = getStatus();
                                    if (status == 1) {
                                        listener.onSubscribed(SubscribeButton2.this);
                                    } else if (status == 2) {
                                        listener.onUnsubscribed(SubscribeButton2.this);
                                    }
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new CommonDialogFragment.Builder.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog) {
                                            super.onClick(dialog);

                                            SharedPrefsProvider.getMainPrefs().edit().putBoolean("SubscribeButton_FIRST", false).apply();
                                            int status = getStatus();
                                            if (status == 1) {
                                                listener.onSubscribed(SubscribeButton2.this);
                                            } else if (status == 2) {
                                                listener.onUnsubscribed(SubscribeButton2.this);
                                            }

                                            // Only the OK path dismisses the dialog here.
                                            dialog.dismiss();
                                        }
                                    }).show(fragmentManager);
                } else {
                    // Status 3, while the score text shows, calls neither callback.
                    int status = getStatus();
                    if (status == 1) {
                        listener.onSubscribed(SubscribeButton2.this);
                    } else if (status == 2) {
                        listener.onUnsubscribed(SubscribeButton2.this);
                    }
                }
            }
        });
    }

    public interface StatusListener {
        void onSubscribed(SubscribeButton2 button);

        void onUnsubscribed(SubscribeButton2 button);
    }

    /**
     * Broadcasts the state with its match over the RxBus singleton.
     */
    public static void setSubscribeState(boolean subscribe, Match match) {
        RxBus.SingletonHolder.getInstance().post(new MatchHolder(subscribe, match));
    }
}

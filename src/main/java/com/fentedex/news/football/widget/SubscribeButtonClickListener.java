/*
 * Click handler for SubscribeButton that routes a tap to its StatusListener. The first tap of an
 * unsubscribed button is tracked by the SubscribeButton_FIRST flag in the main shared preferences.
 * That tap shows a dialog and holds the callback until the dialog is cancelled or confirmed, and
 * later taps call the listener at once. SubscribeButton2 uses the same flag, so clearing it in
 * either class stops the dialog for both.
 */
package com.fentedex.news.football.widget;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fentedex.common.widget.CommonDialogFragment;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.transsnet.news.more.common.R;

public final class SubscribeButtonClickListener implements View.OnClickListener {

    /**
     * Its getStatus picks the callback, and its context and resources supply the dialog texts.
     */
    final SubscribeButton button;
    final SubscribeButton.StatusListener listener;
    /**
     * Used only to show the first-time dialog.
     */
    final FragmentManager fragmentManager;

    public SubscribeButtonClickListener(
            SubscribeButton button,
            SubscribeButton.StatusListener listener,
            FragmentManager fragmentManager) {
        this.button = button;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onClick(View v) {
        // An unset flag counts as the first time; a subscribed button or one showing a score skips
        // the dialog.
        if (SharedPrefsProvider.getMainPrefs().getBoolean("SubscribeButton_FIRST", true) &&
                button.getStatus() == 2) {
            // 首次订阅时弹出提示
            CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder();
            builder.title = button.getContext().getString(R.string.subscribed);
            builder.message = button.getResources().getString(R.string.match_subscribed);
            builder.setCancelable(true, new CommonDialogFragment.Builder.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog) {
                            super.onClick(dialog);

                            // Both the cancel and OK paths clear the flag with apply before
                            // notifying, and the status is read again at that point.
                            SharedPrefsProvider.getMainPrefs().edit().putBoolean("SubscribeButton_FIRST", false).apply();
                            int status = button.getStatus();
                            if (status == 1) {
                                listener.onSubscribed(button);
                            } else if (status == 2) {
                                listener.onUnsubscribed(button);
                            }
                        }
                    })
                    .setPositiveButton(button.getResources().getString(R.string.ok),
                            new CommonDialogFragment.Builder.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog) {
                                    super.onClick(dialog);

                                    SharedPrefsProvider.getMainPrefs().edit().putBoolean("SubscribeButton_FIRST", false).apply();
                                    int status = button.getStatus();
                                    if (status == 1) {
                                        listener.onSubscribed(button);
                                    } else if (status == 2) {
                                        listener.onUnsubscribed(button);
                                    }

                                    // Only the OK path dismisses the dialog itself.
                                    dialog.dismiss();
                                }
                            }).show(fragmentManager);
        } else {
            // Status 3, while the button shows a score, calls neither callback.
            int status = button.getStatus();
            if (status == 1) {
                listener.onSubscribed(button);
            } else if (status == 2) {
                listener.onUnsubscribed(button);
            }
        }
    }
}

/*
 * A dialog fragment that reads everything it shows from a Builder handed over before show.
 * onCreateView inflates the layout, fills the title, message and buttons, hides any text view
 * whose text is empty, and applies cancelability. Each click goes through click(), which calls
 * that button's listener and then the shared commonOnClickListener; only the close button
 * dismisses by itself. Cancel and dismiss callbacks are forwarded to the builder's listeners when
 * a builder is present.
 */
package com.fentedex.common.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.R;

/**
 * The app's confirm dialog: a title, a message, up to two buttons and an optional close button,
 * set up through its Builder.
 */
public class CommonDialogFragment extends DialogFragment {
    private Builder builder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        if (builder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return view;
        }
        // title wins over titleContent; with both null the title view is hidden.
        setText(view.findViewById(R.id.dialog_title), builder.title != null ? builder.title : builder.titleContent);
        setText(view.findViewById(R.id.dialog_message), builder.message);
        bindButton(view.findViewById(R.id.dialog_positive), builder.positiveText, builder.positiveListener);
        bindButton(view.findViewById(R.id.dialog_negative), builder.negativeText, builder.negativeListener);
        View close = view.findViewById(R.id.dialog_close);
        // The close button stays hidden unless setShowClose(true, ...) was called, but its click
        // handler is wired either way.
        close.setVisibility(builder.showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            click(builder.closeListener);
        });
        setCancelable(builder.cancelable);
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Empty or null text hides the view, which is how unset buttons and an absent message
        // disappear.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindButton(TextView button, String text, Builder.OnClickListener listener) {
        setText(button, text);
        button.setOnClickListener(v -> click(listener));
    }

    /**
     * A button's own listener decides whether the dialog closes; the common listener hears every
     * button.
     */
    private void click(Builder.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(getDialog());
        }
        // builder is not null here, since click is only reachable from views wired after the null
        // check in onCreateView.
        if (builder.commonOnClickListener != null) {
            builder.commonOnClickListener.onClick(getDialog());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // builder is null when the system recreated the fragment, hence the check.
        if (builder != null && builder.cancelListener != null) {
            builder.cancelListener.onClick(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (builder != null && builder.dismissListener != null) {
            builder.dismissListener.onClick(dialog);
        }
    }

    /**
     * Shows under a fixed tag, so every instance uses the same tag in the fragment manager.
     */
    public CommonDialogFragment show(FragmentManager manager) {
        show(manager, "CommonDialogFragment");
        return this;
    }

    public static class Builder {
        public String title;
        public String titleContent;
        public String message;
        public OnClickListener cancelListener;
        public OnClickListener dismissListener;
        public OnClickListener commonOnClickListener;
        private String positiveText;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;
        /**
         * Defaults to true, so Builder.show gives a cancelable dialog unless setCancelable was
         * called.
         */
        private boolean cancelable = true;
        private boolean showClose;
        private OnClickListener closeListener;

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * A null listener keeps the one set before.
         */
        public Builder setCancelable(boolean cancelable, OnClickListener cancelListener) {
            this.cancelable = cancelable;
            if (cancelListener != null) {
                this.cancelListener = cancelListener;
            }
            return this;
        }

        public Builder setShowClose(boolean showClose, OnClickListener closeListener) {
            this.showClose = showClose;
            // Unlike setCancelable, a null listener here does replace the previous one.
            this.closeListener = closeListener;
            return this;
        }

        public CommonDialogFragment build(boolean cancelable, OnClickListener cancelListener) {
            // Goes through setCancelable, so a null cancelListener keeps one set earlier. For
            // example, setCancelable(false, a) then build(true, null) gives a cancelable dialog
            // that still calls a on cancel.
            setCancelable(cancelable, cancelListener);
            CommonDialogFragment fragment = new CommonDialogFragment();
            fragment.builder = this;
            return fragment;
        }

        public CommonDialogFragment show(FragmentManager manager) {
            // Builds and shows in one step without touching cancelability.
            CommonDialogFragment fragment = new CommonDialogFragment();
            fragment.builder = this;
            return fragment.show(manager);
        }

        /**
         * A click on one of the dialog's buttons; does nothing unless overridden.
         */
        public abstract static class OnClickListener {
            public void onClick(DialogInterface dialog) {
            }
        }
    }
}

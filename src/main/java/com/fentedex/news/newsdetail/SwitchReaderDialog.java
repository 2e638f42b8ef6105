/*
 * Two-button dialog with a title, a confirm button and a cancel button. Views are inflated in the
 * constructor, so setTitle and setConfirmText work before the dialog is shown. onCreate installs
 * the view and wires both buttons, and each tap notifies the optional listener before dismissing.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.common.R;

public final class SwitchReaderDialog extends AlertDialog
    implements android.view.View.OnClickListener
{
    public static interface DialogActionListener
    {

        public abstract void onCancel();

        public abstract void onConfirm();
    }


    private View contentView;
    public TextView titleView;
    public TextView confirmView;
    private TextView cancelView;
    public DialogActionListener listener;

    public final void setTitle(String s)
    {
        titleView.setText(s);
    }

    public final void setConfirmText(String s)
    {
        confirmView.setText(s);
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The view built in the constructor is attached only here, so text set on it earlier is
        // kept.
        setContentView(contentView);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public final void onClick(View view)
    {
        int id = view.getId();
        // Both buttons dismiss the dialog, and a null listener only skips the callback; clicks
        // from any other id do nothing.
        if (id == R.id.confirm)
        {
            if (listener != null)
                listener.onConfirm();
            dismiss();
        } else if (id == R.id.cancel)
        {
            if (listener != null)
                listener.onCancel();
            dismiss();
        }
    }

    public SwitchReaderDialog(@NonNull Context context)
    {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reader_switch, null);
        titleView = (TextView)contentView.findViewById(com.facebook.R.id.title);
        confirmView = (TextView)contentView.findViewById(R.id.confirm);
        cancelView = (TextView)contentView.findViewById(R.id.cancel);
    }
}

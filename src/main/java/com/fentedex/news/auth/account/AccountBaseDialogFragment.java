/*
 * Base bottom sheet for the account dialogs. setupDialog hands the dialog to the subclass's
 * initView, and alertError shows a one-button alert whose text depends on whether the network is
 * connected.
 */
package com.fentedex.news.auth.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;

import com.fentedex.news.App;
import com.fentedex.news.util2.NetworkUtils;
import com.transsnet.news.more.common.R;

/**
 * Bottom sheet of the account prompts: subclasses fill the dialog in initView.
 */
public abstract class AccountBaseDialogFragment extends BottomSheetDialogFragment {

    abstract void initView(Dialog dialog);

    @Override
    public void setupDialog(Dialog dialog, int style) {
        initView(dialog);
    }

    final void alertError() {
        // A request can return after the fragment has left its activity. With no activity to build
        // on, no alert is shown.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(NetworkUtils.isNetworkConnected(App.instance) ? R.string.wrong : R.string.no_connectivity)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}

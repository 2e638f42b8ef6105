/*
 * Bottom sheet dialog fragment meant to be stacked, with a child nested inside a parent of the
 * same type. Showing a child hides the parent's view, and closing the child shows it again.
 * Cancelling a child also dismisses its parent, and because dismiss() cancels, that cascades up
 * the whole chain. The back key on a nested sheet closes only that sheet. In onStart the sheet is
 * sized to the screen height, and dragging is turned off by snapping back to collapsed.
 */
package com.fentedex.news.detailmore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

public class BaseBottomDialogFragment extends BottomSheetDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Set in onStart's posted task and null until then; the drag callback is registered only after
     * it is set.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        // Returning true from dismissSelf consumes back, so only this child sheet closes; false
        // lets the dialog's default back handling cancel it, which runs onCancel.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (KeyEvent.KEYCODE_BACK == i) {
                return dismissSelf();
            }
            return false;
        });
        return dialog;
    }

    private Boolean dismissSelf() {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return false;
        }
        if (parentFragment instanceof BaseBottomDialogFragment) {
            // Calls super.dismiss() rather than this class's dismiss(), which cancels, so the
            // parent is not dismissed along with this sheet; onDismiss then makes the parent
            // visible again.
            super.dismiss();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        hideParentDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismissAll();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showParentDialog();
    }

    private void dismissAll() {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        if (parentFragment instanceof BaseBottomDialogFragment) {
            ((BaseBottomDialogFragment) parentFragment).dismiss();
        }
    }

    private void showParentDialog() {
        setParentVisibility(View.VISIBLE);
    }

    private void hideParentDialog() {
        setParentVisibility(View.GONE);
    }

    private void setParentVisibility(int visibility) {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        if (parentFragment instanceof BaseBottomDialogFragment) {
            final View view = parentFragment.getView();
            if (view == null) {
                return;
            }
            view.setVisibility(visibility);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onStateChanged(@NonNull View view, int newState) {
            // Dragging is not allowed: snap the sheet back to the collapsed state
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        @Override
        public final void onSlide(@NonNull View view, float slideOffset) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        final View view = getView();
        if (view == null) {
            return;
        }
        view.post(() -> {
            View parent = (View) view.getParent();
            // Assumes the fragment view sits in a container whose layout params are
            // CoordinatorLayout params carrying a BottomSheetBehavior; otherwise these casts
            // throw.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
            final CoordinatorLayout.Behavior behavior = params.getBehavior();
            mBottomSheetBehavior = (BottomSheetBehavior) behavior;
            mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // With the peek height equal to the display height, the collapsed state shows the
            // whole sheet, so snapping back to collapsed keeps it fully open.
            mBottomSheetBehavior.setPeekHeight(metrics.heightPixels);
            parent.setBackgroundColor(Color.TRANSPARENT);
        });
    }

    @Override
    public void dismiss() {
        // Cancelling instead of dismissing routes through onCancel, so a programmatic dismiss also
        // closes every BaseBottomDialogFragment ancestor up the chain.
        getDialog().cancel();
    }
}

/*
 * Tags dialogs, dialog fragments and popup windows with the page identity of the view being
 * clicked when they are shown, and wraps WebView clients. ViewEventListener.onViewClick stores the
 * clicked view on the Sprite singleton, and the *ClickEnd callbacks clear it. Each show hook here
 * reads that view's ViewInfo through ActivityViewTagger. When the ViewInfo has a non-empty
 * activity name, the hook copies the activity and fragment names and aliases onto the new window's
 * root view. The hide, dismiss, toast, popup-menu and breakFromClick hooks are empty.
 */
package com.netease.caipiao.dcsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.crash.WrappedWebViewClient;
import com.netease.lede.bytecode.monitor.WrapMethodCallbacks;

/**
 * Has no fields, so the only state these hooks depend on is the clicking view held by Sprite,
 * which must be set before a show hook runs for any tagging to happen.
 */
public class DialogHookCallbacks implements WrapMethodCallbacks {

    /**
     * Tags a plain Dialog only if the dialog, its window, its decor view, the clicking view's
     * ViewInfo and that info's activity name are all present. If any is missing, the method
     * returns and the dialog is left untagged.
     */
    @Override
    public void showDialog(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            if (dialog.getWindow().getDecorView() == null) return;
            // Taking the info from the clicking view links the dialog to the control whose click
            // opened it. For example, a button tagged with activity A and fragment F gives the
            // dialog's decor view A's and F's names and aliases.
            ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
            // An empty activity name means no page is known, so the decor view is left untagged
            // rather than given blank names.
            if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
            ActivityViewTagger.setViewInfo(dialog.getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
        }
    }

    @Override
    public void hidDialog(Dialog dialog) {
    }

    @Override
    public void dismissDialog(Dialog dialog) {
    }

    /**
     * Uses the same checks and tagging as showDialog, applied to an AlertDialog. The decor view is
     * the target, so every view in the dialog's window sits under the tagged root.
     */
    @Override
    public void showAlertDialogBuilder(AlertDialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            if (dialog.getWindow().getDecorView() == null) return;
            ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
            if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
            ActivityViewTagger.setViewInfo(dialog.getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
        }
    }

    /**
     * Handles a framework DialogFragment shown through a FragmentManager. getDialog() is read when
     * this hook runs. If the fragment has no dialog or window at that point, nothing is tagged.
     */
    @Override
    public void showDialogFragment(DialogFragment dialogFragment, FragmentManager manager, String tag) {
        if (dialogFragment == null || dialogFragment.getDialog() == null || dialogFragment.getDialog().getWindow() == null) {
            return;
        }
        if (dialogFragment.getDialog().getWindow().getDecorView() == null) return;
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(dialogFragment.getDialog().getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    @Override
    public void breakFromClick() {
    }

    @Override
    public void dismissDialogFragment(DialogFragment dialogFragment) {
    }

    /**
     * Same as the framework FragmentManager overload, but for the support-library DialogFragment
     * and FragmentManager types.
     */
    @Override
    public void showDialogFragment(android.support.v4.app.DialogFragment fragment, android.support.v4.app.FragmentManager manager, String tag) {
        if (fragment == null || fragment.getDialog() == null || fragment.getDialog().getWindow() == null) {
            return;
        }
        if (fragment.getDialog().getWindow().getDecorView() == null) return;
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(fragment.getDialog().getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    @Override
    public void dismissAllowingStateLossDialogFragment(DialogFragment dialogFragment) {
    }

    @Override
    public void dismissDialogFragment(android.support.v4.app.DialogFragment dialogFragment) {
    }

    @Override
    public void dismissAllowingStateLossDialogFragment(android.support.v4.app.DialogFragment dialogFragment) {
    }

    @Override
    public void showToast(Toast toast) {

    }

    /**
     * Same as the FragmentManager overload, but for fragments shown through a FragmentTransaction.
     * The tag argument is not used.
     */
    @Override
    public void showDialogFragment(DialogFragment fragment, FragmentTransaction transaction, String tag) {
        if (fragment == null || fragment.getDialog() == null || fragment.getDialog().getWindow() == null) {
            return;
        }
        if (fragment.getDialog().getWindow().getDecorView() == null) return;
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(fragment.getDialog().getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    /**
     * Handles a support-library fragment shown through a support-library FragmentTransaction, with
     * the same checks and tagging as the other DialogFragment overloads.
     */
    @Override
    public void showDialogFragment(android.support.v4.app.DialogFragment fragment, android.support.v4.app.FragmentTransaction transaction, String tag) {
        if (fragment == null || fragment.getDialog() == null || fragment.getDialog().getWindow() == null) {
            return;
        }
        if (fragment.getDialog().getWindow().getDecorView() == null) return;
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(fragment.getDialog().getWindow().getDecorView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    @Override
    public void showPopupMenu(PopupMenu popupMenu) {

    }

    @Override
    public void dismissPopupMenu(PopupMenu popupMenu) {

    }

    /**
     * Popup windows are tagged on their content view rather than a decor view. The anchor is not
     * consulted, so the page comes only from the clicking view. A popup opened with no click in
     * progress depends on what getViewInfo returns for that view.
     */
    @Override
    public void showAsDropDown(PopupWindow popupWindow, View anchor) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(popupWindow.getContentView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    /**
     * The offsets do not affect tagging; the logic is identical to the two-argument form.
     */
    @Override
    public void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(popupWindow.getContentView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    /**
     * Gravity and offsets are ignored here as well; only the content view is tagged.
     */
    @Override
    public void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(popupWindow.getContentView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    /**
     * Handles a popup placed at absolute coordinates. The parent view is not used for tagging; the
     * page still comes from the clicking view.
     */
    @Override
    public void showAtLocation(PopupWindow popupWindow, View parent, int gravity, int x, int y) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        ViewInfo info = ActivityViewTagger.getViewInfo(Sprite.getInstance().getClickingView());
        if (info == null || TextUtils.isEmpty(info.getActivityName())) return;
        ActivityViewTagger.setViewInfo(popupWindow.getContentView(), info.getActivityName(), info.getActivityAlias(), info.getFragmentName(), info.getFragmentAlias());
    }

    @Override
    public void dismissPopupWindow(PopupWindow popupWindow) {

    }

    /**
     * Returns a WrappedWebViewClient built from the app's client and the WebView, so the hook
     * hands back the wrapper instead of the client that was passed in.
     */
    @Override
    public WebViewClient setWebViewClient(WebView webView, WebViewClient webViewClient) {
        return new WrappedWebViewClient(webViewClient, webView);
    }

    @Override
    public WebChromeClient setWebChromeClient(WebView webView, WebChromeClient webViewChromeClient) {
        return null;
    }
}

/*
 * A stateless callback contract: each method gets the object being shown or dismissed, plus the
 * arguments the wrapped call took, such as a popup's anchor, offsets and gravity, or a fragment's
 * manager or transaction and tag.
 */
package com.netease.lede.bytecode.monitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * Receives the dialog, popup, toast and web view calls that Monitor wraps; the web view client
 * methods return the client to set in place of the given one.
 */
public interface WrapMethodCallbacks {

    void showDialog(Dialog dialog);

    /**
     * Takes a separate call from dismissDialog, so an implementation can tell a hidden dialog
     * apart from a dismissed one.
     */
    void hidDialog(Dialog dialog);

    void dismissDialog(Dialog dialog);

    void showAlertDialogBuilder(AlertDialog dialog);

    void showToast(Toast toast);

    void showAsDropDown(PopupWindow popupWindow, View anchor);

    /**
     * The three showAsDropDown forms mirror PopupWindow's overloads and carry the offsets and
     * gravity unchanged.
     */
    void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff);

    void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity);

    /**
     * parent, gravity, x and y are passed just as showAtLocation received them.
     */
    void showAtLocation(PopupWindow popupWindow, View parent, int gravity, int x, int y);

    void dismissPopupWindow(PopupWindow popupWindow);

    /**
     * Mirrors DialogFragment.show with a FragmentManager; the next one covers show with a
     * FragmentTransaction.
     */
    void showDialogFragment(DialogFragment dialogFragment, FragmentManager manager, String tag);

    void showDialogFragment(DialogFragment dialogFragment, FragmentTransaction transaction, String tag);

    void dismissDialogFragment(DialogFragment dialogFragment);

    void dismissAllowingStateLossDialogFragment(DialogFragment dialogFragment);

    /**
     * Support-library twins of the platform dialog fragment methods above, so both kinds are
     * reported.
     */
    void showDialogFragment(android.support.v4.app.DialogFragment dialogFragment, android.support.v4.app.FragmentManager manager, String tag);

    void showDialogFragment(android.support.v4.app.DialogFragment dialogFragment, android.support.v4.app.FragmentTransaction transaction, String tag);

    void dismissDialogFragment(android.support.v4.app.DialogFragment dialogFragment);

    void dismissAllowingStateLossDialogFragment(android.support.v4.app.DialogFragment dialogFragment);

    void showPopupMenu(PopupMenu popupMenu);

    void dismissPopupMenu(PopupMenu popupMenu);

    /**
     * Whatever this returns is set on the web view, so an implementation that does not wrap must
     * return the client it was given.
     */
    WebViewClient setWebViewClient(WebView webView, WebViewClient webViewClient);

    WebChromeClient setWebChromeClient(WebView webView, WebChromeClient webChromeClient);

    void breakFromClick();
}

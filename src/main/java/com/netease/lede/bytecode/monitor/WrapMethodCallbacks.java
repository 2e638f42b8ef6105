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
 * Told by Monitor when dialogs, toasts, pop-ups and dialog fragments show or close, and asked for the WebView clients to set.
 */
public interface WrapMethodCallbacks {
    void showDialog(Dialog dialog);

    void hidDialog(Dialog dialog);

    void dismissDialog(Dialog dialog);

    void showAlertDialogBuilder(AlertDialog dialog);

    void showDialogFragment(DialogFragment dialogFragment, FragmentManager manager, String tag);

    void breakFromClick();

    void dismissDialogFragment(DialogFragment dialogFragment);

    void showDialogFragment(android.support.v4.app.DialogFragment fragment, android.support.v4.app.FragmentManager manager, String tag);

    void dismissAllowingStateLossDialogFragment(DialogFragment dialogFragment);

    void dismissDialogFragment(android.support.v4.app.DialogFragment dialogFragment);

    void dismissAllowingStateLossDialogFragment(android.support.v4.app.DialogFragment dialogFragment);

    void showToast(Toast toast);

    void showDialogFragment(DialogFragment fragment, FragmentTransaction transaction, String tag);

    void showDialogFragment(android.support.v4.app.DialogFragment fragment, android.support.v4.app.FragmentTransaction transaction, String tag);

    void showPopupMenu(PopupMenu popupMenu);

    void dismissPopupMenu(PopupMenu popupMenu);

    void showAsDropDown(PopupWindow popupWindow, View anchor);

    void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff);

    void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff, int gravity);

    void showAtLocation(PopupWindow popupWindow, View parent, int gravity, int x, int y);

    void dismissPopupWindow(PopupWindow popupWindow);

    WebViewClient setWebViewClient(WebView webView, WebViewClient webViewClient);

    WebChromeClient setWebChromeClient(WebView webView, WebChromeClient webViewChromeClient);
}

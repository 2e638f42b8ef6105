/*
 * Forwards UI and lifecycle events from call sites to three optional listener objects held in
 * static fields: one for fragment lifecycle, one for view interactions, and one for wrapped show,
 * hide and dismiss calls. Each static method reads its field and forwards only when a listener is
 * set. With no listener installed, the wrap methods still perform the platform call and the
 * boolean methods return false. Listeners can be installed or removed at any time through the
 * three setters at the end. The wrap methods make the real platform call themselves, so a call
 * site uses the matching method here in place of its direct call.
 */
package com.netease.lede.bytecode.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Holds only static state and static methods, so every call site in the process shares the same
 * three listeners.
 */
public class Monitor {
    /**
     * Receives fragment events; while null, every fragment method here returns without doing
     * anything. Fragments are passed as Object, so one listener serves any fragment class.
     */
    private static volatile FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    /**
     * Receives view, adapter, dialog, touch and widget events; while null, the boolean methods
     * return false and the void ones do nothing.
     */
    private static volatile ViewCallbacks viewCallbacks;
    /**
     * Notified around the wrapped dialog, toast, popup and WebView calls; may also supply
     * replacement WebView clients.
     */
    private static volatile WrapMethodCallbacks wrapMethodCallbacks;

    /**
     * The private constructor blocks instances; all access goes through the static methods.
     */
    private Monitor(){

    }

    /**
     * Unlike onFragmentViewCreated, this method does not catch exceptions, so anything the
     * listener throws reaches the caller. The same holds for the other fragment lifecycle methods,
     * except setFragmentUserVisibleHint.
     */
    public static void onFragmentCreated(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onCreated(fragment);
        }
    }

    /**
     * Always returns result unchanged, so a call site can route an inflated view through here and
     * use the return value as its own. Any Throwable from the listener is caught and discarded, so
     * the view is returned even when the listener fails.
     */
    public static View onFragmentViewCreated(View result,Object fragment, String name, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(fragmentLifecycleCallbacks != null){
            try {
                fragmentLifecycleCallbacks.onCreateView(result, fragment, name, inflater, container, savedInstanceState);
            } catch (Throwable t){

            }
        }
        return result;
    }

    public static void onFragmentStarted(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onStarted(fragment);
        }
    }

    public static void onFragmentResumed(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onResumed(fragment);
        }
    }

    public static void onFragmentPaused(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onPaused(fragment);
        }
    }

    public static void onFragmentStoped(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onStoped(fragment);
        }
    }

    public static void onFragmentDestoryed(Object fragment){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onDestroyed(fragment);
        }
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden){
        if(fragmentLifecycleCallbacks != null){
            fragmentLifecycleCallbacks.onHiddenChanged(fragment, hidden);
        }
    }

    /**
     * The null check and the listener call both sit inside the try, so any Throwable from the
     * listener is discarded.
     */
    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        try {
            if (fragmentLifecycleCallbacks != null) {
                fragmentLifecycleCallbacks.setFragmentUserVisibleHint(fragment, isVisibleToUser);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Returns the listener's own answer, or false when no listener is set. An exception from the
     * listener is not caught here and reaches the caller.
     */
    public static boolean onViewClick(View view) {
        if (viewCallbacks != null) {
            return viewCallbacks.onViewClick(view);
        } else {
            return false;
        }
    }

    /**
     * The End variants (view, item, child, group and dialog) wrap the listener call in try/catch
     * and discard any Throwable, so the caller continues regardless.
     */
    public static void onViewClickEnd(View view) {
        if (viewCallbacks != null) {
            try {
                viewCallbacks.onViewClickEnd(view);
            } catch (Throwable t){
            }
        }
    }

    public static void onViewLongClick(View view) {
        if (viewCallbacks != null) {
            viewCallbacks.onViewLongClick(view);
        }
    }

    public static boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewCallbacks != null) {
            return viewCallbacks.onItemClick(parent, view, position, id);
        } else {
            return false;
        }
    }

    public static void onItemClickEnd(AdapterView<?> parent, View view, int position, long id) {
        if (viewCallbacks != null) {
            try {
                viewCallbacks.onItemClickEnd(parent, view, position, id);
            } catch (Throwable t){
            }
        }
    }

    public static void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewCallbacks != null) {
            viewCallbacks.onItemLongClick(parent, view, position, id);
        }
    }

    public static boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (viewCallbacks != null) {
            return viewCallbacks.onChildClick(parent, v, groupPosition, childPosition, id);
        } else {
            return false;
        }
    }

    public static void onChildClickEnd(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (viewCallbacks != null) {
            try {
                viewCallbacks.onChildClickEnd(parent, v, groupPosition, childPosition, id);
            } catch (Throwable t){
            }
        }
    }

    public static boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (viewCallbacks != null) {
            return viewCallbacks.onGroupClick(parent, v, groupPosition, id);
        } else {
            return false;
        }
    }

    public static void onGroupClickEnd(ExpandableListView parent, View v, int groupPosition, long id) {
        if (viewCallbacks != null) {
            try {
                viewCallbacks.onGroupClickEnd(parent, v, groupPosition, id);
            } catch (Throwable t){
            }
        }
    }

    /**
     * The listener's ViewCallbacks.onDialogClick returns a boolean, but this method is void and
     * drops that value.
     */
    public static void onDialogClick(DialogInterface dialog, int which){
        if (viewCallbacks != null) {
            viewCallbacks.onDialogClick(dialog, which);
        }
    }

    public static void onDialogClickEnd(DialogInterface dialog, int which){
        if (viewCallbacks != null) {
            try {
                viewCallbacks.onDialogClickEnd(dialog, which);
            } catch (Throwable t){
            }
        }
    }

    /**
     * Returns false in two cases: when no listener is set, and when the listener throws. Otherwise
     * it returns the listener's result.
     */
    public static boolean onTouchEvent(View view, MotionEvent event){
        if (viewCallbacks != null) {
            try {
                return viewCallbacks.onTouchEvent(view, event);
            } catch (Throwable T){
                return false;
            }
        }
        return false;
    }

    /**
     * Passes the view and the three values through unchanged and returns the listener's answer, or
     * false without a listener.
     */
    public static boolean rnJsRespond(View view, int id, int intVal, boolean boolVal) {
        if (viewCallbacks != null) {
            return viewCallbacks.rnJsRespond(view, id, intVal, boolVal);
        }
        return false;
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (viewCallbacks != null) {
            viewCallbacks.onItemSelected(parent, view, position, id);
        }
    }

    public static void onNothingSelected(AdapterView<?> parent) {
        if (viewCallbacks != null) {
            viewCallbacks.onNothingSelected(parent);
        }
    }

    public static void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (viewCallbacks != null) {
            viewCallbacks.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    public static void onStartTrackingTouch(SeekBar seekBar) {
        if (viewCallbacks != null) {
            viewCallbacks.onStartTrackingTouch(seekBar);
        }
    }

    /**
     * Unlike onStartTrackingTouch, which is void, this method hands the listener's boolean back to
     * the caller, or false when no listener is set.
     */
    public static boolean onStopTrackingTouch(SeekBar seekBar) {
        if (viewCallbacks != null) {
            return viewCallbacks.onStopTrackingTouch(seekBar);
        } else {
            return false;
        }
    }

    public static boolean onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (viewCallbacks != null) {
            return viewCallbacks.onRatingChanged(ratingBar, rating, fromUser);
        }
        return false;
    }

    public static boolean onCheckedChanged(RadioGroup group, int checkedId) {
        if (viewCallbacks != null) {
            return viewCallbacks.onCheckedChanged(group, checkedId);
        }
        return false;
    }

    /**
     * This overload is chosen by argument types, CompoundButton with boolean, and is separate from
     * the RadioGroup with int version above. Both return false without a listener.
     */
    public static boolean onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (viewCallbacks != null) {
            return viewCallbacks.onCheckedChanged(buttonView, isChecked);
        }
        return false;
    }

    public static boolean onMenuItemClick(MenuItem item) {
        if (viewCallbacks != null) {
            return viewCallbacks.onMenuItemClick(item);
        }
        return false;
    }

    public static boolean dispatchTabSelected(TabLayout layout, TabLayout.Tab tab){
        if (viewCallbacks != null) {
            return viewCallbacks.dispatchTabSelected(layout, tab);
        }
        return false;
    }

    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (viewCallbacks != null) {
            return viewCallbacks.onOptionsItemSelected(activity, item);
        }
        return false;
    }

    /**
     * 显示对话框等一些操作
     */
    public static void showDialog(final Dialog dialog) {
        // The dialog is shown first and the listener is notified afterwards, so the listener sees
        // a dialog that is already showing. If show() throws, the listener is never told.
        dialog.show();
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showDialog(dialog);
        }
    }

    /**
     * The order is the reverse of showDialog: the listener runs while the dialog is still visible,
     * and hide() runs only after the listener returns. If the listener throws, the dialog stays
     * visible.
     */
    public static void hidDialog(final Dialog dialog) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.hidDialog(dialog);
        }
        dialog.hide();
    }

    /**
     * The listener runs before dismiss(), so it still sees the dialog in its shown state. An
     * exception from the listener prevents the dismiss.
     */
    public static void dismissDialog(final Dialog dialog) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissDialog(dialog);
        }
        dialog.dismiss();
    }

    /**
     * As with showDialog, the toast is shown before the listener is notified.
     */
    public static void showToast(final Toast toast) {
        toast.show();
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showToast(toast);
        }
    }

    /**
     * The popup overloads show the window first and then pass the same anchor, offsets and gravity
     * to the listener.
     */
    public static void showAsDropDown(final PopupWindow window, final View anchor) {
        window.showAsDropDown(anchor);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showAsDropDown(window, anchor);
        }}

    public static void showAsDropDown(final PopupWindow window, final View anchor, final int xoff, final int yoff) {
        window.showAsDropDown(anchor, xoff, yoff);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showAsDropDown(window, anchor, xoff, yoff);
        }}

    @TargetApi(19)
    public static void showAsDropDown(final PopupWindow window, final View anchor, final int xoff, final int yoff, final int gravity) {
        window.showAsDropDown(anchor, xoff, yoff, gravity);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showAsDropDown(window, anchor, xoff, yoff, gravity);
        }}

    public static void showAtLocation(final PopupWindow window, final View parent, final int gravity, final int x, final int y) {
        window.showAtLocation(parent, gravity, x, y);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showAtLocation(window, parent, gravity, x, y);
        }}

    /**
     * The listener is notified before dismiss(), so it can still inspect the window while it is
     * showing.
     */
    public static void dismissPopupWindow(final PopupWindow window) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissPopupWindow(window);
        }
        window.dismiss();
    }

    /**
     * The show methods call DialogFragment.show first and notify the listener after. The hide and
     * dismiss methods below notify first and then act.
     */
    public static void showDialogFragment(final DialogFragment dialogFragment, final FragmentManager fragmentManager, final String tag) {
        dialogFragment.show(fragmentManager, tag);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showDialogFragment(dialogFragment, fragmentManager, tag);
        }}

    /**
     * Returns the value from DialogFragment.show(FragmentTransaction, String), which is the
     * identifier of the committed transaction. The caller gets the same value it would get by
     * calling show directly.
     */
    public static int showDialogFragment(final DialogFragment dialogFragment, final FragmentTransaction fragmentTransaction, final String tag) {
        int result = dialogFragment.show(fragmentTransaction, tag);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showDialogFragment(dialogFragment, fragmentTransaction, tag);
        }
        return result;}

    public static void dismissDialogFragment(final DialogFragment dialogFragment) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissDialogFragment(dialogFragment);
        }
        dialogFragment.dismiss();
    }

    /**
     * Same order as dismissDialogFragment: the listener runs first, then dismissAllowingStateLoss.
     */
    public static void dismissAllowingStateLossDialogFragment(final DialogFragment dialogFragment) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissAllowingStateLossDialogFragment(dialogFragment);
        }
        dialogFragment.dismissAllowingStateLoss();
    }

    /**
     * The support-library overloads mirror the framework ones above, with the same call order and
     * return values. They are chosen by the DialogFragment, FragmentManager or FragmentTransaction
     * types passed in.
     */
    public static void showDialogFragment(final android.support.v4.app.DialogFragment dialogFragment, final android.support.v4.app.FragmentManager fragmentManager, final String tag) {
        dialogFragment.show(fragmentManager, tag);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showDialogFragment(dialogFragment, fragmentManager, tag);
        }}

    public static int showDialogFragment(final android.support.v4.app.DialogFragment dialogFragment, final android.support.v4.app.FragmentTransaction fragmentTransaction, final String tag) {
        int result = dialogFragment.show(fragmentTransaction, tag);
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showDialogFragment(dialogFragment, fragmentTransaction, tag);
        }
        return result;}

    public static void dismissDialogFragment(final android.support.v4.app.DialogFragment dialogFragment) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissDialogFragment(dialogFragment);
        }
        dialogFragment.dismiss();
    }

    public static void dismissAllowingStateLossDialogFragment(final android.support.v4.app.DialogFragment dialogFragment) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissAllowingStateLossDialogFragment(dialogFragment);
        }
        dialogFragment.dismissAllowingStateLoss();
    }

    /**
     * Despite its name, this method never shows the dialog. It only notifies the listener and
     * returns the same AlertDialog, so a call site can keep using the returned object.
     */
    public static AlertDialog showAlertDialogBuilder(AlertDialog alertDialog) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showAlertDialogBuilder(alertDialog);
        }
        return alertDialog;
    }

    /**
     * The popup menu is shown first and the listener notified after, matching the other show
     * methods.
     */
    public static void showPopupMenu(final PopupMenu popupMenu) {
        popupMenu.show();
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.showPopupMenu(popupMenu);
        }
    }

    /**
     * The listener is notified while the menu is still open, and dismiss() follows.
     */
    public static void dismissPopupMenu(final PopupMenu popupMenu) {
        if (wrapMethodCallbacks != null) {
            wrapMethodCallbacks.dismissPopupMenu(popupMenu);
        }
        popupMenu.dismiss();
    }

    /**
     * The listener may return a replacement client. For example, if it returns an agent object,
     * the agent is installed on the WebView. If it returns null, or no listener is set, the
     * caller's webViewClient is installed unchanged.
     */
    public static void setWebViewClient(WebView webView, WebViewClient webViewClient) {
        if (wrapMethodCallbacks != null) {
            WebViewClient webViewClientAgent = wrapMethodCallbacks.setWebViewClient(webView, webViewClient);
            if (webViewClientAgent != null) {
                webViewClient = webViewClientAgent;
            }
        }
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Same substitution rule as setWebViewClient: a non-null client from the listener replaces the
     * caller's client, and null keeps the original.
     */
    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        if (wrapMethodCallbacks != null) {
            WebChromeClient webChromeClient = wrapMethodCallbacks.setWebChromeClient(webView, client);
            if (webChromeClient != null) {
                client = webChromeClient;
            }
        }
        webView.setWebChromeClient(client);
    }

    /**
     * Takes no arguments and only notifies the listener; any Throwable the listener throws is
     * discarded.
     */
    public static void breakFromClick() {
        if (wrapMethodCallbacks != null) {
            try {
                wrapMethodCallbacks.breakFromClick();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Replacing a listener takes effect for the next call on any thread, because the field is
     * volatile. Passing null stops the forwarding of fragment events.
     */
    public static void setFragmentLifecycleCallbacks(FragmentLifecycleCallbacks fragmentLifecycleCallbacks) {
        Monitor.fragmentLifecycleCallbacks = fragmentLifecycleCallbacks;
    }

    /**
     * Passing null makes every view method return false or do nothing.
     */
    public static void setViewCallbacks(ViewCallbacks viewCallbacks) {
        Monitor.viewCallbacks = viewCallbacks;
    }

    /**
     * Passing null leaves only the plain platform calls in the wrap methods, with no notification
     * and no client substitution.
     */
    public static void setWrapMethodCallbacks(WrapMethodCallbacks wrapMethodCallbacks) {
        Monitor.wrapMethodCallbacks = wrapMethodCallbacks;
    }
}

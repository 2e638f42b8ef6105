/*
 * Handles three bar actions from pages. execute filters the action on the calling thread, then on
 * the activity's UI thread finds nav_button, sets its text from the "title" parameter or a default
 * string, shows it and installs a click handler that either finishes the activity or answers the
 * page. Each call replaces the button's previous click handler.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.netease.plugin.webcontainer.R;
import com.netease.plugin.webcontainer.jsbridge.LDJSCallbackContext;
import com.netease.plugin.webcontainer.jsbridge.LDJSParams;
import com.netease.plugin.webcontainer.jsbridge.LDJSPlugin;

/**
 * The "ui" JS plugin: lets a page put a button with its own title on the web container's bar
 * (setOptionMenu, setToolbarMenu; a tap answers the page's callback with "click"), or make that
 * button close the page (setLeftCloseBarItemWithJS).
 */
public class JSPluginWebViewTitleControl implements LDJSPlugin {

    @Override
    public boolean execute(final String action, final LDJSParams params, final LDJSCallbackContext callbackContext) {
        // Other actions return false, which LDJSPlugin defines as an unknown action.
        if (!"setOptionMenu".equals(action) && !"setToolbarMenu".equals(action) && !"setLeftCloseBarItemWithJS".equals(action)) {
            return false;
        }
        // The web view's context must be an Activity, as it is in WebViewActivity, or this cast
        // throws.
        final Activity activity = (Activity) callbackContext.getWebView().getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button navBtn = (Button) activity.findViewById(R.id.nav_button);
                // An activity without the bar button ignores the call silently, although execute
                // has already returned true.
                if (navBtn == null) {
                    return;
                }
                final boolean close = "setLeftCloseBarItemWithJS".equals(action);
                String title = params.optString("title");
                // optString gives null when "title" is missing, so the default is web_close for
                // the close action and web_menu for the two menu actions.
                navBtn.setText(title != null ? title : activity.getString(close ? R.string.web_close : R.string.web_menu));
                navBtn.setVisibility(View.VISIBLE);
                navBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (close) {
                            activity.finish();
                        } else {
                            // Every tap sends "click" again to the same callback id.
                            callbackContext.success("click");
                        }
                    }
                });
            }
        });
        return true;
    }
}

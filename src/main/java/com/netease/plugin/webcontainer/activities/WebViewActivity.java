/*
 * Shows one web page. onCreate builds the bar and web view, enables JavaScript with a JsBridge,
 * and hooks page start and finish to re-inject the bridge script and fill in the title. It then
 * registers the broadcast receiver and only then loads the "url" extra. The listener from
 * BundleContextFactory is told of creation, each page start and finish, and destruction. onDestroy
 * unregisters the receiver and destroys the web view.
 */
package com.netease.plugin.webcontainer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.netease.plugin.bridge.JsBridge;
import com.netease.plugin.webcontainer.BundleContextFactory;
import com.netease.plugin.webcontainer.R;
import com.netease.plugin.webcontainer.caipiao.jsplugin.LocalCaipiaoEventBroadcastReceiver;
import com.netease.plugin.webcontainer.service.WebViewEventListener;

/**
 * The in-app browser: shows the page of the "url" extra under a bar with the "title" extra (else
 * the page's title) and a button that the event listener or the page may use. Pages reach the
 * native JS plugins through the JsBridge.
 */
public class WebViewActivity extends Activity {

    TextView navTitle;
    Button navBtn;
    WebView webView;
    private WebViewEventListener listener;
    private LocalCaipiaoEventBroadcastReceiver eventReceiver;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        navTitle = (TextView) findViewById(R.id.nav_title);
        navBtn = (Button) findViewById(R.id.nav_button);
        webView = (WebView) findViewById(R.id.web_view);
        final String title = getIntent().getStringExtra("title");
        navTitle.setText(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(webView), JsBridge.NAME);
        // Read once here, so a listener set later in BundleContextFactory never reaches this
        // activity.
        listener = BundleContextFactory.getInstance().getWebViewEventListener();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(navTitle, navBtn, view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load because a newly loaded document starts without the
                // script run in the previous one; evaluateJavascript needs API level 19 or higher.
                view.evaluateJavascript(JsBridge.buildScript(), null);
                // Only an empty "title" extra lets the page's own title fill the bar; e.g. with no
                // extra and a page titled "Help" the bar shows "Help", while an extra of "News" is
                // never replaced.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                    navTitle.setText(view.getTitle());
                }
                if (listener != null) {
                    listener.onPageFinished(navTitle, navBtn, view, url);
                }
            }
        });
        eventReceiver = new LocalCaipiaoEventBroadcastReceiver(this);
        eventReceiver.register();
        // Called before loadUrl, so the listener can prepare the bar and web view before the first
        // onPageStarted arrives.
        if (listener != null) {
            listener.onActivityCreate(navTitle, navBtn, webView);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with register in onCreate; eventReceiver is always set by then because onCreate
        // creates it.
        eventReceiver.unregister();
        if (listener != null) {
            listener.onActivityDestroy();
        }
        webView.setVisibility(View.GONE);
        // The web view must not be used after destroy, so this comes after the listener's
        // onActivityDestroy.
        webView.destroy();
        super.onDestroy();
    }
}

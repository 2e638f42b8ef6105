/*
 * Hosts a demo screen that wires up the web container. In onCreate it makes itself the web view
 * event listener, registers JS plugins under the nav, account and ui namespaces with their JS-name
 * mappings, and lets either of two buttons open a web screen. As the listener, it adjusts the nav
 * button when a web screen is created and after each page load. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, toasts the event name of each JS event it
 * receives.
 */
package com.netease.plugin.webcontainer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.plugin.webcontainer.activities.WebViewActivity;
import com.netease.plugin.webcontainer.caipiao.jsplugin.JSPluginWebViewTitleControl;
import com.netease.plugin.webcontainer.jsbridge.LDJSCallbackContext;
import com.netease.plugin.webcontainer.jsbridge.LDJSParams;
import com.netease.plugin.webcontainer.jsbridge.LDJSPlugin;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.plugin.webcontainer.service.WebViewEventListener;
import com.netease.plugin.webcontainer.service.WebViewService;
import com.netease.plugin.webcontainer.utils.PluginUtils;

import org.json.JSONException;

@Instrumented
public class WebMainActivity extends Activity implements WebViewEventListener {


    /**
     * Reads the "eventName" extra of each JS event broadcast and shows it in a short toast; a
     * missing extra appears as null in the text.
     */
    BroadcastReceiver jsEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getStringExtra("eventName");
            Toast.makeText(WebMainActivity.this,"收到JS广播 :"+action,Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with TraceMachine.exitMethod at the end of onCreate; any early return added here
        // must also call exitMethod to keep the pair balanced.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_main);
        // Local broadcasts only reach receivers in this process. The registration must be undone
        // in onDestroy, or the manager keeps a reference to this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(jsEventReceiver,new IntentFilter("com.sportybet.action.JS_EVENT"));

        String urlString = "http://static.example/api/ApiTest.html";
        Uri uri = Uri.parse(urlString);


        String scheme = uri.getScheme();
        String path = uri.getPath();



        // The service is looked up by its interface name and cast, so this activity is the
        // listener before either button can open a web screen.
        WebViewService wvs = (WebViewService)PluginUtils.getService(WebViewService.class.getName());
        wvs.setWebViewEventListener(this);


        JSPluginService jssp =(JSPluginService) PluginUtils.getService(JSPluginService.class.getName());
        // 注册nav 命名空间
        jssp.addJSPlugin("nav", new LDJSPlugin() {
            @Override
            public boolean execute(String paramString, LDJSParams paramLDJSParams, LDJSCallbackContext paramLDJSCallbackContext) throws JSONException {

                // Ignores the action and parameters, so every call in this namespace succeeds with
                // the same fixed string.
                paramLDJSCallbackContext.success("123456abcd");
                return true;
            }
        });

        // 注册映射方法
        jssp.addJsMapping("nav", "setActionMethod", "mapp.ui.setActionButton", true, true);

        jssp.addJSPlugin("account", new LDJSPlugin() {
            @Override
            public boolean execute(String paramString, LDJSParams paramLDJSParams, LDJSCallbackContext paramLDJSCallbackContext) throws JSONException {

                // Every account action, including login and install mapped below, reports success
                // with 1.
                paramLDJSCallbackContext.success(1);
                return true;
            }
        });

        // 注册映射方法
        jssp.addJsMapping("account", "login", "CPJsApi.account.login", true, true);
        jssp.addJsMapping("account", "install", "CPJsApi.common.isappinstalled", true, true);


        // The ui namespace uses a full plugin class rather than an inline stub, and it backs the
        // three mappings below.
        jssp.addJSPlugin("ui", new JSPluginWebViewTitleControl());

        jssp.addJsMapping("ui", "setOptionMenu", "CPJsApi.ui.setOptionMenu", true, true);
        jssp.addJsMapping("ui", "setToolbarMenu", "CPJsApi.ui.setToolbarMenu", true, true);
        // Unlike the other mappings, this one passes false for both flags.
        jssp.addJsMapping("ui", "setLeftCloseBarItemWithJS", "CPJsApi.ui.setLeftCloseBarItemWithJS", false, false);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the web screen on a remote URL; the listener set earlier in onCreate stays
                // in effect.
                Intent intent = new Intent(WebMainActivity.this,WebViewActivity.class);
                intent.putExtra("url","http://test-server.example/ke/m/virtual");
                intent.putExtra("title","服务器地址");
                startActivity(intent);
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WebMainActivity.this,WebViewActivity.class);
                intent.putExtra("url","file:///android_asset/menu.htm");
                // Sets the listener on the shared factory directly, bypassing the WebViewService
                // lookup used in onCreate, before the bundled asset page opens.
                BundleContextFactory.getInstance().setWebViewEventListener(WebMainActivity.this);
                intent.putExtra("title","本机地址");
                startActivity(intent);
            }
        });

        TraceMachine.exitMethod();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_main, menu);
		return true;
	}


	@Override
	  protected void onStart(){
        super.onStart();
        // Reports the start after super.onStart; activityStopped in onStop mirrors it.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
	  }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
    @Override
    public void onActivityCreate(TextView navTitle, Button navBtn, WebView rootView) {
        // Runs when a web screen is created: the nav button is relabelled, made visible and wired
        // to a test toast.
        navBtn.setText("测试2");
        navBtn.setVisibility(View.VISIBLE);
        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(WebMainActivity.this.getApplicationContext(), "test", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onPageStarted(TextView navTitle, Button navBtn, WebView rootView, String url) {

    }

    @Override
    public void onPageFinished(TextView navTitle, Button navBtn, WebView rootView, String url) {

        // Shows the nav button only while the web view has no back history. On the first page
        // canGoBack is false, so the button is VISIBLE; after following a link it becomes GONE.
        navBtn.setVisibility(rootView.canGoBack()?View.GONE :View.VISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; after this, no JS event toasts are shown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jsEventReceiver);
    }
}

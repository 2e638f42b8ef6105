/*
 * Runs the launch screen. onCreate records how the app was opened (push "url" extra, "morebuzz"
 * deep link or launcher), then checkPhonePermission either asks for READ_PHONE_STATE or calls
 * setupSplash directly; the permission callback calls setupSplash in both outcomes. setupSplash
 * settles a country, and through showCountrySelection it reaches goToNextScreen once a code is
 * set. goToNextScreen posts a runnable that, using the timerElapsed, pluginReady and launched
 * flags, opens MainActivity only after its delay and the plugin boot. An ad tap or a deferred
 * Facebook link can open MainActivity sooner through launchMain.
 */
package com.fentedex.news.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.CountryAdapter2;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.data.Ads;
import com.fentedex.news.data.Country;
import com.fentedex.news.guide.SpacingDecoration;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.network.DnsProvider;
import com.fentedex.news.network.DnsProvider$1;
import com.fentedex.news.remoteconfig.RemoteConfigManager;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.DimenUtils;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.NetworkUtils;
import com.fentedex.news.util2.ServiceLocator;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.bumptech.glide.Glide;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.tech.json.JsonSerializeService;
import com.netease.tech.plugin.utils.PluginUtils;
import com.netease.tech.uibus.UIBusService;
import com.transsion.push.PushManager;
import com.transsnet.news.more.common.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.elteria.apkplug.service.BundleManagerService;

@Instrumented
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Link of the splash ad now shown. When it is not empty, a tap on the content view opens
     * MainActivity with this URI as intent data.
     */
    String adUrl = null;
    /**
     * Set by the launch runnable when its delay has run; together with pluginReady it gates the
     * move to MainActivity.
     */
    private boolean timerElapsed = false;
    /**
     * Becomes true once the plugin bundle manager reports boot completed, either in setupSplash or
     * in the launch runnable's polling.
     */
    private boolean pluginReady = false;
    /**
     * Set by launchMain, so the launch runnable skips starting MainActivity when an ad tap or a
     * deferred link already did.
     */
    private boolean launched = false;
    /**
     * Created with the activity and used for the launch runnable and its 100 ms re-posts.
     */
    private Handler handler = new Handler();
    public boolean showAd = false;
    /**
     * Country picker container; it is made visible only while the country code is still "none".
     */
    public View selectRegionView;
    private View contentView;
    private ImageView spotImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each exit from onCreate must call TraceMachine.exitMethod to pair with this call,
        // including the early return below.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        // Window features must be requested before any content view is set, and setContentView
        // happens later in setupSplash.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        // With no saved country, common mode on and nothing detected, an IP-based country lookup
        // starts here, before setupSplash checks detectCountry again. The observer passed in
        // ignores the result.
        if ("none".equals(CountryManager.getSavedCountryCode()) && CountryManager.isCommonMode()) {
            if (CountryManager.detectCountry() == null) {
                RemoteConfigManager.fetchIpCountry(new Observer() {
                    @Override
                    public final void update(Observable observable, Object arg) {
                    }
                });
            }
        }
        DnsProvider dnsProvider = DnsProvider.getInstance();
        // The DNS provider's runnable is posted rather than run here, so it runs after onCreate
        // returns.
        new Handler().post(new DnsProvider$1(dnsProvider));
        AnalyticsReporter.logEvent("enter_app", "id", "page_splash");
        AnalyticsReporter.logEvent("app_network_type", "id", NetworkUtils.getNetworkTypeName());
        // A "url" extra marks a launch from a push notification.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            AnalyticsReporter.logEvent("push_click");
            long msgId = getIntent().getLongExtra("transsionMsgId", 0L);
            // The message id defaults to 0 when the extra is absent. Then no click is tracked, and
            // fromType stays null below.
            if (msgId > 0) {
                PushManager.getInstance().trackClick(msgId);
            }
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.fromType = msgId > 0 ? "tpush" : null;
            builder.itemId = url;
            builder.action = "action_push_click";
            // A url containing "NEWS" is reported as source type "0" and any other as "1"; for
            // example ".../NEWS/42" gives "0".
            builder.sourceType = url.contains("NEWS") ? "0" : "1";
            builder.referrer = "referrer_push";
            // Here readTime carries the push message id, not a duration.
            builder.readTime = msgId;
            AnalyticsReporter.reportEvent(builder.build());
        } else if (getIntent().getData() != null && "morebuzz".equals(getIntent().getData().getScheme())) {
            String dataString = getIntent().getDataString();
            ReportEvent.ReportEventBuilder builder2 = new ReportEvent.ReportEventBuilder();
            builder2.itemId = dataString;
            builder2.action = "deeplink";
            AnalyticsReporter.reportEvent(builder2.build());
        }
        // This splash may not be the root of its task and may have been started plainly from the
        // launcher: MAIN action, LAUNCHER category, no push url and no morebuzz link. Then it
        // finishes at once instead of running the startup flow again over the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(intent.getAction()) && getLaunchUrl() == null) {
                finish();
                TraceMachine.exitMethod();
                return;
            }
        }
        checkPhonePermission();
        TraceMachine.exitMethod();
    }

    /**
     * The push url extra wins, then a morebuzz data string, then null. The task-root check and the
     * launch runnable both rely on this order.
     */
    private String getLaunchUrl() {
        String url2 = getIntent().getStringExtra("url");
        if (url2 == null && getIntent().getData() != null && "morebuzz".equals(getIntent().getData().getScheme())) {
            return getIntent().getDataString();
        }
        return url2;
    }

    /**
     * Asks for READ_PHONE_STATE only while App.instance.hasInstallation is false and the
     * permission is not held; in that case setupSplash waits for onRequestPermissionsResult.
     */
    private void checkPhonePermission() {
        if (!App.instance.hasInstallation && ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != 0) {
            AnalyticsReporter.logEvent("action_permission", "pre");
            // Request code 0; onRequestPermissionsResult continues with setupSplash whether or not
            // the permission was granted.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 0);
            return;
        }
        setupSplash();
        // Below API 23 no runtime request happens, so the advertising id is fetched here, and only
        // while no "gaid" value is stored. The label records whether the permission is held.
        if (Build.VERSION.SDK_INT < 23 && SharedPrefsProvider.getMainPrefs().getString("gaid", null) == null) {
            fetchAdvertisingId(ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0 ? "gid_yes" : "gid_no");
        }
    }

    private void setupSplash() {
        // hasInstallation is set right after initSdks, so later calls skip the SDK init, and
        // checkPhonePermission skips the permission request.
        if (!App.instance.hasInstallation) {
            App.instance.initSdks();
            App.instance.hasInstallation = true;
        }
        setContentView(R.layout.activity_splash);
        // A failure to set the orientation is ignored so that startup goes on.
        try {
            setRequestedOrientation(1);
        } catch (Exception e) {
        }
        this.contentView = findViewById(android.R.id.content);
        this.spotImage = (ImageView) findViewById(R.id.spot_image);
        BundleManagerService bundleManagerService = PluginUtils.getBundleManagerService();
        // pluginReady is set here, or by the delayed launch in goToNextScreen once the plugins have
        // booted.
        if (bundleManagerService != null && bundleManagerService.isBootCompleted()) {
            ServiceLocator.getService(UIBusService.class).refreshOnlineConfig(System.getProperty("uibus.config.url", "https://static.example/app/plugin/uibusconfig.json"));
            this.pluginReady = true;
        }
        // The channel fetch is posted with a 6000 ms delay, whichever country path below is taken.
        ThreadUtils.postToMainDelayed(() -> AnalyticsManager.getInstance().fetchChannels(), 6000L);
        // No country is chosen yet. Common mode picks from the "common" list. An undetected
        // country waits 3 s for SplashInitRunnable. A detected country is saved directly.
        if ("none".equals(CountryManager.getCountryCode())) {
            if (CountryManager.isCommonCountry()) {
                List<Country> countries = CountryManager.getCountriesByCode("common");
                // A single common country is saved as is. With zero or more than two entries
                // nothing is saved here, and the list is shown.
                if (countries.size() == 1) {
                    savedCountry(countries.get(0));
                } else if (countries.size() == 2) {
                    // Prefer the country whose language matches the system language, else the first one
                    String systemLanguage = CountryManager.getSystemLanguage();
                    boolean save = false;
                    int size = countries.size();
                    int i = 0;
                    while (true) {
                        if (i >= size) {
                            break;
                        } else if (countries.get(i).languageCodeName.equalsIgnoreCase(systemLanguage)) {
                            savedCountry(countries.get(i));
                            save = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (!save) {
                        savedCountry(countries.get(0));
                    }
                }
                // showCountrySelection reads the country code again, so after a save above it
                // skips the list and calls goToNextScreen.
                showCountrySelection(CountryManager.isCommonCountry());
                return;
            } else if (CountryManager.detectCountry() == null) {
                findViewById(R.id.loading_bar_container).setVisibility(0);
                // The loading bar stays visible and setupSplash returns; SplashInitRunnable, given
                // this activity, takes over after 3000 ms.
                ThreadUtils.postToMainDelayed(new SplashInitRunnable(this), 3000L);
                return;
            } else {
                // If findCountry has no match for the detected code, nothing is saved, and
                // showCountrySelection below shows the list.
                selectCountry(CountryManager.detectCountry());
            }
        } else if ("eg".equals("common") && !"common".equals(CountryManager.getCountryCode())) {
            CountryManager.changeCountry("eg", "ar");
        }
        showCountrySelection(false);
    }

    /**
     * Null or empty codes are ignored. The country is looked up together with the system language,
     * and it is saved only when a match is found.
     */
    static void selectCountry(String code) {
        if (!TextUtils.isEmpty(code)) {
            Country country = CountryManager.findCountry(code, CountryManager.getSystemLanguage());
            if (country != null) {
                savedCountry(country);
            }
        }
    }

    /**
     * Sets one of two "show select" preference flags, chosen by common mode. It then switches
     * country and language, clears the saved user channels and starts a fresh channel fetch.
     */
    private static void savedCountry(Country country) {
        if (CountryManager.isCommonCountry()) {
            SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.showSelectPop, true).apply();
        } else {
            SharedPrefsProvider.getMainPrefs().edit().putBoolean(SharedPrefsProvider.commonShowSelectWindow, true).apply();
        }
        CountryManager.changeCountry(country.countryCodeName, country.languageCodeName);
        AnalyticsManager.saveUserChannels((List) null);
        AnalyticsManager.getInstance();
        AnalyticsManager.getInstance().fetchChannels();
    }

    /**
     * Shows the country picker while the code is still "none"; otherwise it goes on to
     * goToNextScreen. isCommonMode chooses between the "common" subset and the full country list.
     */
    final void showCountrySelection(boolean isCommonMode) {
        if ("none".equals(CountryManager.getCountryCode())) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "show_select_country";
            AnalyticsReporter.reportEvent(builder.build());
            this.selectRegionView = findViewById(R.id.select_region);
            this.selectRegionView.setVisibility(0);
            // The background is decoded on API 23 and above; below that, only on devices that
            // DeviceUtils does not report as Samsung.
            if (Build.VERSION.SDK_INT >= 23 || !DeviceUtils.isSamsung()) {
                ImageView imageView = (ImageView) findViewById(R.id.country_bg_img);
                imageView.setVisibility(0);
                // The target width is the screen width in pixels. At 1080 px the target height is
                // 169 × 1080 / 72 = 2535 px.
                int bestWidth = getResources().getDisplayMetrics().widthPixels;
                float screenWidth = bestWidth;
                // Target height keeps the background's 72:169 aspect ratio at screen width
                int bestHeight = (int) (169.0f * screenWidth / 72.0f);
                Resources resources = App.instance.getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                int inSampleSize = 1;
                // The first decode reads only the dimensions, so no pixels are allocated before
                // the sample size is chosen.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, R.drawable.bg_select_country, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                if (outHeight > bestHeight || outWidth > bestWidth) {
                    int heightRatio = Math.round((float) outHeight / bestHeight);
                    int widthRatio = Math.round(outWidth / screenWidth);
                    // The smaller of the two rounded ratios is used, so no side is reduced more
                    // than it needs. For example, a 2160 × 5070 source against 1080 × 2535 gives
                    // ratios 2 and 2, so inSampleSize is 2. A source within the target on both
                    // sides keeps 1.
                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                // RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_select_country, options);
                imageView.setImageBitmap(bitmap);
            }
            findViewById(R.id.loading_bar_container).setVisibility(8);
            AnalyticsReporter.logEvent("select_country_show");
            RecyclerView view = (RecyclerView) findViewById(R.id.country_list);
            view.addItemDecoration(new SpacingDecoration(DimenUtils.dpToPx(this, 8), DimenUtils.dpToPx(this, 8), 0));
            CountryAdapter2 countryAdapter = new CountryAdapter2(this);
            view.setAdapter(countryAdapter);
            // The country list is assigned after setAdapter, so notifyDataSetChanged is needed for
            // the rows to appear.
            countryAdapter.countries = isCommonMode ? CountryManager.getCountriesByCode("common") : CountryManager.getCountries();
            countryAdapter.notifyDataSetChanged();
            AnalyticsManager.saveUserChannels((List) null);
            return;
        }
        goToNextScreen();
    }

    /**
     * Schedules StartupTimeoutTask for 3 s later and records language and country for analytics
     * and topic subscription. It then shows a configured splash ad, asks for a deferred Facebook
     * link and posts the launch runnable.
     */
    public final void goToNextScreen() {
        ThreadUtils.postToMainDelayed(new StartupTimeoutTask(), 3000L);
        // The user property is language-country, while the topic below is country-language; for
        // example "en" and "ng" give "en-ng" and "ng-en".
        FirebaseAnalytics.getInstance(this).setUserProperty("country", CountryManager.getLanguageCode() + "-" + CountryManager.getSavedCountryCode());
        String savedCountryCode = CountryManager.getSavedCountryCode();
        String languageCode = CountryManager.getLanguageCode();
        String str = savedCountryCode + "-" + languageCode;
        AccountHelper.getInstance().subscribeToTopic2(str);
        String config = App.preferenceStore.getString("splash_ad", "");
        JsonSerializeService sz = ServiceLocator.getService(JsonSerializeService.class);
        long adTime = 100;
        // An empty "splash_ad" config, a missing JSON service, a null parse or an ad that is not
        // available each leave adTime at 100 ms and show no ad.
        if (!TextUtils.isEmpty(config) && sz != null) {
            Ads ads = sz.fromJson(config, Ads.class);
            if (ads != null && ads.isAvailable()) {
                this.adUrl = ads.linkUrl;
                if (!TextUtils.isEmpty(this.adUrl)) {
                    // A tap on the content opens MainActivity through onClick only when the ad has
                    // a link.
                    this.contentView.setOnClickListener(this);
                }
                Glide.with(this).load(ads.imgUrl).into(this.spotImage);
                // With an ad shown, the launch waits 3600 ms instead of 100 ms.
                adTime = 3600;
            }
        }
        // The deferred link fetch repeats on each launch until DeferredLinkHandler receives a
        // target URI and turns "fetch_facebook_data" off.
        if (SharedPrefsProvider.getMainPrefs().getBoolean("fetch_facebook_data", true)) {
            try {
                AppLinkData.fetchDeferredAppLinkData(App.instance, new DeferredLinkHandler(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the runnable re-posts itself every 100 ms during the plugin boot, timerElapsed is
        // already true, so only the boot state holds the launch back.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                SplashActivity.this.timerElapsed = true;
                // Plugins still booting: look again shortly, and open the main screen once they are
                if (!SplashActivity.this.pluginReady) {
                    if (!PluginUtils.getBundleManagerService().isBootCompleted()) {
                        SplashActivity.this.handler.postDelayed(this, 100L);
                        return;
                    }
                    ServiceLocator.getService(UIBusService.class).refreshOnlineConfig(System.getProperty("uibus.config.url", "https://static.example/app/plugin/uibusconfig.json"));
                    SplashActivity.this.pluginReady = true;
                }
                // Open the main screen once the delay has passed and the plugins are ready
                if (SplashActivity.this.timerElapsed && SplashActivity.this.pluginReady && !SplashActivity.this.launched) {
                    Intent intent = new Intent();
                    String url = SplashActivity.this.getLaunchUrl();
                    if (!TextUtils.isEmpty(url)) {
                        intent.setData(Uri.parse(url));
                    }
                    SplashActivity.this.launchMain(intent);
                }
                // Removes any copy of this runnable still queued on the handler once this pass has
                // finished.
                SplashActivity.this.handler.removeCallbacks(this);
            }
        }, adTime);
    }

    /**
     * Both outcomes continue with setupSplash and fetch the advertising id; only the reported
     * label differs. An empty grantResults array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == 0) {
            setupSplash();
            AnalyticsReporter.logEvent("app_permission", "id", "yes");
            fetchAdvertisingId("gid_yes");
            return;
        }
        setupSplash();
        AnalyticsReporter.logEvent("app_permission", "id", "no");
        fetchAdvertisingId("gid_no");
    }

    /**
     * Gets the Google advertising id through an Observable composed with IoIoTransformer, reports
     * it under okSource ("gid_yes" or "gid_no") and stores it as "gaid".
     */
    private void fetchAdvertisingId(final String okSource) {
        io.reactivex.Observable.create(emitter -> {
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.instance);
            emitter.onNext(advertisingIdInfo == null ? null : advertisingIdInfo.getId());
        }).compose(IoIoTransformer.INSTANCE).subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public final void onNext(Object res) {
                String str = (String) res;
                AnalyticsReporter.reportNewsEvent(str, "0", "action_permission", okSource);
                SharedPrefsProvider.getMainPrefs().edit().putString("gaid", str).apply();
            }

            @Override
            public final void onError(Throwable ex) {
                AnalyticsReporter.reportNewsEvent(null, "0", "action_permission", okSource);
                // On error the literal string "null" is stored, so the pre-API-23 check in
                // checkPhonePermission sees a value and does not fetch again.
                SharedPrefsProvider.getMainPrefs().edit().putString("gaid", "null").apply();
            }

            @Override
            public final void onComplete() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 0 reruns checkPhonePermission, which either asks again or goes
        // on to setupSplash.
        if (requestCode == 0) {
            checkPhonePermission();
        }
    }

    /**
     * The launch runnable, onClick and DeferredLinkHandler all open MainActivity here. The
     * launched flag tells the runnable that MainActivity has already been started.
     */
    private void launchMain(@NonNull Intent intent) {
        intent.setClass(this, MainActivity.class);
        this.launched = true;
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        Intent intent = new Intent();
        // Without an ad link the tap still opens MainActivity, only without data.
        if (!TextUtils.isEmpty(this.adUrl)) {
            intent.setData(Uri.parse(this.adUrl));
            FirebaseAnalytics.getInstance(this).logEvent("Click_Splash", (Bundle) null);
        }
        launchMain(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App.appStartTime is zeroed after the first report, so only the first resume sends
        // "cold_start", with the elapsed milliseconds as readTime.
        if (App.appStartTime > 0) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "cold_start";
            builder.readTime = System.currentTimeMillis() - App.appStartTime;
            AnalyticsReporter.reportEvent(builder.build());
            App.appStartTime = 0L;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving this screen while no country is saved is reported as "select_country_bg".
        if ("none".equals(CountryManager.getSavedCountryCode())) {
            ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
            builder.action = "select_country_bg";
            AnalyticsReporter.reportEvent(builder.build());
        }
    }

    /**
     * Handles the deferred Facebook app link. The WeakReference keeps the pending callback from
     * holding the activity in memory. If the activity is gone, the link is dropped, and the fetch
     * stays enabled for the next launch.
     */
    static final class DeferredLinkHandler implements AppLinkData.CompletionHandler {
        private WeakReference<SplashActivity> activityRef;

        public DeferredLinkHandler(SplashActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public final void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
            if (appLinkData != null && appLinkData.getTargetUri() != null) {
                if (this.activityRef != null && this.activityRef.get() != null) {
                    // The flag is turned off and the URI stored only when a target URI arrives
                    // while the activity still exists.
                    SharedPrefsProvider.getMainPrefs().edit().putBoolean("fetch_facebook_data", false).putString("deep_link_data", appLinkData.getTargetUri().toString()).apply();
                    SplashActivity ctx = this.activityRef.get();
                    Uri targetUri = appLinkData.getTargetUri();
                    ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                    builder.itemId = targetUri.toString();
                    builder.action = "deeplink";
                    builder.referrer = "facebook";
                    AnalyticsReporter.reportEvent(builder.build());
                    String goWiyfSkrSkr = targetUri.toString();
                    // A URI containing "wyfSkrSkr" is stored and reported, but it does not open
                    // MainActivity; any other URI opens it at once as intent data.
                    if (!goWiyfSkrSkr.contains("wyfSkrSkr")) {
                        Intent intent = new Intent();
                        intent.setData(targetUri);
                        ctx.launchMain(intent);
                    }
                    AnalyticsReporter.logEvent("deeplink2");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported to ApplicationStateMonitor with this class name and the
        // method signature strings.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }

    /**
     * Runs 3 s after goToNextScreen: it fetches the common remote config, then removes any queued
     * copy of itself.
     */
    private static final class StartupTimeoutTask implements Runnable {
        private StartupTimeoutTask() {
        }

        @Override
        public final void run() {
            RemoteConfigManager.fetchCommonConfig();
            ThreadUtils.removeFromMain(this);
        }
    }
}

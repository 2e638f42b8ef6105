package com.fentedex.news.util2;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.fentedex.news.App;

import java.util.HashMap;
import java.util.Map;

/**
 * The account events sent to AppsFlyer: a login, and a completed registration.
 */
public final class AppsFlyerTracker {

    private AppsFlyerTracker() {
    }

    public static void initTrackingParams() {
        AppsFlyerLib.getInstance().trackEvent(App.instance, AFInAppEventType.LOGIN, new HashMap<String, Object>());
    }

    /** viaThirdParty tells a sign-up completed from a third-party login from a phone number one. */
    public static void trackRegistration(boolean viaThirdParty) {
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REGSITRATION_METHOD, viaThirdParty ? "third_party" : "mobile");
        AppsFlyerLib.getInstance().trackEvent(App.instance, AFInAppEventType.COMPLETE_REGISTRATION, values);
    }
}

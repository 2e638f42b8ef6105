package com.fentedex.news.util2;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.fentedex.news.App;
import com.fentedex.news.util.DeviceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Account events for AppsFlyer: the user id before a login, and a completed registration.
 */
public final class AppsFlyerTracker {

    private AppsFlyerTracker() {
    }

    /**
     * Ties the events that follow a login to this installation.
     */
    public static void initTrackingParams() {
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceIds.getInstallationId());
    }

    /**
     * thirdParty tells a sign-up through a bound third-party account from one by phone or email.
     */
    public static void trackRegistration(boolean thirdParty) {
        initTrackingParams();
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REGSITRATION_METHOD, thirdParty ? "third_party" : "mobile");
        AppsFlyerLib.getInstance().trackEvent(App.instance, AFInAppEventType.COMPLETE_REGISTRATION, values);
    }
}

/*
 * Reads the network operator and the default locale through the SDK's shared context. getMcc needs
 * AppContextProvider.init to have run first.
 */
package com.transsion.athena;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.base.AppContextProvider;

import java.util.Locale;

/**
 * Device facts of the device report.
 */
final class DeviceInfo {

    static String getMcc() {
        TelephonyManager tm = (TelephonyManager) AppContextProvider.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        // The operator string starts with the 3-digit country code, so "310260" gives "310". A
        // shorter or null operator gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    static String getCountryLanguage() {
        Locale locale = Locale.getDefault();
        // The country comes first: US with en gives "US_en". Either part can be empty.
        return locale.getCountry() + "_" + locale.getLanguage();
    }
}

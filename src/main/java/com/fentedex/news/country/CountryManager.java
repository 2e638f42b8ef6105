package com.fentedex.news.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.R;
import com.fentedex.news.data.Country;
import com.fentedex.news.util.prefs.SharedPrefsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The countries and languages the app serves, and the one the user chose: "none" until then.
 */
public final class CountryManager {

    /**
     * The build's country group; "common" serves every country, with the picker.
     */
    static final String FLAVOR = "common";

    /**
     * Both keys are written together, by changeCountry.
     */
    private static final String KEY_COUNTRY = "country_code";
    private static final String KEY_LANGUAGE = "language_code";

    /**
     * Country and language pairs, with the dialling prefix of the country.
     */
    private static final String[][] PAIRS = {
            {"ng", "en", "+234"}, {"ke", "en", "+254"}, {"ke", "sw", "+254"}, {"za", "en", "+27"},
            {"tz", "en", "+255"}, {"tz", "sw", "+255"}, {"gh", "en", "+233"}, {"ug", "en", "+256"},
            {"ug", "sw", "+256"}, {"et", "en", "+251"}, {"zm", "en", "+260"}, {"zw", "en", "+263"},
            {"lr", "en", "+231"}, {"ss", "en", "+211"}, {"mw", "en", "+265"}, {"sl", "en", "+232"},
            {"gm", "en", "+220"}, {"eg", "ar", "+20"}, {"sa", "ar", "+966"}, {"dz", "ar", "+213"},
            {"ma", "ar", "+212"}, {"ma", "fr", "+212"}, {"ly", "ar", "+218"}, {"tn", "ar", "+216"},
            {"tn", "fr", "+216"}, {"ae", "ar", "+971"}, {"sd", "ar", "+249"}, {"so", "ar", "+252"},
            {"mr", "ar", "+222"}, {"dj", "ar", "+253"}, {"cd", "sw", "+243"}, {"cd", "fr", "+243"},
            {"rw", "sw", "+250"}, {"rw", "fr", "+250"}, {"ci", "fr", "+225"}, {"cm", "fr", "+237"},
            {"sn", "fr", "+221"}, {"gn", "fr", "+224"}, {"bf", "fr", "+226"}, {"bj", "fr", "+229"},
            {"ml", "fr", "+223"}, {"ne", "fr", "+227"}, {"bi", "fr", "+257"}, {"mg", "fr", "+261"},
            {"td", "fr", "+235"}, {"tg", "fr", "+228"}, {"ga", "fr", "+241"},
    };

    /**
     * Country code to dialling prefix. A country in several pairs keeps its last pair's prefix,
     * and every listed pair of a country has the same one.
     */
    private static final Map<String, String> PHONE_PREFIXES = new HashMap<>();

    static {
        for (String[] pair : PAIRS) {
            PHONE_PREFIXES.put(pair[0], pair[2]);
        }
    }

    private CountryManager() {
    }

    public static String getSavedCountryCode() {
        // "none" matches no pair, so getCurrentCountry is null until a country is chosen.
        return SharedPrefsProvider.getMainPrefs().getString(KEY_COUNTRY, "none");
    }

    public static String getCountryCode() {
        return getSavedCountryCode();
    }

    /**
     * The chosen language, else the system's where the app serves it, else English.
     */
    public static String getLanguageCode() {
        // A saved empty string counts as unset.
        String language = SharedPrefsProvider.getMainPrefs().getString(KEY_LANGUAGE, null);
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        String system = getSystemLanguage();
        // The system language counts only if some pair is in it: "fr" is kept, but a language no
        // pair uses falls back to "en".
        for (String[] pair : PAIRS) {
            if (pair[1].equals(system)) {
                return system;
            }
        }
        return "en";
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void changeCountry(String countryCode, String languageCode) {
        // apply writes to disk in the background; reads in this process see the new values at
        // once.
        SharedPrefsProvider.getMainPrefs().edit()
                .putString(KEY_COUNTRY, countryCode)
                .putString(KEY_LANGUAGE, languageCode)
                .apply();
    }

    /**
     * The operator id of the chosen pair; a pair the app doesn't list gets Country's fallback.
     */
    public static String getOperatorId() {
        Country country = getCurrentCountry();
        if (country != null) {
            return country.operatorId;
        }
        // A Country built only to read the operator id it works out from the code and language;
        // its icons and name go unused.
        return new Country(0, 0, "", getCountryCode(), getLanguageCode(), null).operatorId;
    }

    public static String getPhonePrefix() {
        String prefix = PHONE_PREFIXES.get(getCountryCode());
        // A bare "+" for any code not in PAIRS, "none" included.
        return prefix != null ? prefix : "+";
    }

    /**
     * Every pair the app serves.
     */
    public static List<Country> getCountries() {
        // New objects on every call, in PAIRS order; each is given the saved code.
        String saved = getSavedCountryCode();
        List<Country> countries = new ArrayList<>();
        for (String[] pair : PAIRS) {
            countries.add(newCountry(pair[0], pair[1], saved));
        }
        return countries;
    }

    /**
     * The pairs of one country code: one for each language it is served in.
     */
    public static List<Country> getCountriesByCode(String code) {
        List<Country> countries = new ArrayList<>();
        for (Country country : getCountries()) {
            // Exact match, so codes must be lower case, as PAIRS holds them.
            if (country.countryCodeName.equals(code)) {
                countries.add(country);
            }
        }
        return countries;
    }

    /**
     * The pair of code (in either case, as the IP lookup gives "NG") in language, else the
     * country's first language; null for a country the app doesn't serve.
     */
    public static Country findCountry(String code, String language) {
        // code must not be null.
        List<Country> countries = getCountriesByCode(code.toLowerCase(Locale.US));
        for (Country country : countries) {
            if (country.languageCodeName.equals(language)) {
                return country;
            }
        }
        // The fallback is the country's first pair in PAIRS: "ma" asked in "en" gives "ma"/"ar".
        return countries.isEmpty() ? null : countries.get(0);
    }

    public static Country getCurrentCountry() {
        String language = getLanguageCode();
        // Null when the saved country has no pair in the current language, e.g. after the language
        // fell back to the system's.
        for (Country country : getCountriesByCode(getSavedCountryCode())) {
            if (country.languageCodeName.equals(language)) {
                return country;
            }
        }
        return null;
    }

    public static int getCountryFlag() {
        Country country = getCurrentCountry();
        // The generic round flag while no served pair is chosen.
        return country != null ? country.roundIcon : R.drawable.ic_country_flag_round;
    }

    /**
     * This build serves every country and lets the user pick one.
     */
    public static boolean isCommonMode() {
        // True while FLAVOR is "common", as it is here.
        return "common".equals(FLAVOR);
    }

    /**
     * This build is for one country, served in its own languages.
     */
    public static boolean isCommonCountry() {
        // True only when FLAVOR is itself a country code in PAIRS; "common" is not, so this is
        // false here.
        return !getCountriesByCode(FLAVOR).isEmpty();
    }

    /**
     * The country of the SIM, else of the mobile network's country code; null while neither is
     * known.
     */
    public static String detectCountry() {
        TelephonyManager telephony = (TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without telephony may give no service.
        if (telephony == null) {
            return null;
        }
        String iso = telephony.getSimCountryIso();
        if (!TextUtils.isEmpty(iso)) {
            return iso.toLowerCase(Locale.US);
        }
        String operator = telephony.getNetworkOperator();
        // The operator string starts with the 3-digit mobile country code; a shorter one means no
        // network yet.
        if (operator != null && operator.length() >= 3) {
            // A non-numeric prefix gives null rather than an exception.
            try {
                return MccCountryCodes.countryByMcc.get(Integer.parseInt(operator.substring(0, 3)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The product the chosen pair reads, as pushes name it.
     */
    public static String getLanguageChannel() {
        // Operator id "2" gets one shared channel; any other id gives e.g. "more_ke_sw".
        return "2".equals(getOperatorId()) ? "news_africa_android" : ("more_" + getCountryCode() + "_" + getLanguageCode());
    }

    private static Country newCountry(String code, String language, String saved) {
        // E.g. "Kenya - Kiswahili": the country is always named in English, the language in its
        // own words.
        String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH) + " - "
                + LocaleUtils.getInstance().getSelectLabel(language);
        return new Country(R.drawable.ic_country_flag, R.drawable.ic_country_flag_round, name, code, language, saved);
    }
}

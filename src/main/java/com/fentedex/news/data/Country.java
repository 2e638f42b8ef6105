/*
 * Holds one selectable country-and-language entry with its icon resources, display name, codes, a
 * derived operator id and a selected flag. The constructor fills every final field once and
 * computes operatorId from the country and language pair through getOperatorId. It then sets
 * selected, which compares the entry against a saved country code passed in and against the
 * language code CountryManager reports at that moment. selected is the only field that can change
 * after construction.
 */
package com.fentedex.news.data;

import android.support.annotation.DrawableRes;

import com.fentedex.news.country.CountryManager;

public class Country {

    @DrawableRes
    public final int icon;
    @DrawableRes
    public final int roundIcon;
    public final String displayName;
    public final String countryCodeName;
    public final String languageCodeName;

    /**
     * Derived in the constructor from countryCodeName and languageCodeName, never passed in, so it
     * always agrees with that pair.
     */
    public final String operatorId;
    /**
     * Left mutable so the selection can be moved between entries after construction; the
     * constructor only gives the starting value.
     */
    public boolean selected;

    /**
     * countryCodeName and languageCodeName must not be null, because the selected check calls
     * equals on both; savedCountryCode may be null and then simply yields false.
     */
    public Country(int icon, int roundIcon, String displayName, String countryCodeName, String languageCodeName, String savedCountryCode) {
        this.icon = icon;
        this.roundIcon = roundIcon;
        this.displayName = displayName;
        this.countryCodeName = countryCodeName;
        this.languageCodeName = languageCodeName;
        // Runs before selected is computed but does not depend on it, so the order of these two
        // lines does not matter.
        this.operatorId = getOperatorId(countryCodeName, languageCodeName);
        // Both parts must match, so the same country listed under two languages is selected only
        // in the current language. For example, with saved code "ke" and current language "sw",
        // the ("ke","en") entry is false and ("ke","sw") is true.
        this.selected = countryCodeName.equals(savedCountryCode) && languageCodeName.equals(CountryManager.getLanguageCode());
    }

    /**
     * The language chooses one of four tables and the country chooses the id inside it. Any pair
     * not listed falls back to "2". For example, ("ke","en") gives "1", ("ke","sw") gives "4", and
     * ("ke","de") or ("us","en") gives "2". A result of "2" alone does not tell an unmatched pair
     * from ("ng","en").
     */
    private String getOperatorId(String country, String language) {
        String operatorId = "2";
        if ("en".equals(language)) {
            // String switch matching is exact and case-sensitive, so "KE" falls through to the
            // default. A null country throws NullPointerException here, but only once one of the
            // four language branches is entered.
            switch (country) {
                case "ke":
                    operatorId = "1";
                    break;
                case "ng":
                    operatorId = "2";
                    break;
                case "za":
                    operatorId = "5";
                    break;
                case "tz":
                    operatorId = "7";
                    break;
                case "gh":
                    operatorId = "8";
                    break;
                case "ug":
                    operatorId = "9";
                    break;
                case "et":
                    operatorId = "10";
                    break;
                case "zm":
                    operatorId = "11";
                    break;
                case "zw":
                    operatorId = "12";
                    break;
                case "lr":
                    operatorId = "13";
                    break;
                case "ss":
                    operatorId = "14";
                    break;
                case "mw":
                    operatorId = "15";
                    break;
                case "sl":
                    operatorId = "16";
                    break;
                case "gm":
                    operatorId = "17";
                    break;
            }
        } else if ("ar".equals(language)) {
            switch (country) {
                case "eg":
                    operatorId = "3";
                    break;
                case "sa":
                    operatorId = "18";
                    break;
                case "dz":
                    operatorId = "21";
                    break;
                case "ma":
                    operatorId = "25";
                    break;
                case "ly":
                    operatorId = "32";
                    break;
                case "tn":
                    operatorId = "33";
                    break;
                case "ae":
                    operatorId = "37";
                    break;
                case "sd":
                    operatorId = "44";
                    break;
                case "so":
                    operatorId = "45";
                    break;
                case "mr":
                    operatorId = "46";
                    break;
                case "dj":
                    operatorId = "47";
                    break;
            }
        } else if ("sw".equals(language)) {
            switch (country) {
                case "tz":
                    operatorId = "22";
                    break;
                case "ke":
                    operatorId = "4";
                    break;
                case "cd":
                    operatorId = "28";
                    break;
                case "ug":
                    operatorId = "29";
                    break;
                case "rw":
                    operatorId = "39";
                    break;
            }
        } else if ("fr".equals(language)) {
            switch (country) {
                case "ci":
                    operatorId = "19";
                    break;
                case "cm":
                    operatorId = "20";
                    break;
                case "sn":
                    operatorId = "23";
                    break;
                case "gn":
                    operatorId = "24";
                    break;
                case "ma":
                    operatorId = "26";
                    break;
                case "cd":
                    operatorId = "27";
                    break;
                case "bf":
                    operatorId = "30";
                    break;
                case "bj":
                    operatorId = "31";
                    break;
                case "tn":
                    operatorId = "34";
                    break;
                case "ml":
                    operatorId = "35";
                    break;
                case "ne":
                    operatorId = "36";
                    break;
                case "rw":
                    operatorId = "38";
                    break;
                case "bi":
                    operatorId = "40";
                    break;
                case "mg":
                    operatorId = "41";
                    break;
                case "td":
                    operatorId = "42";
                    break;
                case "tg":
                    operatorId = "43";
                    break;
                case "ga":
                    operatorId = "48";
                    break;
            }
        }
        return operatorId;
    }

}

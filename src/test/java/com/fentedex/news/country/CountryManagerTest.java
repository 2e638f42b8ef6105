/*
 * Tests CountryManager's static lookups: the values given before any choice, the fallback of an
 * unserved language to the country's first language, the values that a chosen pair gives, and
 * detection from the SIM and the network operator. Tests change the JVM's default locale, so it is
 * saved when the test instance is built and restored after each test.
 */
package com.fentedex.news.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CountryManagerTest {

    /**
     * Captured before the test body runs, so restoreLocale can undo any Locale.setDefault call.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void beforeAChoiceTheLanguageIsTheSystemsWhereServedElseEnglish() {
        // With no country chosen or detected, the code is the string "none".
        assertEquals("none", CountryManager.getCountryCode());
        Locale.setDefault(Locale.FRENCH);
        // French is served, so it is kept; German, just below, is not, so English is used instead.
        assertEquals("fr", CountryManager.getLanguageCode());
        Locale.setDefault(Locale.GERMAN);
        assertEquals("en", CountryManager.getLanguageCode());
        // no country yet: the operator table's fallback
        assertEquals("2", CountryManager.getOperatorId());
    }

    @Test
    public void aCountryFallsBackToItsFirstLanguageAndAnUnservedOneToNothing() {
        // Country codes match in any case, and a language that the country lacks falls back to its
        // first language, which is "en" for "ke".
        assertEquals("sw", CountryManager.findCountry("ke", "sw").languageCodeName);
        assertEquals("en", CountryManager.findCountry("KE", "fr").languageCodeName);
        // A country that is not served gives null, not a default.
        assertNull(CountryManager.findCountry("de", "en"));
        assertEquals(2, CountryManager.getCountriesByCode("ke").size());
    }

    @Test
    public void theChosenPairGivesItsOperatorPrefixAndSelection() {
        // The chosen pair is stored, and each getter below reads from it.
        CountryManager.changeCountry("ke", "sw");
        assertEquals("4", CountryManager.getOperatorId());
        assertEquals("+254", CountryManager.getPhonePrefix());
        assertTrue(CountryManager.getCurrentCountry().selected);
        assertEquals("more_ke_sw", CountryManager.getLanguageChannel());
    }

    @Test
    public void theCountryIsDetectedFromTheSimElseFromTheNetwork() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        // With neither a SIM country nor a network operator set, nothing is detected.
        assertNull(CountryManager.detectCountry());
        telephony.setNetworkOperator("63902");
        assertEquals("ke", CountryManager.detectCountry());
        telephony.setNetworkOperator("50501");
        assertEquals("au", CountryManager.detectCountry());
        // Once a SIM country is set, it wins over the network operator, and it is returned in
        // lower case.
        telephony.setSimCountryIso("NG");
        assertEquals("ng", CountryManager.detectCountry());
    }
}

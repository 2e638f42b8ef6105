/*
 * Keeps strings in the "tcrypto" SharedPreferences file. Each value is encrypted with AES, and the
 * AES key and IV are wrapped by an RSA key managed through KeyStoreHelper. decrypt reverses that
 * layout, while EventWorker writes values directly through the public prefs field. The singleton
 * stores the application context in a static field that both paths check before touching storage.
 */
package com.transsion.prefs.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;

import com.transsion.prefs.cipher.AesCipher;
import com.transsion.prefs.cipher.KeyStoreHelper;
import com.transsion.prefs.cipher.RsaCipher;

public final class EncryptedPrefs {
    private static EncryptedPrefs instance = null;
    public SharedPreferences prefs = null;
    /**
     * Set by the constructor; null means getInstance has not been called yet.
     */
    public static Context appContext = null;

    private EncryptedPrefs(Context context) {
        appContext = context.getApplicationContext();
        getPrefs(context);
    }

    public static synchronized EncryptedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedPrefs(context);
        }
        return instance;
    }

    /**
     * Returns "" instead of throwing on every failure: no context, no keystore key, no prefs, no
     * stored value or a failed decryption. The value is split on "_" into data and wrapped key,
     * and the unwrapped block gives a 32-byte AES key followed by a 16-byte IV.
     */
    public final String decrypt(String tag) {
        if (appContext == null) {
            return "";
        }
        KeyStoreHelper.prepare();
        if (!KeyStoreHelper.isKeyCreated(appContext)) {
            return "";
        }
        // From API 24 on, prefs is reloaded on each call because the user's unlock state decides
        // which storage getPrefs opens.
        if (prefs == null || Build.VERSION.SDK_INT >= 24) {
            prefs = getPrefs(appContext);
        }
        if (prefs == null) {
            return "";
        }
        try {
            RsaCipher rsaCipher = new RsaCipher(appContext);
            String string = prefs.getString(tag, "");
            if (TextUtils.isEmpty(string)) {
                return "";
            }
            // Stored as "<AES encrypted data>_<RSA encrypted AES key and IV>"
            String[] split = string.split("_");
            byte[] keyInfo = rsaCipher.decrypt(Base64.decode(split[1], Base64.DEFAULT));
            byte[] key = new byte[32];
            byte[] iv = new byte[16];
            System.arraycopy(keyInfo, 0, key, 0, 32);
            System.arraycopy(keyInfo, 32, iv, 0, 16);
            return new String(new AesCipher(key, iv).decrypt(Base64.decode(split[0], Base64.DEFAULT)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Below API 24, opens "tcrypto" once and caches it. From 24 on, it uses credential storage
     * once the user has unlocked and device-protected storage before that, and the two hold
     * separate copies of the file.
     */
    public final SharedPreferences getPrefs(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            if (prefs != null) {
                return prefs;
            }
            if (context == null) {
                return null;
            }
            try {
                prefs = context.getSharedPreferences("tcrypto", 0);
            } catch (Exception e) {
            }
            return prefs;
        }
        boolean isUserUnlocked = ((UserManager) context.getSystemService(Context.USER_SERVICE)).isUserUnlocked();
        try {
            if (isUserUnlocked) {
                prefs = context.getSharedPreferences("tcrypto", 0);
            } else {
                prefs = context.createDeviceProtectedStorageContext().getSharedPreferences("tcrypto", 0);
            }
            return prefs;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * prepare() fills the one static pair that RsaCipher reads. It tries the platform key store first;
 * if any step there throws, it turns to two Base64 strings in preferences, making and saving a new
 * 2048-bit pair when they are absent. All three methods synchronize on the class, so a pair is set
 * at most once and readers see either null or the complete pair. If both routes fail, the pair
 * stays null and a later prepare() tries again.
 */
package com.transsion.prefs.cipher;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.transsion.base.AppContextProvider;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSA key pair that wraps the keys of the encrypted preferences: made once in the Android
 * key store, or where the device has none, kept in the app's private "tcrypto_key" preferences.
 */
public final class KeyStoreHelper {
    private static KeyPair keyPair;

    public static synchronized void prepare() {
        Context context = AppContextProvider.getContext();
        // Returns at once when a pair already exists. Without a context, there is no store to
        // read.
        if (keyPair != null || context == null) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // The key store must be loaded before any alias lookup.
            store.load(null);
            // The pair is generated only on the first run. Later runs read back the same pair, so
            // values wrapped earlier still decrypt.
            if (!store.containsAlias("tcrypto")) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // The PKCS1 padding set here matches the RSA/ECB/PKCS1Padding that RsaCipher asks
                // for.
                generator.initialize(new KeyGenParameterSpec.Builder("tcrypto", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
                generator.generateKeyPair();
            }
            // The public key comes from the alias's certificate, and the private key is fetched
            // from the store with a null password.
            keyPair = new KeyPair(store.getCertificate("tcrypto").getPublicKey(), (PrivateKey) store.getKey("tcrypto", null));
            return;
        } catch (Throwable noKeyStore) {
        }
        // Reached only when some key store step threw.
        try {
            android.content.SharedPreferences sp = context.getSharedPreferences("tcrypto_key", 0);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            String pub = sp.getString("pub", null);
            String pri = sp.getString("pri", null);
            // Both strings must be present. If either is missing, a new pair replaces both.
            if (pub != null && pri != null) {
                // X.509 for the public key and PKCS#8 for the private key match what getEncoded()
                // writes below. Flag 0 is Base64.DEFAULT on both sides.
                PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(pub, 0)));
                PrivateKey privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pri, 0)));
                keyPair = new KeyPair(publicKey, privateKey);
                return;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair made = generator.generateKeyPair();
            sp.edit().putString("pub", Base64.encodeToString(made.getPublic().getEncoded(), 0))
                    .putString("pri", Base64.encodeToString(made.getPrivate().getEncoded(), 0)).apply();
            // apply() queues the write and returns at once; the pair is usable from here on.
            keyPair = made;
        } catch (Exception ignored) {
        }
    }

    public static synchronized boolean isKeyCreated(Context context) {
        // True once prepare() has set a pair. The context argument is not read.
        return keyPair != null;
    }

    static synchronized KeyPair getKeyPair() {
        return keyPair;
    }
}

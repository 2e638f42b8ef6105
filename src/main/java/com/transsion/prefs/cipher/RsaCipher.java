/*
 * Reads the shared pair from KeyStoreHelper on each call rather than keeping its own copy.
 * KeyStoreHelper.prepare() must have set the pair first; until then getPublicKey returns null.
 */
package com.transsion.prefs.cipher;

import android.content.Context;

import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1 with the pair of {@link KeyStoreHelper}; its caller sets cipher to encrypt.
 */
public final class RsaCipher {
    public Cipher cipher;

    public RsaCipher(Context context) {
    }

    public static PublicKey getPublicKey() {
        KeyPair pair = KeyStoreHelper.getKeyPair();
        return pair == null ? null : pair.getPublic();
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // A new Cipher on each call keeps decrypt apart from the public cipher field.
        decryptCipher.init(Cipher.DECRYPT_MODE, KeyStoreHelper.getKeyPair().getPrivate());
        return decryptCipher.doFinal(data);
    }
}

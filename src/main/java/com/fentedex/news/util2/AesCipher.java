/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key stored
 * Base64-encoded in a dedicated preference file under a name the caller picks. Encryption puts a
 * fresh random IV in front of the cipher text and decryption reads it back from the first 16
 * bytes, so both must use the same key name. generateKey writes only the custom key name.
 */
package com.fentedex.news.util2;

import android.util.Base64;

import com.fentedex.news.App;
import com.fentedex.news.data.impl.PreferenceStoreImpl;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

  public static String aesKeyName = "com.africanews.aeskey";
  public static String ursidKeyName = "com.africanews.ursid";
  public static String customAesKeyName = "com.africanews.custom.aeskey";

  // Output layout: 16-byte random IV followed by the cipher text.
  public static byte[] encrypt(String keyName, byte[] data) throws Exception {
    // Get the key value from shared preference.
    final String rawKeyText = getValue(keyName);
    final byte[] keyBytes = Base64.decode(rawKeyText, Base64.NO_WRAP);

    final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    final SecureRandom random = new SecureRandom();
    final byte[] iv = new byte[16];
    random.nextBytes(iv);

    final IvParameterSpec ivSpec = new IvParameterSpec(iv);
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
    // Sized exactly for IV plus padded output: PKCS5 always adds 1 to 16 bytes, so 20 input bytes
    // give 16 + 32 = 48, which equals (20 + 32) & ~15.
    final byte[] cipherText = new byte[(data.length + 32) & 0xFFFFFFF0];
    System.arraycopy(iv, 0, cipherText, 0, 16);
    cipher.doFinal(data, 0, data.length, cipherText, 16);
    return cipherText;
  }

  public static byte[] decrypt(String keyName, byte[] data) throws Exception {
    // Get the key bytes from the shared preference.
    final String rawKeyText = getValue(keyName);
    final byte[] keyBytes = Base64.decode(rawKeyText, Base64.NO_WRAP);

    final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    final byte[] iv = new byte[16];
    // Input shorter than 16 bytes throws here; everything after the IV is cipher text.
    System.arraycopy(data, 0, iv, 0, 16);
    final IvParameterSpec ivSpec = new IvParameterSpec(iv);
    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
    return cipher.doFinal(data, 16, data.length - 16);
  }

  public static void generateKey() throws Exception {
    final KeyGenerator gen = KeyGenerator.getInstance("AES");
    final SecureRandom random = new SecureRandom();
    // Makes a 128-bit key, stored as Base64 without line breaks to match the decode in encrypt and
    // decrypt.
    gen.init(128, random);
    final SecretKey key = gen.generateKey();

    final String rawKeyText = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    putValue(customAesKeyName, rawKeyText);
  }

  public static void putValue(String key, String value) {
    PreferenceStoreImpl preferenceStore = new PreferenceStoreImpl(App.getInstance(), "com.africanews.key", 0);
    preferenceStore.putString(key, value);
  }

  public static String getValue(String key) {
    PreferenceStoreImpl preferenceStore = new PreferenceStoreImpl(App.getInstance(), "com.africanews.key", 0);
    // Passes null as the default for a name that has not been stored.
    return preferenceStore.getString(key, null);
  }
}

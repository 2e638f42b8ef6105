/*
 * Static helpers for Base64 coding, Triple DES (DESede, ECB mode, PKCS5 padding) encryption,
 * SHA-256 hex digests and URL encoding. Checked exceptions are wrapped in an unchecked
 * RuntimeException, so callers never handle them. The DESede key is the key string's bytes in the
 * given charset, so decryption only succeeds with the same key string and charset used to encrypt.
 * The UTF8 variants fix the charset and delegate to the general methods.
 */
package com.netease.caipiao.dcsdk.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class SecurityUtil {

    public static final String CHARSET = "UTF-8";
    public static final String KEY = "REPLACE_WITH_24_BYTE_KEY";

    /**
     * Any exception from the decode call reaches the caller as a RuntimeException that wraps the
     * cause.
     */
    public static byte[] base64Decode(String input) {
        try {
            return Base64.decode(input);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String base64Encode(String data, String charset) {
        try {
            return base64Encode(data.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String base64Encode(byte[] data) {
        return Base64.encode(data);
    }

    /**
     * Returns null without touching the cipher when data is null or empty or the key is empty. A
     * key whose byte length DESede rejects, or a wrong key that leaves bad padding, makes the call
     * throw, and that is rethrown unchecked.
     */
    public static String des3Decrypt(byte[] data, String key, String charset) {

        try {
            if (data != null && data.length > 0 && !TextUtils.isEmpty(key)) {
                SecretKeySpec k = new SecretKeySpec(key.getBytes(charset), "DESede");
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, k);
                byte[] decryptData = cipher.doFinal(data);
                return new String(decryptData, charset);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public static String des3DecryptUTF8(byte[] data, String key) {
        return des3Decrypt(data, key, CHARSET);
    }

    /**
     * Returns null for a null or empty string or an empty key. PKCS5 padding rounds output up to
     * the next multiple of 8 bytes, for example 5 input bytes give 8 and 8 give 16.
     */
    public static byte[] des3Encrypt(String data, String key, String charset) {
        try {
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
                SecretKeySpec k = new SecretKeySpec(key.getBytes(charset), "DESede");
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, k);
                return cipher.doFinal(data.getBytes(charset));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    public static byte[] des3EncryptUTF8(String data, String key) {
        return des3Encrypt(data, key, CHARSET);
    }

    public static String sha256Digest(String data, String charset) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");

            byte[] b = d.digest(data.getBytes(charset));
            StringBuilder sb = new StringBuilder(64);
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xFF turns the signed byte into 0–255, so byte -1 gives "ff" rather
                // than "ffffffff".
                String s = Integer.toHexString(0xFF & b[i]);

                // Values below 16 give a single digit, for example 0x0a gives "a", which is padded
                // to "0a" so every digest is 64 characters.
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Charset names are case-insensitive, so "utf-8" names the same charset as CHARSET.
     */
    public static String sha256DigestUTF8(String data) {
        return sha256Digest(data, "utf-8");
    }

    public static String urlDecode(String url, String charset) {
        String result;
        try {
            result = URLDecoder.decode(url, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * URLEncoder uses form encoding, so a space becomes '+' rather than "%20".
     */
    public static String urlEncode(String url, String charset) {
        String result;
        try {
            result = URLEncoder.encode(url, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

}

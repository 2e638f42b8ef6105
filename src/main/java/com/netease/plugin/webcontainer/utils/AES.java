/*
 * Encrypts or decrypts a whole byte array with AES in one call, using ECB mode with PKCS5 padding;
 * the key's length selects AES-128, 192 or 256.
 */
package com.netease.plugin.webcontainer.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16, 24 or 32 byte key (Tools passes the key's MD5).
 */
public class AES {

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        // In decrypt mode, input whose length is not a multiple of 16 bytes, or whose padding is
        // invalid, makes doFinal throw.
        return cipher.doFinal(data);
    }
}

package com.transsion.prefs.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key and IV of its own: its caller fills cipher, keySpec and iv to encrypt, or
 * gives them to decrypt.
 */
public final class AesCipher {
    public Cipher cipher;
    public SecretKeySpec keySpec;
    public byte[] iv;

    public AesCipher() {
    }

    public AesCipher(byte[] key, byte[] iv) {
        this.keySpec = new SecretKeySpec(key, "AES");
        this.iv = iv;
    }

    /**
     * Throws if no key or IV was given, or if the data's padding does not check out under this
     * key.
     */
    public byte[] decrypt(byte[] data) throws Exception {
        // A new cipher is made per call, so calls from several threads share no cipher state.
        Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        return decryptCipher.doFinal(data);
    }
}

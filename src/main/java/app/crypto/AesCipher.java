/*
 * Wraps two AES/CBC/PKCS5Padding ciphers, one to encrypt and one to decrypt, both built once from
 * the caller's key and a constant IV. Every method returns null instead of throwing when its
 * cipher was never set up or the operation fails, so callers must check the result.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Any exception during setup is swallowed, for example a key that is not 16, 24 or 32 bytes.
     * The cipher being built at that point, and every one after it, stays null.
     */
    public AesCipher(byte[] aesKey) {
        try {
            SecretKeySpec keys = new SecretKeySpec(aesKey, "AES");
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, keys,
                               new IvParameterSpec("abcdefghijk1mnop".getBytes()));

            keys = new SecretKeySpec(aesKey, "AES");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, keys,
                               new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        } catch (Exception ignored) {
        }

    }

    public byte[] encryptString(String data) {
        byte[] encryptBytes = null;
        if (encryptCipher != null) {
            try {
                // The string is encoded as UTF-8 first. A null string throws inside the try, so
                // the method returns null.
                encryptBytes = encryptCipher.doFinal(data.getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return encryptBytes;
    }

    public byte[] encrypt(byte[] data) {
        byte[] encryptBytes = null;
        if (encryptCipher != null) {
            try {
                // PKCS5 padding rounds the output up to the next multiple of 16 bytes, so 5 bytes
                // become 16 and 16 bytes become 32. doFinal also resets the cipher, which lets the
                // same instance be used for many calls.
                encryptBytes = encryptCipher.doFinal(data);
            } catch (Exception e) {
            }
        }
        return encryptBytes;
    }

    public byte[] decrypt(byte[] data) {
        byte[] decryptBytes = null;
        if (decryptCipher != null) {
            try {
                // Input whose length is not a multiple of 16, or whose padding is bad, gives null.
                decryptBytes = decryptCipher.doFinal(data);
            } catch (Exception e) {
            }
        }
        return decryptBytes;
    }

}

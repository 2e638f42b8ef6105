/*
 * Writes a string to a file as AES/CBC ciphertext and reads such a file back as a string, using
 * EventConfig.keyBytes as the key. Both ciphers are created on first use and cached in static
 * fields, so the key in effect at that first call is used for the rest of the process. Failures
 * produce an empty file or an empty string instead of exceptions.
 */
package app.crypto;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.Logger2;
import com.transsion.event.EventConfig;

public final class SecureFiles {
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    private static byte[] decryptBytes(byte[] aesKey, byte[] data) throws Exception {
        SecretKeySpec keys;

        // The aesKey argument is used only when the cipher is first built and is ignored
        // afterwards. A setup failure propagates to the caller.
        if (decryptCipher == null) {
            keys = new SecretKeySpec(aesKey, "AES");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, keys,
                               new IvParameterSpec("abcdefghijk1mnop".getBytes()));
        }

        byte[] decryptBytes = new byte[0];
        try {
            // A decryption failure returns an empty array, which readEncrypted turns into "".
            decryptBytes = decryptCipher.doFinal(data);
        } catch (Exception ignored) {
        }
        return decryptBytes;
    }

    public static void writeEncrypted(String path, String data) {
        // With no key nothing is written and any existing file is left as it is.
        if (EventConfig.keyBytes == null) {
            return;
        }

        if (encryptCipher == null) {
            try {
                SecretKeySpec keys = new SecretKeySpec(EventConfig.keyBytes, "AES");
                encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, keys,
                                   new IvParameterSpec("abcdefghijk1mnop".getBytes()));
            } catch (Exception e) {
                return;
            }
        }

        // If encryption fails, this empty array is written, and because FileOutputStream
        // truncates, the file ends up zero bytes long.
        byte[] encryptBytes = new byte[0];
        try {
            encryptBytes = encryptCipher.doFinal(data.getBytes("UTF-8"));
        } catch (Exception ignored) {
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(encryptBytes);
        } catch (Exception e) {
            // Write errors are logged and not rethrown.
            Logger2.instance.d(Log.getStackTraceString(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String readEncrypted(File file) {
        if (!file.exists()) {
            return "";
        }

        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            byte[] data = new byte[in.available()];
            in.read(data);
            // A null key makes SecretKeySpec throw, and the catch below returns "".
            byte[] decryptBytes = decryptBytes(EventConfig.keyBytes, data);
            // The bytes are decoded with the platform default charset.
            return new String(decryptBytes);
        } catch (Exception ignored) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignoredClose) {
                }
            }
        }
    }

}

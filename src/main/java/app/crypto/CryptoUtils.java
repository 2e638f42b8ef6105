/*
 * Static helpers that turn a hex string into bytes, produce a new random 128-bit AES key as
 * uppercase hex, and read an Android system property as a long through reflection, with a default
 * value to fall back on.
 */
package app.crypto;

import android.content.Context;

import java.lang.reflect.Method;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class CryptoUtils {
    public static byte[] hexToBytes(String hex) {
        // An empty string gives null.
        if (hex.length() <= 0) {
            return null;
        }

        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each pair of characters becomes one byte, high digit times 16 plus low digit, so
            // "7F" gives 7*16+15 = 127. An odd trailing character is dropped, and a non-hex
            // character throws NumberFormatException.
            data[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16) * 16 + Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16));
        }

        return data;
    }

    public static String generateHexKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(128);
        SecretKey secretKey = keyGen.generateKey();
        byte[] raw = secretKey.getEncoded();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < raw.length; i++) {
            // Masking with 255 maps each signed byte to 0–255, so -1 becomes "ff" and not a
            // sign-extended value. Single digits get a leading "0", so a 16-byte key always gives
            // 32 characters.
            String hex = Integer.toHexString(raw[i] & 255);
            if (hex.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }

    public static Long getSystemPropertyLong(Context context, String key, long def) throws IllegalArgumentException {
        Long ret = def;

        try {
            // SystemProperties is not part of the public SDK, so its static getLong is looked up
            // by name. The receiver passed to invoke is ignored for a static method.
            Class<?> SystemPropertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = SystemPropertiesClass.getMethod("getLong", String.class, long.class);
            ret = (Long) method.invoke(SystemPropertiesClass, new String(key), new Long(def));
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is passed on to the caller. Any other failure, such as the
            // class or method not being found, leaves the default value.
            throw e;
        } catch (Exception e) {
            // fall back to the default value
        }

        return ret;
    }
}

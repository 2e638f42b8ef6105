/*
 * Hashes strings to hex text and reads input streams into byte arrays. hexDigest returns its input
 * when hashing fails, while md5 throws instead. readAllBytes returns null for a null stream or a
 * failing read.
 */
package com.fentedex.news.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HashUtils {

        public static final String TAG = "com.fentedex.news.l.e";

        private static String SETTINGS_FILE = "settings-new.data";

        private static double EARTH_RADIUS_KM = 6378.137;

        private static final char HEX_DIGITS[] = {};

        static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.US);

        public static String hexDigest(final String s) {
            // Starts as the input so that any exception below returns the string unchanged.
            String result = s;

            try {
                final String algorithm = "";
                // Compute the digest
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.reset();
                digest.update(s.getBytes("UTF-8"));
                byte[] digestBytes = digest.digest();

                // Create Hex String
                StringBuilder builder = new StringBuilder(digestBytes.length * 2);
                for (int i = 0; i < digestBytes.length; i++) {
                    // Each byte becomes two characters, high nibble then low, each used as an
                    // index into HEX_DIGITS.
                    builder.append(HEX_DIGITS[(digestBytes[i] & 0xF0) >>> 4]);
                    builder.append(HEX_DIGITS[digestBytes[i] & 0x0F]);
                }
                result = builder.toString();
                result = result.toLowerCase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        /**
         * The MD5 digest of the UTF-8 text, in lower-case hex.
         */
        public static String md5(final String s) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
                StringBuilder builder = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // The mask turns the signed byte into 0 to 255, so -1 prints as ff rather than
                    // ffffffff.
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            } catch (Exception ex) {
                // Rethrown unchecked, so callers never receive a partial or unhashed result.
                throw new IllegalStateException(ex);
            }
        }

        public static byte[] readAllBytes(InputStream inputStream) {
            if (inputStream == null) {
                return null;
            }
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[512];
            // Reads in 512-byte chunks until read reports no bytes; the stream is left open for
            // the caller to close.
            try {
                while ((nRead = inputStream.read(data, 0, data.length)) > 0) {
                    buffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                // Any bytes already read are discarded on failure.
                return null;
            }

            return buffer.toByteArray();
        }
    }

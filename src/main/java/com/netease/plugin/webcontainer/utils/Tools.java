/*
 * Static helpers grouped in one class: hashing and hex encoding, number and string formatting,
 * date conversion, text measuring and ellipsizing for views, NinePatch construction, GBK-based
 * initial letters, key derivation, system-settings storage, URI query parsing, network status and
 * broadcasts. The methods are mostly independent. getMD5 and md5New go through toHexString2.
 * saveSetting and loadSetting use getMD5Bytes with the AES class. The String form of
 * ellipsizeTextEnd uses autoSplit, getNinePatch uses getChunk and putInt, and sendBroadCast uses
 * getBroadCast. The only shared mutable state is the static simpledate formatter that getDate
 * reuses on every call.
 */
package com.netease.plugin.webcontainer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.netease.plugin.webcontainer.BundleContextFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    public static final String RMB = "¥";
    public static final String TAG = Tools.class.getName();

    /**
     * Lookup table for the uppercase hex encoders: a nibble value 0..15 indexes straight to its
     * digit.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Encodes each byte as two uppercase hex digits, high nibble first, so the output is always
     * twice the input length; for example 0x3A gives "3A". Masking with 0xf0 before the unsigned
     * shift keeps a negative byte from producing an index outside 0..15.
     */
    public static String toHexStringNew(byte[] res) {
        StringBuilder sb = new StringBuilder(res.length << 1);
        for (int i = 0; i < res.length; i++) {
            sb.append(HEX_DIGITS[(res[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[res[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Same uppercase two-digits-per-byte encoding as toHexStringNew, and the one the MD5 helpers
     * call; a null array throws NullPointerException from res.length.
     */
    public static String toHexString2(byte[] res) {
        StringBuilder sb = new StringBuilder(res.length << 1);
        for (int i = 0; i < res.length; i++) {
            sb.append(HEX_DIGITS[(res[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[res[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of s as 32 uppercase hex characters, or "" if the
     * algorithm or charset lookup throws; a null s is not caught and throws.
     */
    public static String md5New(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte[] result = digest.digest();
            return toHexString2(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取MD5值
     */
    public static String getMD5(String data) {
        String result = "";
        try {
            result = toHexString2(getMD5Bytes(data));
            // toHexString2 yields uppercase, so lowering here makes getMD5 return lowercase hex,
            // unlike md5New. If getMD5Bytes returned null, the encoder throws and the catch leaves
            // result as "".
            result = result.toLowerCase(Locale.CHINA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取MD5字节值
     */
    public static byte[] getMD5Bytes(String data) {
        // Stays null when hashing fails, and callers get null instead of an exception; getMD5 and
        // the settings helpers depend on this.
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();

            md.update(data.getBytes("UTF-8"));
            bytes = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Inserts thousands separators into the integer part of a decimal string and keeps the first
     * fraction part unchanged, e.g. "1234567.89" becomes "1,234,567.89". Null or empty input comes
     * back as given.
     */
    public static String splitNumber(String big) {
        String reinput = null;
        if (!isEmpty(big)) {
            // String.split takes a regex, so the dot is escaped; only number[0] and number[1] are
            // used, so text after a second dot is not included.
            String[] number = big.split("\\.");
            String newstring = "";
            if (number.length > 0) {
                // Walks the integer part from its last character, prepending each one and adding a
                // comma before every third digit counted from the right: for "1234" the steps give
                // "4", "34", "234", then i=3 adds ",", giving "1,234".
                for (int i = 0; i < number[0].length(); i++) {
                    if (i != 0) {
                        if (i % 3 == 0) {
                            newstring = "," + newstring;
                        }
                    }
                    newstring = number[0].charAt(number[0].length() - 1 - i)
                            + newstring;
                }
            }

            if (number.length > 1) {
                reinput = newstring + "." + number[1];
            } else {
                reinput = newstring;
            }
        } else {
            reinput = big;
        }
        return reinput;
    }

    /**
     * Lowercase hex encoding: Integer.toHexString of the masked byte gives one or two digits, and
     * the loop pads single digits, so 0x05 becomes "05" and 0xFF becomes "ff".
     */
    public static String toHexString(byte[] res) {
        StringBuilder sb = new StringBuilder();
        for (byte b : res) {
            String hs = Integer.toHexString(((int) b) & (0xff));
            while (hs.length() < 2) {
                hs = "0" + hs;
            }
            sb.append(hs);
        }
        return sb.toString();
    }

    /**
     * Converts full-width Chinese punctuation to ASCII equivalents; null or empty input gives ""
     * rather than null.
     */
    public static String filterChineseDot(String origin) {
        if (isEmpty(origin)) {
            return "";
        }
        // The replacement "\\\\" is a Java literal of two backslashes, which replaceAll treats as
        // one escaped backslash, so each full-width backslash becomes a single '\'. The search
        // characters are not regex metacharacters, so they match literally.
        origin = origin.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("（", "(").replaceAll("）", ")")
                .replaceAll("！", "!").replaceAll("、", ",")
                .replaceAll("，", ",").replaceAll("。", ".")
                .replaceAll("；", ";").replaceAll("＼", "\\\\")
                .replaceAll("／", "/").replaceAll("：", ":");
        return origin;
    }

    /**
     * Converts degrees to radians for getDistance.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Radius in kilometres, consistent with the unit getDistance documents for its result.
     */
    private static double EARTH_RADIUS = 6378.137;

    /**
     * Returns C(n, m), choosing m items from n, or 0 when n < m. The larger of m and n-m is kept
     * in m and the smaller in temp, and the loop multiplies n down to m+1 before dividing by
     * temp!, which keeps the product short. Example m=2, n=5: temp=2, m=3, product 5*4=20, and
     * 20/2! gives 10.
     */
    public static long getCombination(int m, int n) {
        if (n < m) {
            return 0;
        }
        long result = 1;
        int temp = 0;
        if (m > (n - m)) {
            temp = n - m;
        } else {
            temp = m;
            m = n - m;
        }

        for (; n > m; --n) {
            result *= n;
        }

        return result / getFactorial(temp);
    }

    /**
     * Plain iterative factorial; for i of 0 or below the loop never runs and the result is 1.
     */
    public static long getFactorial(int i) {
        long result = 1;
        for (int j = 1; j <= i; ++j) {
            result *= j;
        }
        return result;
    }

    /**
     * Adding 0.5 before the int cast rounds a positive value to the nearest pixel: at density
     * 2.75, 10dp gives 27.5+0.5, which truncates to 28.
     */
    public static int getPixelByDip(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Unlike getPixelByDip this truncates without rounding: at scaledDensity 2.75, 10sp gives 27.
     */
    public static int getPixelBySp(Context context, int spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale);
    }

    /**
     * Parses a "yyyy-MM-dd" date as midnight in the default time zone and returns epoch
     * milliseconds, or -1 when parsing fails.
     */
    public static long convertTimeMillis(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date != null ? date.getTime() : -1;
    }

    /**
     * Reads the stream to its end in 512-byte chunks and returns everything read; the stream is
     * not closed here, so the caller keeps ownership. An IOException drops the partial data and
     * returns null, as does a null stream.
     */
    public static byte[] inputStreamToBytes(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[512];
        int n = 0;
        try {
            while ((n = is.read(b, 0, 512)) > 0) {
                bos.write(b, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Maps a few full-width brackets and punctuation marks to ASCII, removes 『 and 』, and trims.
     * Each step swallows its own exceptions, so a null s comes back as null instead of throwing.
     */
    public static String stringFilter(String s) {
        try {
            s = s.replaceAll("）", ")").replaceAll("【", "[")
                    .replaceAll("（", "(").replaceAll("】", "]")
                    .replaceAll("！", "!").replaceAll("：", ":");
        } catch (Exception e) {
        }

        try {
            String regEx = "[『』]"; // 清除掉特殊字符
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(s);
            return m.replaceAll("").trim();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Joins only the frames of the throwable, one per line with a trailing newline; the exception
     * type, message and causes are not included.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null || throwable.getStackTrace() == null) {
            return null;
        }
        String err = "";
        StackTraceElement[] stacks = throwable.getStackTrace();
        for (StackTraceElement s : stacks) {
            err += s.toString();
            err += "\n";
        }
        return err;
    }

    /**
     * Reads fields by fixed offsets from a string laid out like "yyyy-MM-dd HH:mm:ss", ignoring
     * the separator characters, and interprets them in GMT+8. The input needs at least 19
     * characters. Milliseconds are not set, so the result keeps the millisecond field of the
     * moment Calendar.getInstance was called.
     */
    public static Date GetDate(String gmtdate) {
        int year = Integer.parseInt(gmtdate.substring(0, 4));
        int month = Integer.parseInt(gmtdate.substring(5, 7));
        int date = Integer.parseInt(gmtdate.substring(8, 10));
        int hour = Integer.parseInt(gmtdate.substring(11, 13));
        int min = Integer.parseInt(gmtdate.substring(14, 16));
        int sec = Integer.parseInt(gmtdate.substring(17, 19));
        Calendar calendar = Calendar.getInstance(TimeZone
                .getTimeZone("GMT+8"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        Date itemDate = calendar.getTime();
        return itemDate;
    }

    /**
     * 分割字符串
     */
    public static String[] Split(String str, int ch) {
        // Unlike String.split, every separator yields a field, so empty fields are kept: "a,,b"
        // with ',' gives ["a","","b"] and "a," gives ["a",""]. The text after the last separator
        // is always added, so the result has at least one element.
        Vector<String> v = new Vector<String>();
        int p;
        while (true) {
            p = str.indexOf(ch);
            if (p > 0) {
                v.addElement(str.substring(0, p));
                str = str.substring(p + 1);
                continue;
            } else if (p == 0) {
                v.addElement("");
                str = str.substring(p + 1);
                continue;
            }
            break;
        }
        v.addElement(str);

        String[] s = new String[v.size()];
        v.copyInto(s);
        v = null;
        return s;
    }

    /**
     * 随机取数组中的数据组合
     *
     * @param select  指定个数
     */
    public static ArrayList<Integer> randomPick(ArrayList<Integer> alldata,
                                                int select) {
        // A null list gives a new empty list. When select exceeds the size, the same list instance
        // is returned unshuffled and unsorted.
        if (alldata == null) {
            return new ArrayList<Integer>();
        }
        if (select > alldata.size())
            return alldata;
        // 生成乱序数组

        Integer[] alllottery = new Integer[alldata.size()];
        // Shuffles the positions 0..size-1 rather than the values, with a Fisher–Yates pass: at
        // step i, k is drawn from i..max-1 and swapped into place i, so every permutation is
        // equally likely.
        for (int i = 0; i < alllottery.length; i++) {
            alllottery[i] = i;
        }
        int length = alllottery.length;
        int max = length;
        Random rand = new Random();
        for (int i = 0; i < max; i++) {
            int k = rand.nextInt(max - i) + i;
            int tmpValue = alllottery[k];
            alllottery[k] = alllottery[i];
            alllottery[i] = tmpValue;
        }
        ArrayList<Integer> select_array = new ArrayList<Integer>();
        // Takes the values at the first select shuffled positions. A negative select leaves the
        // result empty, and duplicate values in alldata can appear more than once.
        for (int i = 0; i < select; ++i) {
            select_array.add(alldata.get(alllottery[i]));
        }

        // The comparator gives ascending numeric order, so the returned pick is sorted even though
        // it was drawn at random.
        Collections.sort(select_array, new Comparator<Integer>() {

            @Override
            public int compare(Integer x, Integer y) {
                if (x < y) {
                    return -1;
                }
                if (x.equals(y)) {
                    return 0;
                }
                return 1;
            }

        });
        return select_array;
    }

    /**
     * One formatter instance shared by every getDate call; getCurrentDateStr builds its own
     * instead.
     */
    static SimpleDateFormat simpledate = new SimpleDateFormat("yyyy年MM月dd日",
            Locale.CHINA);

    /**
     * Treats the string as epoch milliseconds and formats it as a Chinese year-month-day date in
     * the default time zone. Null, non-numeric or "0" input all leave time at 0 and return "".
     */
    public static String getDate(String string) {
        String str = "";
        long time = 0;
        try {
            time = Long.valueOf(string);
        } catch (Exception e) {
        }
        if (time != 0) {
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(new Date(time));
            str = simpledate.format(rightNow.getTime());
        }
        return str;
    }

    /**
     * 返回xxxx年xx月xx日格式时间
     */
    public static String getCurrentDateStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日",
                Locale.CHINA);
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());
        String str = simpleDateFormat.format(rightNow.getTime());
        return str;
    }

    /**
     * Writes x as four bytes, least significant first (little-endian), starting at index; the
     * array needs index+3 to be in range.
     */
    static void putInt(byte[] bb, int index, int x) {
        bb[index + 0] = (byte) (x >> 0);
        bb[index + 1] = (byte) (x >> 8);
        bb[index + 2] = (byte) (x >> 16);
        bb[index + 3] = (byte) (x >> 24);
    }

    /**
     * 生成NinePatch所需的chunk数据：32字节头部，随后依次为xDivs、yDivs和各区域颜色
     */
    public static byte[] getChunk(int[] xDivs, int[] yDivs) {
        // The counts are stored in single bytes of the header, so the color count is (x divs + 1)
        // * (y divs + 1); two x divs and two y divs give 9 colors and a chunk of 32 + 4*(2+2+9) =
        // 84 bytes.
        byte div = (byte) xDivs.length;
        byte div1 = (byte) yDivs.length;
        byte color = (byte) ((div + 1) * (div1 + 1));
        byte[] chunk = new byte[32 + 4 * (div + div1 + color)];
        chunk[0] = 0;
        chunk[1] = div;
        chunk[2] = div1;
        chunk[3] = color;
        chunk[4] = 0;
        chunk[5] = 0;
        chunk[6] = 0;
        chunk[7] = 0;
        chunk[8] = 0;
        chunk[9] = 0;
        chunk[10] = 0;
        chunk[11] = 0;
        // Writes the value 10 as four little-endian ints at offsets 12, 16, 20 and 24; bytes
        // 28..31 keep the array's default zero.
        int n3 = 12;
        for (int j = 0; j < 4; j++) {
            putInt(chunk, n3, 10);
            n3 += 4;
        }
        int n = 32;
        for (int i = 0; i < xDivs.length; i++) {
            putInt(chunk, n, xDivs[i]);
            n += 4;
        }
        for (int i = 0; i < yDivs.length; i++) {
            putInt(chunk, n, yDivs[i]);
            n += 4;
        }
        // Every color slot is filled with the int 1.
        for (int i = 0; i < color; i++) {
            putInt(chunk, n, 1);
            n += 4;
        }

        return chunk;
    }

    /**
     * Builds the chunk with getChunk and hands it to the platform NinePatch with a null name.
     */
    public static NinePatch getNinePatch(Bitmap bitmap, int[] xDivs, int[] yDivs) {
        byte[] chunk = getChunk(xDivs, yDivs);
        NinePatch ninePatch = new NinePatch(bitmap, chunk, null);
        return ninePatch;
    }

    /**
     * Returns one character per input character: single-byte (ASCII) characters as they are, and
     * each two-byte GBK character as the capital letter getWord picks for it, or "?" when no range
     * matches. Null or blank input gives "".
     */
    public static String getPY(String chinese) {
        String pinYinStr = "";

        if (chinese == null || chinese.trim().length() == 0) {
            return "";
        }
        byte[] bytes = null;
        try {
            bytes = chinese.trim().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        }
        int i = 0;
        do {
            // In GBK a positive byte is a single-byte character, while a negative byte starts a
            // two-byte character whose value is built from this byte and the next and looked up by
            // getWord.
            if (bytes[i] > 0) {
                pinYinStr += new String(bytes, i, 1);
                i++;
            } else {
                int c = (bytes[i] + 256) * 256 + (bytes[i + 1] + 256);
                pinYinStr += getWord(c);
                i += 2;
            }
        } while (i < bytes.length);

        return pinYinStr;
    }

    /**
     * Maps the combined two-byte value to a letter by testing consecutive ranges in ascending
     * order; values below the first range, above the last, or in the gap before the Y range give
     * "?".
     */
    private static String getWord(int key) {
        if (key >= 45217 && key <= 45252) {
            return "A";
        } else if (key >= 45253 && key <= 45760) {
            return "B";
        } else if (key >= 45761 && key <= 46317) {
            return "C";
        } else if (key >= 46318 && key <= 46825) {
            return "D";
        } else if (key >= 46826 && key <= 47009) {
            return "E";
        } else if (key >= 47010 && key <= 47296) {
            return "F";
        } else if (key >= 47297 && key <= 47613) {
            return "G";
        } else if (key >= 47614 && key <= 48118) {
            return "H";
        } else if (key >= 48119 && key <= 49061) {
            return "J";
        } else if (key >= 49062 && key <= 49323) {
            return "K";
        } else if (key >= 49324 && key <= 49895) {
            return "L";
        } else if (key >= 49896 && key <= 50370) {
            return "M";
        } else if (key >= 50371 && key <= 50613) {
            return "N";
        } else if (key >= 50614 && key <= 50621) {
            return "O";
        } else if (key >= 50622 && key <= 50905) {
            return "P";
        } else if (key >= 50906 && key <= 51386) {
            return "Q";
        } else if (key >= 51387 && key <= 51445) {
            return "R";
        } else if (key >= 51446 && key <= 52217) {
            return "S";
        } else if (key >= 52218 && key <= 52697) {
            return "T";
        } else if (key >= 52698 && key <= 52979) {
            return "W";
        } else if (key >= 52980 && key <= 53640) {
            return "X";
        } else if (key >= 53689 && key <= 54480) {
            return "Y";
        } else if (key >= 54481 && key <= 55289) {
            return "Z";
        }
        return "?";
    }

    /**
     * Derives a 24-byte key from a 24-byte seed and a token whose UTF-8 form is 8 to 20 bytes; any
     * other length, or a null seed, gives null. Position i combines seed[i] with the token byte at
     * i modulo the token length plus i, using AND, OR or XOR as i % 3 is 0, 1 or 2. At i=4, for
     * example, the OR case applies to tokenBytes[4 % len] + 4.
     */
    public static byte[] genCroptyKey(byte[] seed, String token) {
        if (seed == null) {
            return null;
        }
        byte[] tokenBytes = null;
        try {
            tokenBytes = token.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        int lenToken = tokenBytes.length;
        if (seed.length != 24) {
            return null;
        }

        if (lenToken < 8 || lenToken > 20) {
            return null;
        }

        byte[] key = new byte[24];
        for (int i = 0; i < seed.length; i++) {
            switch (i % 3) {
            case 0:
                key[i] = (byte) (seed[i] & (tokenBytes[i % tokenBytes.length] + i));
                break;
            case 1:
                key[i] = (byte) (seed[i] | (tokenBytes[i % tokenBytes.length] + i));
                break;
            case 2:
                key[i] = (byte) (seed[i] ^ (tokenBytes[i % tokenBytes.length] + i));
                break;
            }
        }
        return key;
    }

    /**
     * Line height from the font metrics: ascent is negative, so descent - ascent is the full span,
     * rounded up, plus 2 pixels.
     */
    public static int measureTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    /**
     * Looks up this app's own package, so the NameNotFoundException declared here is passed on to
     * the caller rather than handled.
     */
    public static int getPackageVersionCode(Context ctx)
            throws PackageManager.NameNotFoundException {

        String pkName = ctx.getPackageName();

        PackageManager pm = ctx.getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(pkName,
                PackageManager.GET_CONFIGURATIONS);
        return pInfo.versionCode;

    }

    /**
     * Accepts exactly 11 digits beginning with 1; a null argument throws NullPointerException from
     * the matcher.
     */
    public static boolean isMobileNO(String mbile) {
        String regExp = "^(1[0-9][0-9])\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(mbile);
        return m.matches();
    }

    /**
     * Checks only that "@" and "." both occur and that neither is the first character; their order
     * is not checked, so "x.y@z" passes.
     */
    public static boolean isEmailValid(String email) {
        if (!isEmpty(email) && email.contains("@") && email.contains(".")) {
            int index1 = email.indexOf("@");
            if (index1 == -1 || index1 == 0 || index1 == email.length()) {
                return false;
            }

            int index2 = email.indexOf(".");
            if (index2 == -1 || index2 == 0 || index2 == email.length()) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Registers a layout listener that stays attached and runs on every global layout. Whenever
     * the text spans more than maxLine lines, it keeps the text up to the end of line maxLine,
     * removes that part's last three characters and appends "...". The new text is a plain String,
     * so any spans are lost.
     */
    public static void truncateTextViewByMaxLine(final TextView view,
            final int maxLine) {

        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                int lineCount = view.getLineCount();
                if (lineCount > maxLine) {

                    int end = view.getLayout().getLineEnd(maxLine - 1);
                    // 将最后3个字符替换为...
                    String text = view.getText().subSequence(0, end - 3)
                            + "...";
                    view.setText(text);
                }

            }
        });
    }

    /**
     * Masks the middle four characters of an 11-character number, e.g. "13812345678" becomes
     * "138****5678"; any other length, null or empty, is returned unchanged.
     */
    public static String parseSellPhoneNumber(String mobile) {
        if (!isEmpty(mobile) && mobile.length() == 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        return mobile;
    }

    /**
     * 精确float的格式化
     *
     * @return 去除多余的0
     */
    public static String floatToStr(float value, boolean needZero) {
        // String.valueOf prints whole floats as "3.0", so with needZero false the ".0" is cut to
        // give "3". Values such as "3.5", or scientific forms like "1.0E10" that do not end in
        // ".0", are returned as printed.
        String str = String.valueOf(value);
        int index = str.indexOf(".");
        if (index != -1 && str.length() > (index + 1)) {

            if (!needZero) { // 如果不需要后面的0
                try {
                    if (str.endsWith(".0")) {
                        str = str.substring(0, str.length() - 2);
                    }
                } catch (Exception e) {
                }
            }
        }

        return str;
    }

    /**
     * Returns 0 for null or unparsable input, which a caller cannot tell apart from a real "0".
     */
    public static float strToFloat(String str) {
        float f = 0;
        try {
            f = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;

    }

    public static long strToLong(String str) {
        long l = 0;
        try {
            l = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Same 0 fallback as strToLong, but the failure is not printed.
     */
    public static int strToInt(String value) {
        int i = 0;
        try {
            i = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return i;

    }

    /**
     * 地球两个经纬度之间的距离(千米为单位)
     */
    public static double getDistance(double lng1, double lat1, double lng2,
            double lat2) {
        // Haversine formula on latitude and longitude in radians; note longitude comes first in
        // each coordinate pair of the signature.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places: 12.345678 km becomes 123456.78, rounds to 123457, and
        // divides back to 12.3457.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Measures a detached view before it has a parent, with MATCH_PARENT by WRAP_CONTENT assumed
     * when it has no layout params. Those assumed params are not attached to the view.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0 and no padding, the width spec depends only on the requested
        // width in the layout params.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT or 0 leave the
        // height unconstrained.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Sets the text, treating null as "". When android is true it then reads the current line
     * count and, above maxLine, cuts at the end of line maxLine, drops three characters and
     * appends "...". invalidate and requestLayout only schedule a redraw and a new layout pass.
     */
    public static void ellipsizeTextEnd(TextView textView, boolean android,
                                        String text, int maxLine) {
        text = text == null ? "" : text;
        textView.setText(text);

        if (android) {
            textView.invalidate();
            textView.requestLayout();

            if (textView.getLineCount() > maxLine) {
                int end = textView.getLayout().getLineEnd(maxLine - 1);
                String result = text.subSequence(0, end - 3).toString() + "...";
                textView.setText(result);
            }
        }

        textView.invalidate();
        textView.requestLayout();
    }

    /**
     * 按照长度来裁减文字，末尾追加...
     */
    public static String ellipsizeTextEnd(String text, Paint paint,
            float maxWidth, int maxLine) {
        String[] splitStings = autoSplit(text, paint, maxWidth);
        StringBuffer sb = new StringBuffer();
        if (splitStings != null && splitStings.length > 0) {
            for (int i = 0; i < splitStings.length; i++) {
                if (i < (maxLine - 1) || i == splitStings.length - 1) {
                    sb.append(splitStings[i]);
                } else {
                    String string = splitStings[i];
                    if (string.length() > 3) {
                        sb.append(string.subSequence(0, string.length() - 3))
                                .append("...");
                    } else {
                        sb.append("...");
                    }
                    break;
                }

            }
        }

        return sb.toString();
    }

    /**
     * 自动适应长度，进行文字换行
     */
    public static String[] autoSplit(String content, Paint paint,
            float maxWidth) {
        // Null is returned for empty content, a null paint or a non-positive width, so callers
        // must handle null as well as a single-element array.
        if (isEmpty(content) || paint == null || maxWidth <= 0) {
            return null;
        }

        int length = content.length();
        float textWidth = paint.measureText(content);
        // Text that fits on one line is returned whole without measuring each character.
        if (textWidth <= maxWidth) {
            return new String[] { content };
        }

        int start = 0, end = 1, i = 0;
        // The ceil estimate only sizes the list's initial capacity; the real line count comes from
        // the loop.
        int lines = (int) Math.ceil(textWidth / maxWidth); // 计算行数
        ArrayList<String> lineTexts = new ArrayList<String>(lines);
        // Grows the window start..end one character at a time. When it first exceeds maxWidth, the
        // window minus its last character becomes a line and the next line starts at that
        // character. With 10px characters and maxWidth 25, "abcde" gives "ab", "cd" and then the
        // remainder "e".
        while (start < length) {
            if (paint.measureText(content, start, end) > maxWidth) { // 文本宽度超出控件宽度时
                lineTexts.add((String) content.subSequence(start, end - 1));
                start = end - 1;
            }
            if (end == length) { // 不足一行的文本
                lineTexts.add((String) content.subSequence(start, end));
                break;
            }
            end += 1;
        }
        return lineTexts.toArray(new String[lineTexts.size()]);
    }

    /**
     * Drops a trailing "市" and shortens names longer than three characters to three plus "..", so
     * "哈尔滨市" becomes "哈尔滨". Null or empty input gives null.
     */
    public static String parseCityCnName(String cityName) {
        String result = null;
        if (!isEmpty(cityName)) {
            if (cityName.endsWith("市")) {
                cityName = cityName.substring(0, cityName.length() - 1);
            }
            if (cityName.length() > 3) {
                result = cityName.substring(0, 3) + "..";
            } else {
                result = cityName;
            }
        }

        return result;
    }

    /**
     * Removes trailing zeros only when the string contains a dot, then removes a trailing dot:
     * "12.500" gives "12.5", "12.00" gives "12", and "100" is unchanged. The argument must be
     * non-null and non-empty, because charAt is called on its last character.
     */
    public static String shortenRMB(String rmbPrice) {
        while (rmbPrice.indexOf(".") != -1
                && (rmbPrice.charAt(rmbPrice.length() - 1) == '0')) {
            rmbPrice = rmbPrice.substring(0, rmbPrice.length() - 1);
        }

        if (rmbPrice.charAt(rmbPrice.length() - 1) == '.') {
            rmbPrice = rmbPrice.substring(0, rmbPrice.length() - 1);
        }

        return rmbPrice;
    }

    /**
     * 获取状态条高度
     */
    public static int getStatusBarHeight(Context cxt) {
        int statusHeight = 0;
        try {
            // Reads the internal status_bar_height resource id through reflection and resolves it
            // to pixels; any failure along the way is printed and the height stays 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = cxt.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 判断是否是模拟器
     */
    public static boolean isEmulator(Context context) {
        // An empty ANDROID_ID, a product name containing "sdk", or a fingerprint starting with
        // "generic" each count as an emulator.
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return TextUtils.isEmpty(deviceId) || Build.PRODUCT.contains("sdk")
                || Build.FINGERPRINT.startsWith("generic");
    }

    /**
     * 将view转换成bitmap，用于截图
     */
    public static Bitmap getBitmapFromView(View view) {
        // Discards any earlier cached drawing, then measures the view unconstrained and lays it
        // out at its natural size before enabling the cache. The bitmap returned is the view's own
        // drawing cache rather than a separate copy, and the cache stays enabled afterwards.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * 毫秒时间差转化成 xx天xx小时xx分
     */
    public static String timeGap2Str(long dGap) {
        // Seconds are dropped: 90,061,000 ms becomes 1501 minutes, which is 1 day, 1 hour and 1
        // minute, giving "1天1小时1分". Less than one minute, or a negative gap, gives "". Larger
        // units appear only when non-zero, but minutes always appear.
        dGap /= (1000 * 60);

        if (dGap > 0) {
            int days = (int) (dGap / (60 * 24)); // 天
            dGap %= (60 * 24);

            int hours = (int) (dGap / 60); // 时
            int minutes = (int) (dGap % 60); // 分

            return days > 0 ? (days + "天" + hours + "小时" + minutes + "分")
                    : hours > 0 ? (hours + "小时" + minutes + "分") + "" : minutes
                            + "分" + "";
        }
        return "";
    }

    /**
     * 以加密的方式保存数据
     */
    public static boolean saveSetting(Context context, String key, String value, boolean encrypt) {

        try {

            // When encrypting, the key's MD5 bytes serve as the cipher key and the ciphertext is
            // Base64-encoded without line wraps, so it can be stored as a single string. Empty
            // values are stored as given.
            if (encrypt && !TextUtils.isEmpty(value)) {
                value = Base64.encodeToString(AES.encrypt(Tools.getMD5Bytes(key), value.getBytes()), Base64.NO_WRAP);
            }

            // Writing to Settings.System can throw, for example without the needed permission; the
            // catch then turns this into a false return.
            Settings.System.putString(context.getContentResolver(), key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * 获取解密后的数据
     */
    public static String loadSetting(Context context, String key, boolean decrypt) {
        // Reverses saveSetting: without decrypt the raw stored string, possibly null, is returned.
        // With decrypt, a missing or empty value or any decoding or decryption failure gives null.
        // Both sides convert with the platform default charset.
        String result = Settings.System.getString(context.getContentResolver(), key);
        if (!decrypt) {
            return result;
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                byte[] decode = Base64.decode(result, Base64.NO_WRAP);
                byte[] bytes = AES.decrypt(Tools.getMD5Bytes(key), decode);
                result = new String(bytes);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds a map from each distinct query name to the decoded value Uri.getQueryParameter
     * returns for it, which for a repeated name is its first value; a null uri gives an empty map.
     */
    public static HashMap<String, String> parseParams(Uri uri) {
        if (uri == null) {
            return new HashMap<String, String>();
        }

        HashMap<String, String> result = new HashMap<String, String>();
        Set<String> namesSet = getQueryParameterNames(uri);
        Iterator<String> iterator = namesSet.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            String value = uri.getQueryParameter(name);
            result.put(name, value);
        }
        return result;
    }

    /**
     * Splits the encoded query on '&' and keeps the text before the first '=' of each part,
     * URL-decoded, so "a=1&b&c=3" gives a, b, c in that order. Repeated names collapse in the
     * LinkedHashSet. URLDecoder turns '+' into a space.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            // An '=' found beyond this part's end belongs to a later part, so the name then runs
            // to the end of this part.
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(URLDecoder.decode(name));

            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Returns "WIFI", "MOBILE" or null. In both branches Wi-Fi wins when both kinds are present.
     */
    public static String getNetStatus(Context context) {
        // Before Lollipop, connection state is checked per network type; from Lollipop on, each
        // known network is judged only by its type name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();

            if (wifiConnected && mobileConnected) {
                return "WIFI";
            } else if (wifiConnected && !mobileConnected) {
                return "WIFI";
            } else if (!wifiConnected && mobileConnected) {
                return "MOBILE";
            } else {
                return null;
            }
        } else {
            String status = null;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networkes = manager.getAllNetworks();
            for (int i = 0; i < networkes.length; i++) {
                NetworkInfo info = manager.getNetworkInfo(networkes[i]);
                String name = info.getTypeName();
                if ("WIFI".equals(name)) {
                    status = "WIFI";
                }
                // The status == null check keeps "MOBILE" from replacing an earlier "WIFI", and a
                // later "WIFI" still overrides "MOBILE", so the order of networks does not matter.
                if ("MOBILE".equals(name) && status == null) {
                    status = "MOBILE";
                }
            }
            return status;
        }
    }

    /**
     * Returns 0 for no connection, 1 for mobile and 2 for Wi-Fi. Mobile is checked first, so when
     * both are connected this returns 1, whereas getNetStatus reports Wi-Fi.
     */
    public static int currentNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return 0;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) return 0;
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 1;  //mobile
        }
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            return 2;  //wifi
        }
        return 0;
    }

    /**
     * Targets the broadcast at the application context's own package when one is available, so it
     * is delivered only to receivers in that package; otherwise the intent is left without a
     * package.
     */
    public static Intent getBroadCast(String action) {
        Intent intent = new Intent(action);
        Context applicationContext = BundleContextFactory.getInstance().getBundleContext().getAPKContext()
                .getApplicationContext();
        if (applicationContext != null) {
            intent.setPackage(applicationContext.getPackageName());
        }
        return intent;
    }

    /**
     * Returns true once the broadcast is handed to the application context, and false when there
     * is no application context.
     */
    public static boolean sendBroadCast(String action) {
        Intent intent = getBroadCast(action);
        Context context = BundleContextFactory.getInstance().getBundleContext().getAPKContext();

        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null && intent != null) {
            applicationContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }
}

/*
 * Shortens counts of 1000 or more to thousands with one decimal and a "k" suffix, rounding half
 * up. Smaller values are shown as they are.
 */
package com.fentedex.news.util2;

import android.text.TextUtils;

import com.fentedex.news.App;
import com.transsnet.news.more.common.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public abstract class NumberFormatUtils {

    /**
     * Example: 1250 becomes 1.25 and then "1.3k", and 999999 gives "1000.0k". Negative counts come
     * back unchanged.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else {
            return String.format(Locale.US, "%.1fk", BigDecimal.valueOf(count)
                    .divide(BigDecimal.valueOf(1000), 1, BigDecimal.ROUND_HALF_UP));
        }
    }

    /**
     * Empty or non-digit strings, negatives included, come back unchanged. A digit string beyond
     * int range makes Integer.valueOf throw NumberFormatException. Zero becomes the "like" string
     * only when showLikeWhenZero is set, and values under 1000 keep their original text, such as
     * "007".
     */
    public static String formatCountOrLike(String count, boolean showLikeWhenZero) {
        if (TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(count)) {
            return count;
        }

        int countNumber = Integer.valueOf(count);
        if (showLikeWhenZero && countNumber == 0) {
            return App.instance.getString(R.string.like);
        }
        if (countNumber < 1000) {
            return count;
        } else {
            return String.format(Locale.US, "%.1fk", BigDecimal.valueOf(countNumber)
                    .divide(BigDecimal.valueOf(1000), 1, RoundingMode.HALF_UP));
        }
    }

}

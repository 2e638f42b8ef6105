/*
 * Formats counts, dates and times for display and builds styled label spans. Date and time layouts
 * depend on the language code from CountryManager, with separate forms for Arabic, French and
 * everything else, while day numbers come from a US-locale day formatter so they keep Western
 * digits. The default date layout adds an ordinal suffix looked up by day of month.
 */
package com.fentedex.news.util2;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;

import com.fentedex.news.App;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.widget.ConfigurableRoundRectSpan;
import com.fentedex.news.widget.RoundRectSpan;
import com.transsnet.news.more.common.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TextFormatter {
  private static SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.US);

  /**
   * Indexed by day of month: 1, 21 and 31 get st, 2 and 22 nd, 3 and 23 rd, and 11 to 13 th; a
   * date never yields index 0.
   */
  static String[] ordinalSuffixes = {
      "th",  /* 0 */
      "st",  /* 1 */
      "nd",  /* 2 */
      "rd",  /* 3 */
      "th",  /* 4 */
      "th",  /* 5 */
      "th",  /* 6 */
      "th",  /* 7 */
      "th",  /* 8 */
      "th",  /* 9 */

      "th",  /* 10 */
      "th",  /* 11 */
      "th",  /* 12 */
      "th",  /* 13 */
      "th",  /* 14 */
      "th",  /* 15 */
      "th",  /* 16 */
      "th",  /* 17 */
      "th",  /* 18 */
      "th",  /* 19 */

      "th",  /* 20 */
      "st",  /* 21 */
      "nd", /* 22 */
      "rd", /* 23 */
      "th", /* 24 */
      "th", /* 25 */
      "th", /* 26 */
      "th", /* 27 */
      "th", /* 28 */
      "th", /* 29 */

      "th", /* 30 */
      "st" /* 31 */
  };

  public static String getFormattedString(Context context, @StringRes int stringRes, Object...args) {
    if (context != null) {
      String format = context.getString(stringRes);
      // Formatting with Locale.US keeps Western digits; a null context gives an empty string
      // instead of throwing.
      return String.format(Locale.US, format, args);
    }

    return "";
  }

  /**
   * @param value
   * @return 999 -> 999, 1000 -> 1.0k
   */
  public static String formatCount(int value) {
    // Values below 1000, negatives included, come back unchanged; otherwise the value is divided
    // by 1000 and rounded half up to one decimal, so 1250 gives 1.25 and then 1.3k, and 999999
    // gives 1000.0k.
    if (value < 1000) {
      return String.valueOf(value);
    } else {
      // Division by 1000 always terminates, so divide without a scale or rounding mode does not
      // throw.
      return formatOneDecimal(BigDecimal.valueOf(value).divide(BigDecimal.valueOf(1000L))) + "k";
    }
  }

  public static String formatCount(long value) {
    if (value < 1000) {
      return String.valueOf(value);
    } else {
      return formatOneDecimal(BigDecimal.valueOf(value).divide(BigDecimal.valueOf(1000L))) + "k";
    }
  }

  private static String formatOneDecimal(BigDecimal bigDecimal) {
    // Rounding happens in BigDecimal before the float conversion, so the format only prints the
    // rounded value.
    return String.format(Locale.US, "%.1f", bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
  }

  public static String formatDateWithOrdinal(long timestamp) {
    final SimpleDateFormat dateFormat;
    Date date = new Date(timestamp);

    String language = CountryManager.getLanguageCode();
    if ("ar".equals(language)) {
      // The day is written as # in the pattern and replaced afterwards with the US-formatted day,
      // so weekday and month are Arabic while the day keeps Western digits.
      dateFormat = new SimpleDateFormat("EEE \u060c # MMM", new Locale("ar"));
      return dateFormat.format(date).replace("#", dayFormat.format(date));
    } else if ("fr".equals(language)) {
      dateFormat = new SimpleDateFormat("EEE d MMM", new Locale(language));
      return dateFormat.format(date);
    } else {
      int day = Integer.parseInt(dayFormat.format(date));
      dateFormat = new SimpleDateFormat("EEE, # MMM", Locale.US);

      // Day 22 turns "Mon, # Jan" into "Mon, 22nd Jan".
      return dateFormat.format(date).replace("#", day+ordinalSuffixes[day]);
    }
  }

  public static String formatTime(long timestamp, boolean showDayWord) {
    final SimpleDateFormat timeFormat;
    final SimpleDateFormat dateFormat;//format date information

    timeFormat = new SimpleDateFormat("HH:mm", Locale.US);//hours and minutes
    Date date = new Date(timestamp);

    // With showDayWord, a timestamp on the current day becomes the localized today word plus the
    // 24-hour time.
    if(showDayWord && DateUtils.isToday(timestamp)){//获得今天的日期，如果日期相同
      return App.instance.getString(R.string.today) + " " + timeFormat.format(date);//如果同一天，日期为今天
    }else {
      String language = CountryManager.getLanguageCode();
      if ("ar".equals(language)) {
        dateFormat = new SimpleDateFormat("MMM", new Locale("ar"));
        // Time, an Arabic comma, then the day number directly followed by the Arabic month name.
        return (timeFormat.format(date) + " \u060c " + dayFormat.format(date) + dateFormat.format(date));
      } else if ("fr".equals(language)) {
        dateFormat = new SimpleDateFormat(", MMM ", new Locale("fr"));
        return (timeFormat.format(date) + dateFormat.format(date) + dayFormat.format(date));
      } else {
        dateFormat = new SimpleDateFormat(", MMM ", Locale.US);
        // 14:05 on the 3rd of March gives "14:05, Mar 3".
        return (timeFormat.format(date) + dateFormat.format(date) + dayFormat.format(date));
      }
    }
  }

  public static String formatHourMinute(long timestamp) {
    final SimpleDateFormat timeFormat;

    timeFormat = new SimpleDateFormat("HH:mm", Locale.US);//hours and minutes
    Date date = new Date(timestamp);

    return timeFormat.format(date);
  }

  public static SpannableStringBuilder buildLiveLabel(String testString) {

    String liveText = App.instance.getResources().getString(R.string.live);

    int textColor = Color.parseColor("#37841c");
    int backColor = Color.parseColor("#e8f0e5");
    RoundRectSpan rect = new RoundRectSpan(backColor, textColor);//背景色-前景色
    // Padding around the label is 4 dp sideways and 2 dp vertically, converted to pixels.
    rect.horizontalPadding = DimenUtils.toPx(App.instance, 4);
    rect.verticalPadding = DimenUtils.toPx(App.instance, 2);
    SpannableString spnLive = new SpannableString(liveText);
    spnLive.setSpan(rect, 0, liveText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    SpannableStringBuilder ssb = new SpannableStringBuilder();
    if (RtlUtils.isRtl()) {
      // Null text appends nothing; in right-to-left layouts one extra character goes between the
      // spacing and the text.
      ssb.append(spnLive).append("  ").append("\u062F").append(testString == null ? "" : testString);
    } else {
      ssb.append(spnLive).append("  ").append(testString == null ? "" : testString);
    }

    return ssb;
  }

  public static SpannableStringBuilder buildTag(String tagName) {

    int textColor = App.instance.getResources().getColor(R.color.bluey_grey);
    int backColor = App.instance.getResources().getColor(R.color.pale_grey_two);
    ConfigurableRoundRectSpan rect = new ConfigurableRoundRectSpan(backColor, textColor);//背景色-前景色
    rect.horizontalPadding = DimenUtils.toPx(App.instance, 4);
    rect.verticalPadding = DimenUtils.toPx(App.instance, 2);
    SpannableString spnLive = new SpannableString(tagName);
    // tagName must not be null, since its length sets the span end; one space frames the tag on
    // each side.
    spnLive.setSpan(rect, 0, tagName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(" ").append(spnLive).append(" ");

    return ssb;
  }
}

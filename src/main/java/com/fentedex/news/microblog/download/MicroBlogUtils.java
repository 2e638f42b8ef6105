/*
 * Helpers for micro-blog media. One turns a list of posts into image URLs position by position;
 * the other formats a duration given in seconds as a clock string.
 */
package com.fentedex.news.microblog.download;

import android.text.TextUtils;

import com.fentedex.news.data.MicroBlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MicroBlogUtils {

    /**
     * Returns one entry per input element so indexes line up with the post list. A type 1 post
     * gives its webpUrl, else its originUrl, else an empty string. Null elements and other types
     * give an empty string, and a null list gives an empty list.
     */
    public static List<String> extractImageUrls(List<MicroBlog> data) {
        List<String> urls = new ArrayList<>();
        MicroBlog microBlog;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                microBlog = data.get(i);
                if (microBlog != null && microBlog.type == 1) {
                    if (!TextUtils.isEmpty(microBlog.webpUrl)) {
                        urls.add(microBlog.webpUrl);
                    } else if (!TextUtils.isEmpty(microBlog.originUrl)) {
                        urls.add(microBlog.originUrl);
                    } else {
                        urls.add("");
                    }
                } else {
                    urls.add("");
                }
            }
        }
        return urls;
    }

    /**
     * 秒数转换成时间格式
     *
     * @param allSecond 秒
     * @return 一般返回 'mm:ss'格式，当有小时数的时候返回'hh:mm:ss'
     */
    public static String formatDuration(float allSecond) {
        // Each part is truncated. For example, 3725.9 gives hour 1, min 62.09 - 60 → 2, sec 3725.9
        // - 3600 - 120 = 5.9 → 5, so the result is "01:02:05".
        long hour = (long) (allSecond / 3600);
        long min = (long) (allSecond / 60 - hour * 60);
        long sec = (long) (allSecond - hour * 3600 - min * 60);
        if (hour > 0) {
            return String.format(Locale.US, "%s:%s:%s", padNumber(hour), padNumber(min), padNumber(sec));
        } else {
            return String.format(Locale.US, "%s:%s", padNumber(min), padNumber(sec));
        }
    }

    private static String padNumber(long num) {
        // Pads values below 10 to two digits; larger values print unchanged, so 125 hours stays
        // "125".
        return num < 10 ? String.format(Locale.US, "0%d", num) : String.valueOf(num);
    }
}

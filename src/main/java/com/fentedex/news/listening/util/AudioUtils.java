/*
 * Formats audio durations and file sizes for display, and copies AudioVO fields into ListArticle
 * so that an audio item can be shown as a list article.
 */
package com.fentedex.news.listening.util;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;

import java.math.BigDecimal;
import java.util.Formatter;
import java.util.Locale;

public final class AudioUtils {

    /**
     * 格式化播放时间
     * eg: 00:10
     */
    public static String formatDuration(long seconds) {
        // Negative input is clamped to 0, and minutes are not carried into hours: 75 gives 01:15,
        // 3725 gives 62:05 and -5 gives 00:00.
        seconds = seconds < 0 ? 0 : seconds;
        long s = seconds % 60;
        long m = seconds / 60;
        return new Formatter().format(Locale.US, "%02d:%02d", m, s).toString();
    }

    /**
     * 格式化文件大小
     * eg: 1.5MB
     * @param size /KB
     * @return /MB
     */
    public static String formatFileSize(float size) {
        if (size < 0) {
            return "0MB";
        }

        size /= 1024.0f;
        // Rounds up to two decimals, never down. For example, 1000 KB is 0.9765625 MB, and
        // ceil(97.65625) is 98, so the result is 0.98.
        size = (float) (Math.ceil(size * 100) / 100.0);

        BigDecimal bigDecimal = new BigDecimal(String.format(Locale.US, "%.2f", size));
        // stripTrailingZeros drops padding zeros, and toPlainString keeps whole values out of
        // exponent form: 1536 KB gives 1.5MB, and 10240 KB gives 10MB rather than 1E+1MB.
        return bigDecimal.stripTrailingZeros().toPlainString() + "MB";
    }

    /**
     * 转换Listen数据为ListArticle
     */
    public static ListArticle toListArticle(AudioVO audioVO) {
        // audioVO must be non-null, since its fields are read at once. Only the id, title and
        // covers are copied, fewer than fillArticle copies.
        ListArticle listArticle = new ListArticle();
        listArticle.audioVO = audioVO;
        listArticle.isAudio = true;

        listArticle.id = audioVO.id;
        listArticle.title = audioVO.title;
        listArticle.imgUrls = audioVO.coverUrls;

        return listArticle;
    }

    // 保存给ListArticle赋值
    public static void fillArticle(AudioVO audioVO, ListArticle listArticle) {
        // A null on either side returns with nothing changed. isAudio is not touched here, so the
        // target keeps its own flag.
        if (listArticle == null || audioVO == null) {
            return;
        }

        listArticle.id = audioVO.id;
        listArticle.audioVO = audioVO;

        listArticle.title = audioVO.title;
        listArticle.publisher = audioVO.publisher;
        listArticle.imgUrls = audioVO.coverUrls;
        listArticle.contentType = audioVO.contentType;
        listArticle.topicId = audioVO.topicId;
        listArticle.commentNum = audioVO.commentNum;
        listArticle.like = audioVO.like;
        listArticle.likeNum = audioVO.likeNum;
        listArticle.shareNum = audioVO.shareNum;

    }
}

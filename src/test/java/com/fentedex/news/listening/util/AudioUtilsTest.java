/*
 * Pins the size and time texts on podcast rows, and how an episode becomes an article in a list.
 */
package com.fentedex.news.listening.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;

import org.junit.Test;

public class AudioUtilsTest {

    @Test
    public void sizesAndTimesShownOnThePodcastRows() {
        // KB to MB, rounded up to two decimals, trailing zeros dropped.
        assertEquals("1.51MB", AudioUtils.formatFileSize(1537));
        assertEquals("2MB", AudioUtils.formatFileSize(2048));
        assertEquals("0MB", AudioUtils.formatFileSize(-1));
        // 3725 s = 62 min 5 s; minutes are not folded into hours, and a negative duration shows as
        // 00:00.
        assertEquals("62:05", AudioUtils.formatDuration(3725));
        assertEquals("00:00", AudioUtils.formatDuration(-5));
    }

    @Test
    public void anEpisodeBecomesAPlayableAudioArticle() {
        AudioVO audio = new AudioVO();
        audio.id = "a1";
        audio.title = "Episode";
        ListArticle article = AudioUtils.toListArticle(audio);
        assertTrue(article.isAudio);
        assertEquals("a1", article.id);
        assertEquals("Episode", article.title);
        // assertEquals checks equality here, not identity.
        assertEquals(audio, article.audioVO);
    }
}

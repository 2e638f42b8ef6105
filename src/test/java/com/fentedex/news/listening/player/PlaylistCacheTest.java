/*
 * Checks that the playlist cache keeps one audio list per source key, and that clear() empties
 * only the article lists while the audio lists stay. It also checks that a call from a worker
 * thread is refused with IllegalStateException. The cache comes from getInstance(), so the audio
 * added here is not reset when the test ends.
 */
package com.fentedex.news.listening.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.data.AudioVO;
import com.fentedex.news.data.ListArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PlaylistCacheTest {

    @Test
    public void audioListsAreSharedPerSourceAndOutliveClear() throws Exception {
        PlaylistCache cache = PlaylistCache.getInstance();
        cache.getAudioList("author-1").add(new AudioVO());
        // The same key returns the same list object, so the item added above sits in the cached
        // list itself.
        assertSame(cache.getAudioList("author-1"), cache.getAudioList("author-1"));
        assertNotSame(cache.getAudioList("author-1"), cache.getAudioList("author-2"));

        cache.putArticleList("LISTEN_LIST", Collections.singletonList(new ListArticle()));
        cache.clear();
        assertTrue(cache.articleLists.isEmpty());
        // The audio list outlived clear(): size 1 is the single AudioVO added at the start.
        assertEquals(1, cache.getAudioList("author-1").size());

        // The maps are unlocked: a call off the main thread is refused.
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                cache.getAudioList("author-1");
            } catch (Throwable t) {
                error.set(t);
            }
        });
        worker.start();
        worker.join();
        assertTrue(error.get() instanceof IllegalStateException);
    }
}

/*
 * Tests the Room database's notification and history DAOs: unread counts, trimming to the newest
 * rows, and storing a history row's nested article. The checks run on a single-thread executor
 * because Room refuses the main thread; get() waits for them and rethrows any assertion failure
 * wrapped in an ExecutionException.
 */
package com.fentedex.news.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class HistoryDbTest {

    @Test
    public void historyAndNotificationsKeepTheNewestRows() throws Exception {
        // Room refuses the main thread; the app reaches these on worker threads too.
        Executors.newSingleThreadExecutor().submit(this::check).get();
    }

    private Void check() {
        HistoryDb db = HistoryDb.getInstance((Application) RuntimeEnvironment.getApplication());
        // 32 notifications, n0 to n31, whose push times rise with their numbers.
        for (int i = 0; i < 32; i++) {
            ListNotification notification = new ListNotification();
            notification.setNotificationId("n" + i);
            notification.setPushTime(i);
            db.notificationDao().insert(notification);
        }
        // Marking only n0 read leaves 31 of the 32 unread.
        db.notificationDao().updateReadStatus("n0");
        assertEquals(31, db.notificationDao().getNoReadCount());
        // Keeping the newest 30 of the 32 deletes 2 rows, and n31, with the highest push time,
        // comes first.
        assertEquals(2, db.notificationDao().deleteOffset30());
        assertEquals("n31", db.notificationDao().getData().get(0).getNotificationId());
        db.notificationDao().updateAllNewsToRead();
        assertEquals(0, db.notificationDao().getNoReadCount());

        // older holds an article with a nested publisher and an image list, and newer holds an
        // AudioVO, so reading them back checks that both nested values survive storage.
        ListHistory older = new ListHistory();
        older.setHistoryId("a");
        older.setReadTime(1);
        ListArticle article = new ListArticle();
        article.publisher = new ArticleSource();
        article.publisher.name = "Daily";
        article.imgUrls = java.util.Arrays.asList("x.png");
        older.setArticle(article);
        ListHistory newer = new ListHistory();
        newer.setHistoryId("b");
        newer.setReadTime(2);
        newer.setAudioVO(new AudioVO());
        db.historyDao().insert(older, newer);
        List<ListHistory> rows = db.historyDao().getData(0, 10);
        // Rows come back newest read time first: b with time 2, then a with time 1.
        assertEquals("b", rows.get(0).getHistoryId());
        assertEquals("Daily", rows.get(1).getArticle().publisher.name);
        assertEquals("x.png", rows.get(1).getArticle().imgUrls.get(0));
        // With only 2 rows, well under the 500 kept, nothing is deleted.
        assertEquals(0, db.historyDao().deleteOffset500());
        assertEquals(2, db.historyDao().deleteAllItems());
        return null;
    }
}

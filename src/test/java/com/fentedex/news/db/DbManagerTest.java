/*
 * Tests the greenDAO offline article table: rows saved for one channel come back, filtered by that
 * channel and ordered by id, and deleteAll empties the table.
 */
package com.fentedex.news.db;

import static org.junit.Assert.assertEquals;

import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.OfflineArticle2;

import org.greenrobot.greendao.query.QueryBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void offlineArticlesAreKeptPerChannelInOrder() {
        // These static fields are set before getDaoSession opens the database.
        DbManager.context = RuntimeEnvironment.getApplication();
        DbManager.dbName = "africa_news";
        OfflineArticleListDao dao = DbManager.getDaoSession().offlineArticleListDao;
        for (String id : new String[]{"a1", "a2"}) {
            OfflineArticle2 article = new OfflineArticle2();
            article.articleId = id;
            article.channelId = "sports";
            article.releaseTime = 7;
            // Two distinct article ids give two sports rows, with release time 7 on each.
            dao.insertOrReplace(article);
        }
        OfflineArticle2 other = new OfflineArticle2();
        other.channelId = "news";
        // A news row with no article id, which must not appear in the sports query.
        dao.insertOrReplace(other);

        // internalCreate builds the query straight from the DAO; ascending id order is expected to
        // put a2, inserted second, last.
        List<OfflineArticle2> sports = QueryBuilder.internalCreate(dao)
                .where(OfflineArticleListDao.Properties.channelId.eq("sports"))
                .orderAsc(OfflineArticleListDao.Properties.id).list();
        assertEquals(2, sports.size());
        assertEquals("a2", sports.get(1).articleId);
        assertEquals(7, sports.get(1).releaseTime);
        dao.deleteAll();
        assertEquals(0, dao.count());
    }
}

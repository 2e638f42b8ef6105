/*
 * Builds the greenDAO session for the offline database. It configures the one DAO for
 * OFFLINE_ARTICLE_LIST and registers it, so session-level calls on an OfflineArticle2 reach that
 * DAO.
 */
package com.fentedex.news.db;

import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.OfflineArticle2;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of the offline database.
 */
public class DaoSession extends AbstractDaoSession {

    public final OfflineArticleListDao offlineArticleListDao;

    DaoSession(Database db) {
        super(db);
        DaoConfig config = new DaoConfig(db, OfflineArticleListDao.class);
        // With no identity scope, each load returns a fresh OfflineArticle2 rather than a cached
        // instance.
        config.initIdentityScope(IdentityScopeType.None);
        offlineArticleListDao = new OfflineArticleListDao(config, this);
        registerDao(OfflineArticle2.class, offlineArticleListDao);
    }
}

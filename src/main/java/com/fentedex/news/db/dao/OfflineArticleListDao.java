/*
 * Maps OfflineArticle2 to and from rows of OFFLINE_ARTICLE_LIST for greenDAO. createTable builds
 * the table. bindValues writes an entity into an insert or update statement by 1-based column
 * position, while readEntity reads a cursor row by 0-based offset, so both must follow the column
 * order of Properties. After an insert the new row id is written back into the entity, which is
 * how getKey and hasKey later see it as stored.
 */
package com.fentedex.news.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fentedex.news.db.entity.OfflineArticle2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The greenDAO access to OFFLINE_ARTICLE_LIST: one column per OfflineArticle2 field, in the
 * order of Properties.
 */
public class OfflineArticleListDao extends AbstractDao<OfflineArticle2, Long> {

    public static final String TABLENAME = "OFFLINE_ARTICLE_LIST";

    /**
     * Ordinals here are 0-based cursor offsets, and bindValues binds the same column at ordinal
     * plus one; for example, IS_RED is 7 here and 8 there.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property articleId = new Property(1, String.class, "articleId", false, "ARTICLE_ID");
        public static final Property articleTitle = new Property(2, String.class, "articleTitle", false, "ARTICLE_TITLE");
        public static final Property body = new Property(3, String.class, "body", false, "BODY");
        public static final Property channelId = new Property(4, String.class, "channelId", false, "CHANNEL_ID");
        public static final Property channelName = new Property(5, String.class, "channelName", false, "CHANNEL_NAME");
        public static final Property headerLogoUrl = new Property(6, String.class, "headerLogoUrl", false, "HEADER_LOGO_URL");
        public static final Property isRed = new Property(7, boolean.class, "isRed", false, "IS_RED");
        public static final Property logoImgUrl = new Property(8, String.class, "logoImgUrl", false, "LOGO_IMG_URL");
        public static final Property newsId = new Property(9, String.class, "newsId", false, "NEWS_ID");
        public static final Property originUrl = new Property(10, String.class, "originUrl", false, "ORIGIN_URL");
        public static final Property read = new Property(11, boolean.class, "read", false, "READ");
        public static final Property releaseTime = new Property(12, long.class, "releaseTime", false, "RELEASE_TIME");
        public static final Property source = new Property(13, String.class, "source", false, "SOURCE");
        public static final Property title = new Property(14, String.class, "title", false, "TITLE");
        public static final Property updateTime = new Property(15, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public OfflineArticleListDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // The two boolean and two long columns are NOT NULL, matching the primitive fields that
        // bindValues binds unconditionally; _id and the text columns may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"OFFLINE_ARTICLE_LIST\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"ARTICLE_ID\" TEXT,\"ARTICLE_TITLE\" TEXT,"
                + "\"BODY\" TEXT,\"CHANNEL_ID\" TEXT,\"CHANNEL_NAME\" TEXT,\"HEADER_LOGO_URL\" TEXT,"
                + "\"IS_RED\" INTEGER NOT NULL,\"LOGO_IMG_URL\" TEXT,\"NEWS_ID\" TEXT,\"ORIGIN_URL\" TEXT,"
                + "\"READ\" INTEGER NOT NULL,\"RELEASE_TIME\" INTEGER NOT NULL,\"SOURCE\" TEXT,\"TITLE\" TEXT,"
                + "\"UPDATE_TIME\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, OfflineArticle2 entity) {
        // Statements are reused between entities, so old bindings are cleared first; any field
        // left unbound below then goes in as NULL.
        stmt.clearBindings();
        // A null id leaves _id unbound, so AUTOINCREMENT assigns it on insert.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        // texts and textColumns line up by index. The eleventh string, title, goes to column 15,
        // and the seventh, logoImgUrl, goes to column 9, skipping IS_RED at column 8, which is
        // bound below.
        String[] texts = texts(entity);
        int[] textColumns = {2, 3, 4, 5, 6, 7, 9, 10, 11, 14, 15};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(textColumns[i], texts[i]);
            }
        }
        // Booleans are stored as 1 or 0.
        stmt.bindLong(8, entity.isRed ? 1L : 0L);
        stmt.bindLong(12, entity.read ? 1L : 0L);
        stmt.bindLong(13, entity.releaseTime);
        stmt.bindLong(16, entity.updateTime);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OfflineArticle2 entity) {
        // Wraps the platform statement so both greenDAO binding paths share the one body above.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    private static String[] texts(OfflineArticle2 e) {
        return new String[]{e.articleId, e.articleTitle, e.body, e.channelId, e.channelName, e.headerLogoUrl,
                e.logoImgUrl, e.newsId, e.originUrl, e.source, e.title};
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected OfflineArticle2 readEntity(Cursor cursor, int offset) {
        OfflineArticle2 entity = new OfflineArticle2();
        // Fills the new entity through the overload below, so the column mapping lives in one
        // place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, OfflineArticle2 entity, int offset) {
        // offset is where this entity's columns start in the cursor row; each field reads offset
        // plus its Properties ordinal.
        entity.id = readKey(cursor, offset);
        entity.articleId = cursor.getString(offset + 1);
        entity.articleTitle = cursor.getString(offset + 2);
        entity.body = cursor.getString(offset + 3);
        entity.channelId = cursor.getString(offset + 4);
        entity.channelName = cursor.getString(offset + 5);
        entity.headerLogoUrl = cursor.getString(offset + 6);
        // Any nonzero stored value reads as true.
        entity.isRed = cursor.getShort(offset + 7) != 0;
        entity.logoImgUrl = cursor.getString(offset + 8);
        entity.newsId = cursor.getString(offset + 9);
        entity.originUrl = cursor.getString(offset + 10);
        entity.read = cursor.getShort(offset + 11) != 0;
        entity.releaseTime = cursor.getLong(offset + 12);
        entity.source = cursor.getString(offset + 13);
        entity.title = cursor.getString(offset + 14);
        entity.updateTime = cursor.getLong(offset + 15);
    }

    @Override
    protected Long updateKeyAfterInsert(OfflineArticle2 entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can then be updated or deleted by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(OfflineArticle2 entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean hasKey(OfflineArticle2 entity) {
        // An entity counts as keyed only once id is set, whether by insert or by hand.
        return entity.id != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

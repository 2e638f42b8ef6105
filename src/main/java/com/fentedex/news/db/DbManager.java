package com.fentedex.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.news.db.dao.OfflineArticleListDao;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Opens the offline database once, from App's start, and hands out its DaoSession.
 */
public class DbManager extends SQLiteOpenHelper {

    public static Context context;
    public static String dbName;

    private static DaoSession daoSession;

    public DbManager(Context context, String dbName) {
        super(context, dbName, null, 1);
        // The session is kept in the static field, and getDaoSession relies on that. On first
        // open, getWritableDatabase runs onCreate, which creates the table.
        daoSession = new DaoSession(new StandardDatabase(getWritableDatabase()));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OfflineArticleListDao.createTable(new StandardDatabase(db), true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database under the name App set, where App's start hasn't yet.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // Uses the static context and dbName, which must be set before the first call.
            new DbManager(context, dbName);
        }
        return daoSession;
    }
}

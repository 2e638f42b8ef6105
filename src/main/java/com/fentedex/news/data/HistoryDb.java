/*
 * Defines the Room database that stores ListHistory and ListNotification at schema version 5,
 * using HistoryConverters for column types. A single process-wide instance is built lazily in
 * getInstance, which registers four migrations. When Room opens a database stored at an older
 * version, it chains these migrations in order. For example, a version 2 file runs 2→3, then 3→4,
 * then 4→5 before use.
 */
package com.fentedex.news.data;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

/**
 * When an entity changes, version must rise together with a new Migration passed to addMigrations.
 * exportSchema false means Room writes no schema file at build time.
 */
@Database(entities = {ListHistory.class, ListNotification.class}, version = 5, exportSchema = false)
@TypeConverters(HistoryConverters.class)
public abstract class HistoryDb extends RoomDatabase {

    // Room generates the implementation of this method and of notificationDao.
    public abstract HistoryDao historyDao();

    public abstract NotificationDao notificationDao();

    private static HistoryDb instance;

    // This is the database file name; changing it would open a different, empty file instead of
    // the existing data.
    private static final String DB_NAME = "more_db";

    // Adds four nullable vid_ columns to ListHistory, so existing rows get NULL there. It also
    // creates list_notification, which later migrations depend on; IF NOT EXISTS keeps the
    // statement from failing if the table is already present.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN vid_authorId TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN vid_showStyle TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN vid_sourceType TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN vid_language TEXT");
            database.execSQL("create table if not exists 'list_notification' ('notificationId' TEXT NOT NULL DEFAULT '' primary key,'type' INTEGER NOT NULL DEFAULT 0,'pushTime' INTEGER NOT NULL DEFAULT 0,'imgUrl' TEXT,'duration' TEXT,'title' TEXT,'content' TEXT,'author' TEXT,'isRead' INTEGER NOT NULL DEFAULT 0)");
        }
    };
    // Adds four more nullable TEXT columns to ListHistory; existing rows read NULL for each of
    // them.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN vid_authorLogo TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN art_pub_authorLogo TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN art_microblogVOS TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN art_headerLogoUrl TEXT");
        }
    };
    // Adds the audio_ columns as TEXT, INTEGER or REAL. None is NOT NULL, so ALTER TABLE can add
    // them to a table that already has rows.
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_id TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_audioUrl TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_audioTime INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_audioSize REAL");

            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_title TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_authorId TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_name TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_logo TEXT");

            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_authorLogo TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_duration TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_commentId TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_commentNum INTEGER");

            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_likeNum INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_topicId TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_contentType INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_viewNum INTEGER");

            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_shareNum INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_showStyle INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_sourceType INTEGER");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_like TEXT");

            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_postTime TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_description TEXT");
            database.execSQL("ALTER TABLE ListHistory ADD COLUMN audio_coverUrls TEXT");
        }
    };

    // Assumes list_notification exists, which holds for any database that passed through the 1→2
    // migration.
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE list_notification ADD COLUMN specialCoverageId TEXT");
        }
    };


    // Uses double-checked locking so only one instance is built. The Application passed on the
    // first call is kept, and later arguments are ignored. build() does not open the file;
    // migrations run when the database is first accessed.
    public static HistoryDb getInstance(Application mContext) {
        if (instance == null) {
            synchronized (HistoryDb.class) {
                if (instance == null) {
                    // With no destructive fallback set, opening a stored version that has no
                    // migration path to 5 makes Room throw instead of wiping the data.
                    instance = Room.databaseBuilder(mContext, HistoryDb.class, DB_NAME)
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                            .build();
                }
            }
        }
        return instance;
    }

}

/*
 * Builds the SQLite side of ContentDatabase for Room. createOpenHelper supplies the callback that
 * creates, drops and opens the three tables. createInvalidationTracker names the tables whose
 * changes refresh LiveData queries. Each DAO getter builds its DAO once and returns the same
 * instance afterwards. On each open, the database is stored and the invalidation tracker is
 * started. Table names and column lists here must match the SQL in the DAO implementations.
 */
package com.sollario.reader_sdk.component.object.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao_Impl;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao_Impl;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Written by hand the way Room generates a database (there is no Room compiler in this build):
 * Room.databaseBuilder finds this class by name. The tables are those the DAOs' SQL names.
 */
@SuppressWarnings("unchecked")
public final class ContentDatabase_Impl extends ContentDatabase {
    /**
     * Volatile, so the double-checked locking in getReaderEditionDao hands other threads a fully
     * built DAO and never a half-constructed one.
     */
    private volatile ReaderEditionDao _readerEditionDao;

    /**
     * Volatile for the same double-checked locking, in getReaderPageDao.
     */
    private volatile ReaderPageDao _readerPageDao;

    /**
     * Volatile for the same double-checked locking, in getPopupDao.
     */
    private volatile PopupPageDao _popupPageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, which must match the version in the @Database
        // annotation on ContentDatabase. The two strings after the delegate are the identity
        // hashes that are compared with the one stored in room_master_table when an existing file
        // is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names mirror the ones the DAO insert and update SQL binds, and IF NOT
                // EXISTS makes a repeated call harmless. Booleans are stored as INTEGER 0 or 1,
                // sections holds the JSON text made by Converters, and id is the only NOT NULL
                // text column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ReaderEdition` (`lastModifiedString` TEXT, `popupListFileName` TEXT, `popupListUrl` TEXT, `publicationName` TEXT, `sections` TEXT, `date` TEXT, `name` TEXT, `pageCount` INTEGER NOT NULL, `publicationId` TEXT, `zipUrl` TEXT, `id` TEXT NOT NULL, `displayName` TEXT, `contentDir` TEXT, `contentType` TEXT, `fileName` TEXT, `isBookmarked` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `pageType` TEXT, `url` TEXT, `key` TEXT, `isFromZip` INTEGER NOT NULL, `isEncrypted` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ReaderPage` (`thumbnailUrl` TEXT, `editionGuid` TEXT, `name` TEXT, `pageCount` INTEGER NOT NULL, `pageNum` INTEGER NOT NULL, `parentPage` INTEGER NOT NULL, `pubGuid` TEXT, `iosPid` TEXT, `id` TEXT NOT NULL, `displayName` TEXT, `contentDir` TEXT, `contentType` TEXT, `fileName` TEXT, `isBookmarked` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `pageType` TEXT, `url` TEXT, `key` TEXT, `isFromZip` INTEGER NOT NULL, `isEncrypted` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // PopupPage has the same columns as ReaderPage except thumbnailUrl.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PopupPage` (`editionGuid` TEXT, `name` TEXT, `pageCount` INTEGER NOT NULL, `pageNum` INTEGER NOT NULL, `parentPage` INTEGER NOT NULL, `pubGuid` TEXT, `iosPid` TEXT, `id` TEXT NOT NULL, `displayName` TEXT, `contentDir` TEXT, `contentType` TEXT, `fileName` TEXT, `isBookmarked` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `pageType` TEXT, `url` TEXT, `key` TEXT, `isFromZip` INTEGER NOT NULL, `isEncrypted` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL(RoomMasterTable.CREATE_QUERY);
                // Records the schema's identity hash; it must be the same string given to
                // RoomOpenHelper above, or the identity check fails when the file is opened later.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5d0b83f71c6ab5f77443667a646733a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops all three tables for a destructive migration, then tells each registered
                // callback through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `ReaderEdition`");
                _db.execSQL("DROP TABLE IF EXISTS `ReaderPage`");
                _db.execSQL("DROP TABLE IF EXISTS `PopupPage`");
                // mCallbacks may be null, since ContentDatabase.create adds no callback to the
                // builder, so each callback loop is guarded.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database must be stored and the invalidation tracker started here;
                // without internalInitInvalidationTracker the tracker has no change triggers
                // installed, and LiveData from the DAOs would not refresh.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(_db);
                    }
                }
            }

            /**
             * The tables are created by this class only, so their schema is taken as valid.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b5d0b83f71c6ab5f77443667a646733a", "b5d0b83f71c6ab5f77443667a646733a");
        // The file name comes from configuration.name, which is DATABASE_NAME as passed in
        // ContentDatabase.create.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper factory set on the builder opens the file and drives the callback above.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text shadow tables and no views, so both maps are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These are the table names the DAOs pass to createLiveData; a table missing from this
        // list could not be observed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReaderEdition", "ReaderPage", "PopupPage");
    }

    @Override
    public void clearAllTables() {
        // Clearing is refused on the main thread because it takes the writable database and may
        // run VACUUM.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction, so either all tables are cleared or none
            // are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ReaderEdition`");
            _db.execSQL("DELETE FROM `ReaderPage`");
            _db.execSQL("DELETE FROM `PopupPage`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // endTransaction runs first, because the checkpoint and VACUUM need the transaction
            // closed. The full WAL checkpoint writes the deletions into the main file before
            // VACUUM shrinks it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer
            // transaction opened by the caller is still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ReaderEditionDao getReaderEditionDao() {
        // The unsynchronized check keeps later calls cheap, and the second check inside the lock
        // stops two threads from each building a DAO.
        if (_readerEditionDao == null) {
            synchronized (this) {
                if (_readerEditionDao == null) {
                    _readerEditionDao = new ReaderEditionDao_Impl(this);
                }
            }
        }
        return _readerEditionDao;
    }

    @Override
    public ReaderPageDao getReaderPageDao() {
        if (_readerPageDao == null) {
            synchronized (this) {
                if (_readerPageDao == null) {
                    _readerPageDao = new ReaderPageDao_Impl(this);
                }
            }
        }
        return _readerPageDao;
    }

    @Override
    public PopupPageDao getPopupDao() {
        if (_popupPageDao == null) {
            synchronized (this) {
                if (_popupPageDao == null) {
                    _popupPageDao = new PopupPageDao_Impl(this);
                }
            }
        }
        return _popupPageDao;
    }
}

/*
 * Implements the PopupPage DAO against the Room database. Three statement adapters bind a
 * PopupPage's twenty fields for insert, delete and update, and each write runs in its own
 * transaction. The query methods run a SupportSQLiteQuery passed in by the base DAO and map the
 * rows back through one cursor converter. Single and list reads run at once, while the Live
 * variants register a callable with the invalidation tracker, which reruns it when the PopupPage
 * table changes. Bind positions, the column order in the SQL and the table's columns in
 * ContentDatabase_Impl must all agree.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.PopupPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written by hand the way Room generates a DAO (there is no Room compiler in this build), on the
 * pattern of ReaderEditionDao_Impl. Inserts are INSERT OR IGNORE; updates match on id.
 */
@SuppressWarnings("unchecked")
public final class PopupPageDao_Impl extends PopupPageDao {
    /**
     * The database that every statement and query here goes through; it owns the transactions.
     */
    private final RoomDatabase __db;

    /**
     * The INSERT OR IGNORE statement: a row whose id is already stored is left untouched, and its
     * insert returns -1.
     */
    private final EntityInsertionAdapter<PopupPage> __insertionAdapterOfPopupPage;

    /**
     * The delete statement, which matches on the primary key only; no other field of the passed
     * page is read.
     */
    private final EntityDeletionOrUpdateAdapter<PopupPage> __deletionAdapterOfPopupPage;

    /**
     * The update statement, which binds all twenty columns and then the id once more for the WHERE
     * clause.
     */
    private final EntityDeletionOrUpdateAdapter<PopupPage> __updateAdapterOfPopupPage;

    /**
     * Each adapter creates its statement from createQuery when it is first used, against this
     * database.
     */
    public PopupPageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPopupPage = new EntityInsertionAdapter<PopupPage>(__db) {
            @Override
            public String createQuery() {
                // The twenty placeholders follow the order in which bind fills positions 1 to 20.
                // Adding a column means changing the column list, the placeholder count, every
                // later bind index and the table in ContentDatabase_Impl together.
                return "INSERT OR IGNORE INTO `PopupPage` (`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`pubGuid`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PopupPage value) {
                // Nullable strings get bindNull, because bindString does not accept null; every
                // text field below follows the same pattern.
                if (value.getEditionGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getEditionGuid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // These fill the NOT NULL INTEGER columns of the table and are bound as they are,
                // with no null branch.
                stmt.bindLong(3, value.getPageCount());
                stmt.bindLong(4, value.getPageNum());
                stmt.bindLong(5, value.getParentPage());
                if (value.getPubGuid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPubGuid());
                }
                if (value.getIosPid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIosPid());
                }
                // id fills the NOT NULL primary key. Under OR IGNORE, a null id causes the row to
                // be skipped, just as a duplicate id does.
                if (value.getId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFileName());
                }
                // Booleans become 1 or 0, and the cursor converter reads any non-zero value back
                // as true.
                final int _tmp = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                if (value.getPageType() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getKey());
                }
                final int _tmp_2 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(18, _tmp_2);
                final int _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(19, _tmp_3);
                // lastModified is bound as a long into its NOT NULL INTEGER column.
                stmt.bindLong(20, value.getLastModified());
            }
        };
        this.__deletionAdapterOfPopupPage = new EntityDeletionOrUpdateAdapter<PopupPage>(__db) {
            @Override
            public String createQuery() {
                // Matches on id alone, so deleting a page whose id is not stored changes nothing.
                return "DELETE FROM `PopupPage` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PopupPage value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfPopupPage = new EntityDeletionOrUpdateAdapter<PopupPage>(__db) {
            @Override
            public String createQuery() {
                // The row is found by the page's id, so a page that is not stored yet is not added
                // by an update; insert is the way to add it.
                return "UPDATE OR REPLACE `PopupPage` SET `editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`pubGuid` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PopupPage value) {
                if (value.getEditionGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getEditionGuid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getPageCount());
                stmt.bindLong(4, value.getPageNum());
                stmt.bindLong(5, value.getParentPage());
                if (value.getPubGuid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPubGuid());
                }
                if (value.getIosPid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIosPid());
                }
                if (value.getId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFileName());
                }
                final int _tmp = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                final int _tmp_1 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(14, _tmp_1);
                if (value.getPageType() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getKey());
                }
                final int _tmp_2 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(18, _tmp_2);
                final int _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(19, _tmp_3);
                stmt.bindLong(20, value.getLastModified());
                // Position 21 is the WHERE id. The id is bound twice: once as a SET value at
                // position 8, and here to find the row.
                if (value.getId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getId());
                }
            }
        };
    }

    @Override
    public long insert(final PopupPage item) {
        // Writes throw if called inside a suspending transaction. Each write then begins a
        // transaction, which nests inside one the caller has already begun.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the new row id, or -1 when OR IGNORE skipped the row.
            final long _result = __insertionAdapterOfPopupPage.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            // Returning inside try still runs finally, which ends the transaction after it was
            // marked successful.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long[] insert(final List<PopupPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one id per item in list order, with -1 for each skipped item; the
            // surrounding transaction commits the whole batch at once.
            final long[] _result = __insertionAdapterOfPopupPage.insertAndReturnIdsArray(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final PopupPage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the id and runs the delete; no count of affected rows reaches the
            // caller.
            __deletionAdapterOfPopupPage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<PopupPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The pages are deleted one by one inside a single transaction, so an exception
            // part-way rolls back the deletes already done.
            __deletionAdapterOfPopupPage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final PopupPage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Success is marked only after the update has run, so an exception from handle rolls
            // the update back.
            __updateAdapterOfPopupPage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final List<PopupPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfPopupPage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public boolean delete(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        // Runs the query outside a transaction and reads only its first row. The result is true
        // only when a row exists and its first column is non-zero, so the passed query must put a
        // number in that column.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            // The cursor is closed on every path, including when reading it throws.
            _cursor.close();
        }
    }

    @Override
    PopupPage get(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // Only the first row is mapped, and an empty result gives null.
            return _cursor.moveToFirst() ? __entityCursorConverter_comSollarioReaderSdkComponentObjectContentPopupPage(_cursor) : null;
        } finally {
            _cursor.close();
        }
    }

    @Override
    List<PopupPage> getList(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        // The thread check is made here, because readList is also called from the LiveData
        // callable, which does not make it.
        return readList(query);
    }

    @Override
    LiveData<PopupPage> getLive(final SupportSQLiteQuery _internalQuery) {
        // createLiveData watches the PopupPage table (false means the callable is not run in a
        // transaction). While the LiveData is observed, it reruns the callable after each change
        // to that table. The table name must be one of those listed in createInvalidationTracker.
        return __db.getInvalidationTracker().createLiveData(new String[]{"PopupPage"}, false, new Callable<PopupPage>() {
            @Override
            public PopupPage call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
                try {
                    // Each rerun opens and closes its own cursor, and null is delivered when no
                    // row matches.
                    return _cursor.moveToFirst() ? __entityCursorConverter_comSollarioReaderSdkComponentObjectContentPopupPage(_cursor) : null;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    LiveData<List<PopupPage>> getLiveList(final SupportSQLiteQuery _internalQuery) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"PopupPage"}, false, new Callable<List<PopupPage>>() {
            @Override
            public List<PopupPage> call() throws Exception {
                // Each change to the table produces a fresh list rather than altering the one
                // delivered before.
                return readList(_internalQuery);
            }
        });
    }

    @Override
    public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // Uses the same first-row, first-column test as delete(SupportSQLiteQuery): the result
            // is true when the query yields a non-zero number, such as a count of 1.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Shared by getList and getLiveList so that both map rows in the same way; it neither checks
     * the thread nor opens a transaction.
     */
    private List<PopupPage> readList(final SupportSQLiteQuery query) {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // The list is sized by the row count, so it need not grow while rows are added.
            // moveToNext starts from before the first row, so every row is read.
            final List<PopupPage> _result = new ArrayList<PopupPage>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comSollarioReaderSdkComponentObjectContentPopupPage(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Columns the query did not select are skipped and keep the PopupPage defaults.
     */
    private PopupPage __entityCursorConverter_comSollarioReaderSdkComponentObjectContentPopupPage(final Cursor cursor) {
        // getColumnIndex returns -1 for a column the query did not select, and the checks below
        // use that to skip the field. For example, a query selecting only id and pageNum yields a
        // PopupPage with just those two set.
        final int _cursorIndexOfEditionGuid = cursor.getColumnIndex("editionGuid");
        final int _cursorIndexOfName = cursor.getColumnIndex("name");
        final int _cursorIndexOfPageCount = cursor.getColumnIndex("pageCount");
        final int _cursorIndexOfPageNum = cursor.getColumnIndex("pageNum");
        final int _cursorIndexOfParentPage = cursor.getColumnIndex("parentPage");
        final int _cursorIndexOfPubGuid = cursor.getColumnIndex("pubGuid");
        final int _cursorIndexOfIosPid = cursor.getColumnIndex("iosPid");
        final int _cursorIndexOfId = cursor.getColumnIndex("id");
        final int _cursorIndexOfDisplayName = cursor.getColumnIndex("displayName");
        final int _cursorIndexOfContentDir = cursor.getColumnIndex("contentDir");
        final int _cursorIndexOfContentType = cursor.getColumnIndex("contentType");
        final int _cursorIndexOfFileName = cursor.getColumnIndex("fileName");
        final int _cursorIndexOfIsBookmarked = cursor.getColumnIndex("isBookmarked");
        final int _cursorIndexOfIsDownloaded = cursor.getColumnIndex("isDownloaded");
        final int _cursorIndexOfPageType = cursor.getColumnIndex("pageType");
        final int _cursorIndexOfUrl = cursor.getColumnIndex("url");
        final int _cursorIndexOfKey = cursor.getColumnIndex("key");
        final int _cursorIndexOfIsFromZip = cursor.getColumnIndex("isFromZip");
        final int _cursorIndexOfIsEncrypted = cursor.getColumnIndex("isEncrypted");
        final int _cursorIndexOfLastModified = cursor.getColumnIndex("lastModified");
        final PopupPage _item = new PopupPage();
        if (_cursorIndexOfEditionGuid != -1) {
            final String _editionGuid;
            // A SQL NULL is turned into a Java null explicitly, in the same way as for every text
            // column below.
            if (cursor.isNull(_cursorIndexOfEditionGuid)) {
                _editionGuid = null;
            } else {
                _editionGuid = cursor.getString(_cursorIndexOfEditionGuid);
            }
            _item.setEditionGuid(_editionGuid);
        }
        if (_cursorIndexOfName != -1) {
            final String _name;
            if (cursor.isNull(_cursorIndexOfName)) {
                _name = null;
            } else {
                _name = cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_name);
        }
        if (_cursorIndexOfPageCount != -1) {
            // Integer columns are read directly with no null check, because they are NOT NULL in
            // the table.
            _item.setPageCount(cursor.getInt(_cursorIndexOfPageCount));
        }
        if (_cursorIndexOfPageNum != -1) {
            _item.setPageNum(cursor.getInt(_cursorIndexOfPageNum));
        }
        if (_cursorIndexOfParentPage != -1) {
            _item.setParentPage(cursor.getInt(_cursorIndexOfParentPage));
        }
        if (_cursorIndexOfPubGuid != -1) {
            final String _pubGuid;
            if (cursor.isNull(_cursorIndexOfPubGuid)) {
                _pubGuid = null;
            } else {
                _pubGuid = cursor.getString(_cursorIndexOfPubGuid);
            }
            _item.setPubGuid(_pubGuid);
        }
        if (_cursorIndexOfIosPid != -1) {
            final String _iosPid;
            if (cursor.isNull(_cursorIndexOfIosPid)) {
                _iosPid = null;
            } else {
                _iosPid = cursor.getString(_cursorIndexOfIosPid);
            }
            _item.setIosPid(_iosPid);
        }
        if (_cursorIndexOfId != -1) {
            final String _id;
            if (cursor.isNull(_cursorIndexOfId)) {
                _id = null;
            } else {
                _id = cursor.getString(_cursorIndexOfId);
            }
            // Restores the primary key that delete and update later match on.
            _item.setId(_id);
        }
        if (_cursorIndexOfDisplayName != -1) {
            final String _displayName;
            if (cursor.isNull(_cursorIndexOfDisplayName)) {
                _displayName = null;
            } else {
                _displayName = cursor.getString(_cursorIndexOfDisplayName);
            }
            _item.setDisplayName(_displayName);
        }
        if (_cursorIndexOfContentDir != -1) {
            final String _contentDir;
            if (cursor.isNull(_cursorIndexOfContentDir)) {
                _contentDir = null;
            } else {
                _contentDir = cursor.getString(_cursorIndexOfContentDir);
            }
            _item.setContentDir(_contentDir);
        }
        if (_cursorIndexOfContentType != -1) {
            final String _contentType;
            if (cursor.isNull(_cursorIndexOfContentType)) {
                _contentType = null;
            } else {
                _contentType = cursor.getString(_cursorIndexOfContentType);
            }
            _item.setContentType(_contentType);
        }
        if (_cursorIndexOfFileName != -1) {
            final String _fileName;
            if (cursor.isNull(_cursorIndexOfFileName)) {
                _fileName = null;
            } else {
                _fileName = cursor.getString(_cursorIndexOfFileName);
            }
            _item.setFileName(_fileName);
        }
        if (_cursorIndexOfIsBookmarked != -1) {
            // Any non-zero integer reads back as true, mirroring the 1 or 0 written by bind.
            _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked) != 0);
        }
        if (_cursorIndexOfIsDownloaded != -1) {
            _item.setIsDownloaded(cursor.getInt(_cursorIndexOfIsDownloaded) != 0);
        }
        if (_cursorIndexOfPageType != -1) {
            final String _pageType;
            if (cursor.isNull(_cursorIndexOfPageType)) {
                _pageType = null;
            } else {
                _pageType = cursor.getString(_cursorIndexOfPageType);
            }
            _item.setPageType(_pageType);
        }
        if (_cursorIndexOfUrl != -1) {
            final String _url;
            if (cursor.isNull(_cursorIndexOfUrl)) {
                _url = null;
            } else {
                _url = cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_url);
        }
        if (_cursorIndexOfKey != -1) {
            final String _key;
            if (cursor.isNull(_cursorIndexOfKey)) {
                _key = null;
            } else {
                _key = cursor.getString(_cursorIndexOfKey);
            }
            _item.setKey(_key);
        }
        if (_cursorIndexOfIsFromZip != -1) {
            _item.setIsFromZip(cursor.getInt(_cursorIndexOfIsFromZip) != 0);
        }
        if (_cursorIndexOfIsEncrypted != -1) {
            _item.setIsEncrypted(cursor.getInt(_cursorIndexOfIsEncrypted) != 0);
        }
        if (_cursorIndexOfLastModified != -1) {
            // Read with getLong, so the full long written with bindLong comes back unchanged.
            _item.setLastModified(cursor.getLong(_cursorIndexOfLastModified));
        }
        return _item;
    }
}

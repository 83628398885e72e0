/*
 * Stores and reads ReaderEdition rows in a Room database by implementing the abstract
 * ReaderEditionDao. Three adapters built in the constructor hold the SQL and the column bindings
 * used to insert, delete and update rows. Each write method runs its adapter inside its own
 * transaction. Each read method runs a query through DBUtil and maps rows back with the private
 * cursor converter. The converter and the two update-style adapters must agree on column names,
 * and the insert and update adapters must agree on parameter positions, so a new entity field has
 * to be added in every one of these places.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.db.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ReaderEditionDao_Impl extends ReaderEditionDao {
    /**
     * Database shared by every adapter and query here; all reads and writes go through it, and its
     * invalidation tracker drives the LiveData results.
     */
    private final RoomDatabase __db;

    /**
     * Adapter for both insert overloads; its statement uses OR IGNORE, so a row whose key already
     * exists is left unchanged rather than overwritten.
     */
    private final EntityInsertionAdapter<ReaderEdition> __insertionAdapterOfReaderEdition;

    /**
     * Adapter for both delete overloads; it matches rows by id alone.
     */
    private final EntityDeletionOrUpdateAdapter<ReaderEdition> __deletionAdapterOfReaderEdition;

    /**
     * Adapter for both update overloads; it rewrites every column of the row whose id matches the
     * entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<ReaderEdition> __updateAdapterOfReaderEdition;

    /**
     * All three adapters are built once here and reused by every call, so their SQL and bind order
     * stay fixed for the object's lifetime.
     */
    public ReaderEditionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReaderEdition = new EntityInsertionAdapter<ReaderEdition>(__db) {
            @Override
            public String createQuery() {
                // The 23 placeholders are bound by position in bind below, so the column order in
                // this list must match those indexes exactly, for example `sections` at 5 and
                // `lastModified` at 23.
                return "INSERT OR IGNORE INTO `ReaderEdition` (`lastModifiedString`,`popupListFileName`,`popupListUrl`,`publicationName`,`sections`,`date`,`name`,`pageCount`,`publicationId`,`zipUrl`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderEdition value) {
                // Each nullable String column is bound as SQL NULL when the getter returns null,
                // because bindString does not accept a null value.
                if (value.getLastModifiedString() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLastModifiedString());
                }
                if (value.getPopupListFileName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPopupListFileName());
                }
                if (value.getPopupListUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPopupListUrl());
                }
                if (value.getPublicationName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPublicationName());
                }
                // The section list is stored as a single string made by Converters; if the
                // converter returns null, the column is stored as NULL.
                final String _tmp = Converters.fromReaderSectionListToString(value.getSections());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getName());
                }
                // pageCount is a primitive int and has no null branch; it is widened to long for
                // binding.
                stmt.bindLong(8, value.getPageCount());
                if (value.getPublicationId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPublicationId());
                }
                if (value.getZipUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getZipUrl());
                }
                if (value.getId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFileName());
                }
                // Booleans are stored as integers, true as 1 and false as 0; the cursor converter
                // reads any non-zero value back as true.
                final int _tmp_1 = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                final int _tmp_2 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(17, _tmp_2);
                if (value.getPageType() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getKey());
                }
                final int _tmp_3 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(21, _tmp_3);
                final int _tmp_4 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(22, _tmp_4);
                // lastModified is bound as a long with no null branch, unlike lastModifiedString
                // at position 1.
                stmt.bindLong(23, value.getLastModified());
            }
        };
        this.__deletionAdapterOfReaderEdition = new EntityDeletionOrUpdateAdapter<ReaderEdition>(__db) {
            @Override
            public String createQuery() {
                // Only the id column identifies the row, so two entities with the same id delete
                // the same row.
                return "DELETE FROM `ReaderEdition` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderEdition value) {
                // A null id binds NULL, and `id` = NULL is never true in SQL, so such an entity
                // deletes nothing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfReaderEdition = new EntityDeletionOrUpdateAdapter<ReaderEdition>(__db) {
            @Override
            public String createQuery() {
                // 24 placeholders: positions 1 to 23 are the SET values in the same order as the
                // insert, and position 24 is the WHERE id. OR REPLACE means that if the new values
                // clash with another row's unique constraint, that other row is removed.
                return "UPDATE OR REPLACE `ReaderEdition` SET `lastModifiedString` = ?,`popupListFileName` = ?,`popupListUrl` = ?,`publicationName` = ?,`sections` = ?,`date` = ?,`name` = ?,`pageCount` = ?,`publicationId` = ?,`zipUrl` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderEdition value) {
                if (value.getLastModifiedString() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLastModifiedString());
                }
                if (value.getPopupListFileName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPopupListFileName());
                }
                if (value.getPopupListUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPopupListUrl());
                }
                if (value.getPublicationName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPublicationName());
                }
                final String _tmp = Converters.fromReaderSectionListToString(value.getSections());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                if (value.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getName());
                }
                stmt.bindLong(8, value.getPageCount());
                if (value.getPublicationId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPublicationId());
                }
                if (value.getZipUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getZipUrl());
                }
                // id is written back into itself at position 11; the row to change is chosen by
                // position 24, which binds the same value.
                if (value.getId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFileName());
                }
                final int _tmp_1 = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                final int _tmp_2 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(17, _tmp_2);
                if (value.getPageType() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getKey());
                }
                final int _tmp_3 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(21, _tmp_3);
                final int _tmp_4 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(22, _tmp_4);
                stmt.bindLong(23, value.getLastModified());
                // WHERE key: the entity's own id, so an update never moves a row to a different
                // id.
                if (value.getId() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getId());
                }
            }
        };
    }

    /**
     * Inserts one edition in its own transaction and returns the new row id.
     */
    @Override
    public long insert(final ReaderEdition item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // With INSERT OR IGNORE, an item whose key already exists adds no row, and Room
            // reports -1 for it.
            final long _result = __insertionAdapterOfReaderEdition.insertAndReturnId(item);
            // Marks the transaction for commit; without this call, endTransaction in the finally
            // block would roll the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both success and exception, so a failed bind or insert never leaves the
            // transaction open.
            __db.endTransaction();
        }
    }

    @Override
    public long[] insert(final List<ReaderEdition> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The returned ids follow the list order; for example, if the second of three items
            // already exists, the result looks like [id1, -1, id3].
            final long[] _result = __insertionAdapterOfReaderEdition.insertAndReturnIdsArray(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final ReaderEdition item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle also returns the count of rows affected, but this method does not use it.
            __deletionAdapterOfReaderEdition.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<ReaderEdition> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfReaderEdition.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ReaderEdition item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfReaderEdition.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final List<ReaderEdition> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfReaderEdition.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public String getPubGuidForEditionGuid(final String editionGuid) {
        final String _sql = "SELECT publicationId FROM ReaderEdition WHERE id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null editionGuid is bound as NULL; id=NULL matches no row, so the result is null.
        if (editionGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, editionGuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // Only the first row is read; if several rows shared the id, the others would be
            // ignored.
            if(_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled statement is released, and both steps happen
            // even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getPopupListUrlForEditionGuid(final String editionGuid) {
        final String _sql = "SELECT popupListUrl FROM ReaderEdition WHERE id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (editionGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, editionGuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            if(_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public boolean delete(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                // The query must put an integer-like value in its first column; for example, a
                // result row of 3 gives true and 0 gives false.
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    ReaderEdition get(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            final ReaderEdition _result;
            if(_cursor.moveToFirst()) {
                // Columns missing from the query's projection are skipped by the converter, so a
                // partial SELECT yields an entity whose other fields keep their default values.
                _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderEdition(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    List<ReaderEdition> getList(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // The list is sized from the row count up front, so it does not need to grow while
            // rows are added.
            final List<ReaderEdition> _result = new ArrayList<ReaderEdition>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ReaderEdition _item;
                _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderEdition(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    LiveData<ReaderEdition> getLive(final SupportSQLiteQuery _internalQuery) {
        // Writes to ReaderEdition, ReaderPage or PopupPage all trigger a re-query, even if the
        // query reads only one of them. The false argument means the query is not wrapped in a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"ReaderEdition","ReaderPage","PopupPage"}, false, new Callable<ReaderEdition>() {
            @Override
            public ReaderEdition call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
                try {
                    final ReaderEdition _result;
                    if(_cursor.moveToFirst()) {
                        _result = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderEdition(_cursor);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    LiveData<List<ReaderEdition>> getLiveList(final SupportSQLiteQuery _internalQuery) {
        // Same invalidation tables as getLive; each change emits a freshly built list, which is
        // empty rather than null when no rows match.
        return __db.getInvalidationTracker().createLiveData(new String[]{"ReaderEdition","ReaderPage","PopupPage"}, false, new Callable<List<ReaderEdition>>() {
            @Override
            public List<ReaderEdition> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
                try {
                    final List<ReaderEdition> _result = new ArrayList<ReaderEdition>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ReaderEdition _item;
                        _item = __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderEdition(_cursor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            final boolean _result;
            if(_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Lists no converter classes for the database to supply, because Converters is used here only
     * through static calls.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Builds one ReaderEdition from the cursor's current row; callers must have moved the cursor
     * onto a valid row first. Columns are found by name, so the query's column order does not
     * matter.
     */
    private ReaderEdition __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderEdition(
            final Cursor cursor) {
        final int _cursorIndexOfLastModifiedString = cursor.getColumnIndex("lastModifiedString");
        final int _cursorIndexOfPopupListFileName = cursor.getColumnIndex("popupListFileName");
        final int _cursorIndexOfPopupListUrl = cursor.getColumnIndex("popupListUrl");
        final int _cursorIndexOfPublicationName = cursor.getColumnIndex("publicationName");
        final int _cursorIndexOfSections = cursor.getColumnIndex("sections");
        final int _cursorIndexOfDate = cursor.getColumnIndex("date");
        final int _cursorIndexOfName = cursor.getColumnIndex("name");
        final int _cursorIndexOfPageCount = cursor.getColumnIndex("pageCount");
        final int _cursorIndexOfPublicationId = cursor.getColumnIndex("publicationId");
        final int _cursorIndexOfZipUrl = cursor.getColumnIndex("zipUrl");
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
        final ReaderEdition _item = new ReaderEdition();
        // getColumnIndex returns -1 when the query did not select that column; the setter is then
        // skipped and the field keeps its constructor default.
        if (_cursorIndexOfLastModifiedString != -1) {
            final String _lastModifiedString;
            if (cursor.isNull(_cursorIndexOfLastModifiedString))  {
                _lastModifiedString = null ;
            } else  {
                _lastModifiedString = cursor.getString(_cursorIndexOfLastModifiedString);
            }
            _item.setLastModifiedString(_lastModifiedString);
        }
        if (_cursorIndexOfPopupListFileName != -1) {
            final String _popupListFileName;
            if (cursor.isNull(_cursorIndexOfPopupListFileName))  {
                _popupListFileName = null ;
            } else  {
                _popupListFileName = cursor.getString(_cursorIndexOfPopupListFileName);
            }
            _item.setPopupListFileName(_popupListFileName);
        }
        if (_cursorIndexOfPopupListUrl != -1) {
            final String _popupListUrl;
            if (cursor.isNull(_cursorIndexOfPopupListUrl))  {
                _popupListUrl = null ;
            } else  {
                _popupListUrl = cursor.getString(_cursorIndexOfPopupListUrl);
            }
            _item.setPopupListUrl(_popupListUrl);
        }
        if (_cursorIndexOfPublicationName != -1) {
            final String _publicationName;
            if (cursor.isNull(_cursorIndexOfPublicationName))  {
                _publicationName = null ;
            } else  {
                _publicationName = cursor.getString(_cursorIndexOfPublicationName);
            }
            _item.setPublicationName(_publicationName);
        }
        if (_cursorIndexOfSections != -1) {
            final String _sections;
            if (cursor.isNull(_cursorIndexOfSections))  {
                _sections = null ;
            } else  {
                _sections = cursor.getString(_cursorIndexOfSections);
            }
            // The stored string, which may be null, is passed to Converters to rebuild the section
            // list, reversing the conversion done when the row was bound.
            _item.setSections(Converters.fromStringToReaderSectionList(_sections));
        }
        if (_cursorIndexOfDate != -1) {
            final String _date;
            if (cursor.isNull(_cursorIndexOfDate))  {
                _date = null ;
            } else  {
                _date = cursor.getString(_cursorIndexOfDate);
            }
            _item.setDate(_date);
        }
        if (_cursorIndexOfName != -1) {
            final String _name;
            if (cursor.isNull(_cursorIndexOfName))  {
                _name = null ;
            } else  {
                _name = cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_name);
        }
        // pageCount has no null check and is read with getInt, unlike the String columns above.
        if (_cursorIndexOfPageCount != -1) {
            final int _pageCount;
            _pageCount = cursor.getInt(_cursorIndexOfPageCount);
            _item.setPageCount(_pageCount);
        }
        if (_cursorIndexOfPublicationId != -1) {
            final String _publicationId;
            if (cursor.isNull(_cursorIndexOfPublicationId))  {
                _publicationId = null ;
            } else  {
                _publicationId = cursor.getString(_cursorIndexOfPublicationId);
            }
            _item.setPublicationId(_publicationId);
        }
        if (_cursorIndexOfZipUrl != -1) {
            final String _zipUrl;
            if (cursor.isNull(_cursorIndexOfZipUrl))  {
                _zipUrl = null ;
            } else  {
                _zipUrl = cursor.getString(_cursorIndexOfZipUrl);
            }
            _item.setZipUrl(_zipUrl);
        }
        if (_cursorIndexOfId != -1) {
            final String _id;
            if (cursor.isNull(_cursorIndexOfId))  {
                _id = null ;
            } else  {
                _id = cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_id);
        }
        if (_cursorIndexOfDisplayName != -1) {
            final String _displayName;
            if (cursor.isNull(_cursorIndexOfDisplayName))  {
                _displayName = null ;
            } else  {
                _displayName = cursor.getString(_cursorIndexOfDisplayName);
            }
            _item.setDisplayName(_displayName);
        }
        if (_cursorIndexOfContentDir != -1) {
            final String _contentDir;
            if (cursor.isNull(_cursorIndexOfContentDir))  {
                _contentDir = null ;
            } else  {
                _contentDir = cursor.getString(_cursorIndexOfContentDir);
            }
            _item.setContentDir(_contentDir);
        }
        if (_cursorIndexOfContentType != -1) {
            final String _contentType;
            if (cursor.isNull(_cursorIndexOfContentType))  {
                _contentType = null ;
            } else  {
                _contentType = cursor.getString(_cursorIndexOfContentType);
            }
            _item.setContentType(_contentType);
        }
        if (_cursorIndexOfFileName != -1) {
            final String _fileName;
            if (cursor.isNull(_cursorIndexOfFileName))  {
                _fileName = null ;
            } else  {
                _fileName = cursor.getString(_cursorIndexOfFileName);
            }
            _item.setFileName(_fileName);
        }
        if (_cursorIndexOfIsBookmarked != -1) {
            final boolean _isBookmarked;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfIsBookmarked);
            // Any non-zero stored value counts as true; for example, 1 gives true and 0 gives
            // false.
            _isBookmarked = _tmp != 0;
            _item.setIsBookmarked(_isBookmarked);
        }
        if (_cursorIndexOfIsDownloaded != -1) {
            final boolean _isDownloaded;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfIsDownloaded);
            _isDownloaded = _tmp_1 != 0;
            _item.setIsDownloaded(_isDownloaded);
        }
        if (_cursorIndexOfPageType != -1) {
            final String _pageType;
            if (cursor.isNull(_cursorIndexOfPageType))  {
                _pageType = null ;
            } else  {
                _pageType = cursor.getString(_cursorIndexOfPageType);
            }
            _item.setPageType(_pageType);
        }
        if (_cursorIndexOfUrl != -1) {
            final String _url;
            if (cursor.isNull(_cursorIndexOfUrl))  {
                _url = null ;
            } else  {
                _url = cursor.getString(_cursorIndexOfUrl);
            }
            _item.setUrl(_url);
        }
        if (_cursorIndexOfKey != -1) {
            final String _key;
            if (cursor.isNull(_cursorIndexOfKey))  {
                _key = null ;
            } else  {
                _key = cursor.getString(_cursorIndexOfKey);
            }
            _item.setKey(_key);
        }
        if (_cursorIndexOfIsFromZip != -1) {
            final boolean _isFromZip;
            final int _tmp_2;
            _tmp_2 = cursor.getInt(_cursorIndexOfIsFromZip);
            _isFromZip = _tmp_2 != 0;
            _item.setIsFromZip(_isFromZip);
        }
        if (_cursorIndexOfIsEncrypted != -1) {
            final boolean _isEncrypted;
            final int _tmp_3;
            _tmp_3 = cursor.getInt(_cursorIndexOfIsEncrypted);
            _isEncrypted = _tmp_3 != 0;
            _item.setIsEncrypted(_isEncrypted);
        }
        if (_cursorIndexOfLastModified != -1) {
            final long _lastModified;
            // Read as a long, matching the bindLong used for position 23 on insert and update.
            _lastModified = cursor.getLong(_cursorIndexOfLastModified);
            _item.setLastModified(_lastModified);
        }
        // Every field whose column was present has been set; other fields keep their defaults.
        return _item;
    }
}

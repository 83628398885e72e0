/*
 * Maps ReaderPage objects to rows of the `ReaderPage` SQLite table and back, in the manner of a
 * Room DAO. The constructor builds three statement adapters once, and the write methods run them
 * inside a transaction. The query methods take a caller-built SupportSQLiteQuery, run it through
 * DBUtil.query, and turn cursor rows into ReaderPage objects with the shared converter at the
 * bottom of the class. The LiveData variants defer the same reads to Room's invalidation tracker,
 * which reruns them whenever the `ReaderPage` table changes while they are observed.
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

import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written by hand the way Room generates a DAO (there is no Room compiler in this build), on the
 * pattern of ReaderEditionDao_Impl. Inserts are INSERT OR IGNORE; updates match on id.
 */
@SuppressWarnings("unchecked")
public final class ReaderPageDao_Impl extends ReaderPageDao {
    /**
     * Database that every statement, cursor and LiveData in this class goes through; the three
     * adapters below are bound to it in the constructor.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR IGNORE statement used by both insert overloads.
     */
    private final EntityInsertionAdapter<ReaderPage> __insertionAdapterOfReaderPage;

    /**
     * Builds and binds the delete-by-id statement used by both delete overloads that take
     * entities.
     */
    private final EntityDeletionOrUpdateAdapter<ReaderPage> __deletionAdapterOfReaderPage;

    /**
     * Builds and binds the UPDATE OR REPLACE statement used by both update overloads.
     */
    private final EntityDeletionOrUpdateAdapter<ReaderPage> __updateAdapterOfReaderPage;

    /**
     * The adapters are created once per DAO, so each one compiles its SQL for this database and
     * keeps reusing the statement across calls.
     */
    public ReaderPageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfReaderPage = new EntityInsertionAdapter<ReaderPage>(__db) {
            @Override
            public String createQuery() {
                // The 21 placeholders follow the column list one to one. A row that would break a
                // uniqueness constraint of the table is skipped without an error, so the row
                // already stored keeps its values.
                return "INSERT OR IGNORE INTO `ReaderPage` (`thumbnailUrl`,`editionGuid`,`name`,`pageCount`,`pageNum`,`parentPage`,`pubGuid`,`iosPid`,`id`,`displayName`,`contentDir`,`contentType`,`fileName`,`isBookmarked`,`isDownloaded`,`pageType`,`url`,`key`,`isFromZip`,`isEncrypted`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderPage value) {
                // Nullable string fields bind SQL NULL instead of passing a Java null to
                // bindString.
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getThumbnailUrl());
                }
                if (value.getEditionGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getEditionGuid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                // The three int fields are widened to long for binding and are never null, so they
                // need no null branch.
                stmt.bindLong(4, value.getPageCount());
                stmt.bindLong(5, value.getPageNum());
                stmt.bindLong(6, value.getParentPage());
                if (value.getPubGuid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPubGuid());
                }
                if (value.getIosPid() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getIosPid());
                }
                if (value.getId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFileName());
                }
                // Booleans are stored as 1 or 0, and the converter reads them back as true for any
                // non-zero value.
                final int _tmp = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(14, _tmp);
                final int _tmp_1 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(15, _tmp_1);
                if (value.getPageType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getKey());
                }
                final int _tmp_2 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(19, _tmp_2);
                final int _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(20, _tmp_3);
                // lastModified is bound as a plain long with no null handling.
                stmt.bindLong(21, value.getLastModified());
            }
        };
        this.__deletionAdapterOfReaderPage = new EntityDeletionOrUpdateAdapter<ReaderPage>(__db) {
            @Override
            public String createQuery() {
                // Only the id identifies the row, so the other fields of the passed object play no
                // part in the delete. If the id is null, `id = NULL` matches no row and nothing is
                // deleted.
                return "DELETE FROM `ReaderPage` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderPage value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfReaderPage = new EntityDeletionOrUpdateAdapter<ReaderPage>(__db) {
            @Override
            public String createQuery() {
                // Every column is rewritten from the object, matched by its current id. OR REPLACE
                // means that if the new values clash with a uniqueness constraint of another row,
                // that other row is removed instead of the update failing.
                return "UPDATE OR REPLACE `ReaderPage` SET `thumbnailUrl` = ?,`editionGuid` = ?,`name` = ?,`pageCount` = ?,`pageNum` = ?,`parentPage` = ?,`pubGuid` = ?,`iosPid` = ?,`id` = ?,`displayName` = ?,`contentDir` = ?,`contentType` = ?,`fileName` = ?,`isBookmarked` = ?,`isDownloaded` = ?,`pageType` = ?,`url` = ?,`key` = ?,`isFromZip` = ?,`isEncrypted` = ?,`lastModified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ReaderPage value) {
                if (value.getThumbnailUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getThumbnailUrl());
                }
                if (value.getEditionGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getEditionGuid());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                stmt.bindLong(4, value.getPageCount());
                stmt.bindLong(5, value.getPageNum());
                stmt.bindLong(6, value.getParentPage());
                if (value.getPubGuid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPubGuid());
                }
                if (value.getIosPid() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getIosPid());
                }
                if (value.getId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getId());
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDisplayName());
                }
                if (value.getContentDir() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getContentDir());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getContentType());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFileName());
                }
                final int _tmp = value.isBookmarked() ? 1 : 0;
                stmt.bindLong(14, _tmp);
                final int _tmp_1 = value.isDownloaded() ? 1 : 0;
                stmt.bindLong(15, _tmp_1);
                if (value.getPageType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getPageType());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUrl());
                }
                if (value.getKey() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getKey());
                }
                final int _tmp_2 = value.isFromZip() ? 1 : 0;
                stmt.bindLong(19, _tmp_2);
                final int _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(20, _tmp_3);
                stmt.bindLong(21, value.getLastModified());
                // The id is bound twice, at 9 for SET and at 22 for WHERE. For example, a page
                // with id "p1" rewrites the row whose id is "p1" and leaves its key unchanged.
                if (value.getId() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getId());
                }
            }
        };
    }

    @Override
    public long insert(final ReaderPage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfReaderPage.insertAndReturnId(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long[] insert(final List<ReaderPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long[] _result = __insertionAdapterOfReaderPage.insertAndReturnIdsArray(items);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final ReaderPage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfReaderPage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<ReaderPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfReaderPage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ReaderPage item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfReaderPage.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final List<ReaderPage> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfReaderPage.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public boolean delete(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
        }
    }

    @Override
    ReaderPage get(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            return _cursor.moveToFirst() ? __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderPage(_cursor) : null;
        } finally {
            _cursor.close();
        }
    }

    @Override
    List<ReaderPage> getList(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        return readList(query);
    }

    @Override
    LiveData<ReaderPage> getLive(final SupportSQLiteQuery _internalQuery) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"ReaderPage"}, false, new Callable<ReaderPage>() {
            @Override
            public ReaderPage call() throws Exception {
                // Each recomputation opens its own cursor and closes it in the finally block,
                // yielding the first row or null, the same as get.
                final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
                try {
                    return _cursor.moveToFirst() ? __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderPage(_cursor) : null;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    LiveData<List<ReaderPage>> getLiveList(final SupportSQLiteQuery _internalQuery) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"ReaderPage"}, false, new Callable<List<ReaderPage>>() {
            @Override
            public List<ReaderPage> call() throws Exception {
                return readList(_internalQuery);
            }
        });
    }

    @Override
    public boolean isBookmarkedQuery(final SupportSQLiteQuery query) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Shared by getList and the getLiveList callable, so both convert rows the same way. It does
     * not assert the transaction state itself, which lets the LiveData callable use it.
     */
    private List<ReaderPage> readList(final SupportSQLiteQuery query) {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
            // getCount sizes the list up front, so the loop below does not grow it.
            final List<ReaderPage> _result = new ArrayList<ReaderPage>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext visits every row once,
            // starting at the first.
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderPage(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Columns the query did not select are skipped and keep the ReaderPage defaults.
     */
    private ReaderPage __entityCursorConverter_comSollarioReaderSdkComponentObjectContentReaderPage(final Cursor cursor) {
        // getColumnIndex gives -1 for a column the query did not select, which the checks below
        // rely on.
        final int _cursorIndexOfThumbnailUrl = cursor.getColumnIndex("thumbnailUrl");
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
        // The entity starts from its no-arg defaults, and each selected column overwrites one
        // field. For example, a query selecting only id and name fills those two fields and leaves
        // the rest at their defaults.
        final ReaderPage _item = new ReaderPage();
        if (_cursorIndexOfThumbnailUrl != -1) {
            final String _thumbnailUrl;
            // isNull separates a stored NULL from text, so a NULL column sets the field to null
            // and not to an empty string.
            if (cursor.isNull(_cursorIndexOfThumbnailUrl)) {
                _thumbnailUrl = null;
            } else {
                _thumbnailUrl = cursor.getString(_cursorIndexOfThumbnailUrl);
            }
            _item.setThumbnailUrl(_thumbnailUrl);
        }
        if (_cursorIndexOfEditionGuid != -1) {
            final String _editionGuid;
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
        // The int columns are read with getInt with no null check before it.
        if (_cursorIndexOfPageCount != -1) {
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
            // Any non-zero stored value counts as true, so 1 and 2 both give true and only 0 gives
            // false.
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
            // lastModified is read as a long, matching the bindLong on the write side.
            _item.setLastModified(cursor.getLong(_cursorIndexOfLastModified));
        }
        return _item;
    }
}

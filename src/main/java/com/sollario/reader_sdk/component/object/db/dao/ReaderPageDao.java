/*
 * Binds BaseReaderPageDao to the ReaderPage entity as a Room DAO and uses the entity's simple
 * class name as its table name.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;

import com.sollario.reader_sdk.component.object.content.ReaderPage;

@Dao
public abstract class ReaderPageDao extends BaseReaderPageDao<ReaderPage> {
    private static final String TAG = "PS_" + ReaderPageDao.class.getSimpleName();

    @Override
    String getTableName() {
        return ReaderPage.class.getSimpleName();
    }

}

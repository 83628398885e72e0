/*
 * Room DAO for ReaderEdition rows that names its table after the class's simple name, so the
 * inherited selection queries read that table.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

@Dao
public abstract class ReaderEditionDao extends PageCollectionDao<ReaderEdition> {
    private static final String TAG = "PS_" + ReaderEditionDao.class.getSimpleName();

    @Override
    String getTableName() {
        return ReaderEdition.class.getSimpleName();
    }
}

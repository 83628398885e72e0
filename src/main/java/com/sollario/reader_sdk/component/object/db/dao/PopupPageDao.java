/*
 * Room DAO for PopupPage rows whose table name is the class's simple name, so the inherited
 * selection queries target that table.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import androidx.room.Dao;

import com.sollario.reader_sdk.component.object.content.PopupPage;

@Dao
public abstract class PopupPageDao extends BaseReaderPageDao<PopupPage> {
    private static final String TAG = "PS_" + PopupPageDao.class.getSimpleName();

    @Override
    String getTableName() {
        return PopupPage.class.getSimpleName();
    }
}

package com.sollario.reader_sdk.component.object.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.sollario.reader_sdk.component.object.content.PopupPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.db.dao.PopupPageDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderEditionDao;
import com.sollario.reader_sdk.component.object.db.dao.ReaderPageDao;

/**
 * The reader's content database: stored editions, their pages and their popup articles.
 */
@Database(entities = {ReaderEdition.class, ReaderPage.class, PopupPage.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class ContentDatabase extends RoomDatabase
{
    private static final String DATABASE_NAME = "ps_reader_content.db";

    /**
     * Opens the database file in the app's database folder, creating its tables the first time.
     */
    public static ContentDatabase create(Context context)
    {
        return Room.databaseBuilder(context.getApplicationContext(), ContentDatabase.class, DATABASE_NAME).build();
    }

    public abstract ReaderEditionDao getReaderEditionDao();

    public abstract ReaderPageDao getReaderPageDao();

    public abstract PopupPageDao getPopupDao();
}

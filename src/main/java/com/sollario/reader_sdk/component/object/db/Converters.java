/*
 * Turns an edition's section list into JSON text for the sections column and back again. These are
 * the two converters Room uses for that column through @TypeConverters on ContentDatabase. Each
 * section becomes one object with the keys name, startPage and target.
 */
package com.sollario.reader_sdk.component.object.db;

import androidx.room.TypeConverter;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderSection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores an edition's sections as a JSON array text.
 */
public class Converters
{
    private static final String TAG = Converters.class.getSimpleName();

    @TypeConverter
    public static String fromReaderSectionListToString(List<ReaderSection> sections)
    {
        // A null list is stored as SQL NULL and reads back as null, which is distinct from an
        // empty list, stored as "[]".
        if (sections == null)
        {
            return null;
        }
        JSONArray array = new JSONArray();
        try
        {
            for (ReaderSection section : sections)
            {
                array.put(new JSONObject().put("name", section.name).put("startPage", section.startPage).put("target", section.target));
            }
        }
        catch (Throwable e)
        {
            // The error is reported, and the array built so far is still returned, so sections
            // before the failing one are kept.
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return array.toString();
    }

    @TypeConverter
    public static List<ReaderSection> fromStringToReaderSectionList(String value)
    {
        if (value == null)
        {
            return null;
        }
        List<ReaderSection> sections = new ArrayList<>();
        try
        {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                ReaderSection section = new ReaderSection();
                // Missing keys fall back to defaults: name and target become null and startPage
                // becomes 0. For example, {"name":"Sport"} reads back as name Sport, startPage 0,
                // target null.
                section.name = json.optString("name", null);
                section.startPage = json.optInt("startPage");
                section.target = json.optString("target", null);
                sections.add(section);
            }
        }
        catch (Throwable e)
        {
            // Malformed text returns the sections read before the error, or an empty list if the
            // text was not a JSON array at all.
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
        return sections;
    }
}

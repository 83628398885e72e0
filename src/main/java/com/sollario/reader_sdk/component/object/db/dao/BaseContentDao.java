/*
 * Provides shared query building and upsert logic for Room DAOs whose rows extend BaseContent;
 * concrete subclasses supply the table name and the raw query methods. Callers pass a
 * column-to-value map, which getSelectionKeys turns into a WHERE string and getSelectionVals turns
 * into bound arguments. buildGetQuery, buildDeleteQuery and buildIsBookmarkedQuery then hand these
 * to get/getList/getLive/getLiveList, delete or isBookmarkedQuery. upsert tries insert first and
 * falls back to update, merging with the stored row when the incoming object has no content.
 * Failures in upsert and mergeContent are wrapped in a ContentException and passed to
 * ReaderManager.reportError instead of being thrown.
 */
package com.sollario.reader_sdk.component.object.db.dao;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must override getTableName; the default null is passed straight to the query builder
 * by every selection helper here.
 */
public abstract class BaseContentDao<T extends BaseContent> implements BaseDao<T>  {
    private static final String TAG = "PS_" + BaseContentDao.class.getSimpleName();

    protected static final String AND_SQL = " AND ";
    protected static final String COMMA = ",";
    /**
     * The "?" in this template is replaced with a literal quoted value list in getSelectionKeys,
     * so an IN clause never consumes a bound argument.
     */
    protected static final String IN_SQL = " IN (?)";
    protected static final String PLACEHOLDER = " = ?";
    protected static final String SINGLEQUOTE = "'";
    protected static final String DOUBLEQUOTE = "\"";

    /**
     * Any Throwable, including one from insert or update, is reported rather than thrown, so
     * callers cannot tell from this method whether the write happened.
     */
    public void upsert(T baseContent){
        try {
            String mode = "insert";
            // A return of -1 is treated as "row not inserted", which switches the call to the
            // update path.
            if(insert(baseContent) == -1){
                T mergeContent = baseContent;
                mode = "not updating";
                String extra = "";
                // Only an object without content is merged with the stored row; one with content
                // overwrites it as is.
                if(!baseContent.hasContent()){
                    mergeContent = mergeContent(baseContent);
                    extra = " attemptMerge";
                }
                // mergeContent returns null when there is no stored row or it already equals the
                // incoming one, and in that case no update is issued.
                if(mergeContent != null){
                    update(mergeContent);
                    mode = "updating";
                }
                if (PSUtils.isDebug()) Log.d(TAG, mode + extra);
                // Reassigned so the summary log below reads "update" for every non-insert path,
                // whether or not an update ran.
                mode = "update";
            }
            if (PSUtils.isDebug()) Log.d(TAG, "Upsert-" + mode + ": " + baseContent.getContentDir() + ", " + baseContent.getId());
        } catch (Throwable e){
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(e);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * The four abstract readers run a prebuilt query; all selection helpers below route through
     * them.
     */
    abstract T get(final SupportSQLiteQuery query);
    abstract LiveData<T> getLive(final SupportSQLiteQuery query);

    abstract List<T> getList(final SupportSQLiteQuery query);
    abstract LiveData<List<T>> getLiveList(final SupportSQLiteQuery query);

    String getTableName(){
        return null;
    }

    /**
     * Looks up the stored row by its "id" column, folds the incoming object into it via mergeWith
     * and returns the stored copy for updating. It returns null for null input, a missing row or
     * an equal row. If the lookup or merge throws, the error is reported and the incoming object
     * is returned unchanged, so upsert still updates with it.
     */
    protected T mergeContent(T baseContent){
        if(baseContent != null){
            try {
                HashMap<String, Object> selection = new HashMap<>(1);
                selection.put("id", baseContent.getId());

                T existingContent = getSelection(selection);
                if(existingContent != null && !existingContent.equals(baseContent)){
                    existingContent.mergeWith(baseContent);
                    baseContent = existingContent;
                } else {
                    baseContent = null;
                }
            } catch (Throwable e){
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }

        return baseContent;
    }

    public T getSelection(final HashMap<String, Object> selection){
        return getSelection(selection, null);
    }

    public T getSelection(final HashMap<String, Object> selection, final String orderBy){
        SupportSQLiteQuery query = buildGetQuery(selection, orderBy);
        return get(query);
    }

    public List<T> getListSelection(final HashMap<String, Object> selection){
        return getListSelection(selection, null);
    }

    public List<T> getListSelection(final HashMap<String, Object> selection, final String orderBy){
        SupportSQLiteQuery query = buildGetQuery(selection, orderBy);
        return getList(query);
    }

    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection){
        return getLiveSelection(selection, null);
    }

    public LiveData<T> getLiveSelection(final HashMap<String, Object> selection, final String orderBy){
        SupportSQLiteQuery query = buildGetQuery(selection, orderBy);
        return getLive(query);
    }

    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection){
        return getLiveListSelection(selection, null);
    }

    public LiveData<List<T>> getLiveListSelection(final HashMap<String, Object> selection, final String orderBy){
        SupportSQLiteQuery query = buildGetQuery(selection, orderBy);
        return getLiveList(query);
    }

    /**
     * When the selection is null or empty, both where and params stay null and the query has no
     * filter.
     */
    protected SupportSQLiteQuery buildGetQuery(HashMap<String, Object> selection, final String orderBy){
        String where = null;
        Object[] params = null;
        if(selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            // This must run after getSelectionKeys, which removes List entries from the map. That
            // leaves the remaining values matching the " = ?" placeholders one for one, relying on
            // keySet and values iterating in the same order.
            params = getSelectionVals(selection.values());
        }

        return SupportSQLiteQueryBuilder.builder(getTableName())
                .selection(where, params)
                .orderBy(orderBy)
                .create();
    }

    protected Object[] getSelectionVals(final Collection<Object> values){
        return values.toArray(new Object[0]);
    }

    /**
     * Joins one condition per key with AND. A List value becomes an inline IN list and is removed
     * from the caller's map; any other value becomes " = ?". For example, {"editionGuid": "e1",
     * "id": ["a", "b"]} yields "editionGuid = ? AND id IN ('a','b')" (order follows HashMap
     * iteration) and leaves only "e1" to bind.
     */
    protected String getSelectionKeys(final HashMap<String, Object>  selection){
        StringBuilder whereStatement = new StringBuilder();
        if(selection != null){
            // Keys are copied to an array first so that removing entries inside the loop does not
            // disturb the iteration.
            String[] keys = selection.keySet().toArray(new String[0]);
            for (int i = 0; i < keys.length; i++) {
                String column = keys[i];

                whereStatement.append(column);
                Object val = selection.get(column);

                if(val instanceof List){
                    // List values are inlined as an IN clause and removed from the selection,
                    // so they get no bound argument
                    List list = (List) val;

                    StringBuilder sb = new StringBuilder();

                    int listSize = list.size();
                    for (int a=0;a<listSize;a++){
                        Object selVal = list.get(a);
                        // Only String elements are written into the IN list; other element types
                        // are skipped.
                        if(selVal instanceof String){
                            sb.append(SINGLEQUOTE);
                            // Embedded single quotes are doubled, SQL's escape inside a literal,
                            // so "O'Neil" becomes 'O''Neil'.
                            sb.append(((String) selVal).replace(SINGLEQUOTE, SINGLEQUOTE + SINGLEQUOTE));
                            sb.append(SINGLEQUOTE);
                            if(a<listSize-1){
                                sb.append(COMMA);
                            }
                        }
                    }
                    selection.remove(column);
                    whereStatement.append(IN_SQL.replace("?", sb.toString()));

                } else {
                    whereStatement.append(PLACEHOLDER);
                }

                if(i<(keys.length-1)){
                    whereStatement.append(AND_SQL);
                }
            }
        }

        return whereStatement.toString();
    }

    /**
     * Adds the clause only for a non-empty condition, so a null or empty where leaves the
     * statement with no WHERE.
     */
    private static void appendClause(StringBuilder sql, String clause, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            sql.append(clause);
            sql.append(selection);
        }
    }

    public boolean deleteSelection(final String tableName, final HashMap<String, Object> selection){
        SupportSQLiteQuery query = buildDeleteQuery(tableName, selection);
        return delete(query);
    }

    public abstract boolean delete(final SupportSQLiteQuery query);

    /**
     * With a null or empty selection the statement has no WHERE and null params, so it applies to
     * every row of tableName.
     */
    protected SupportSQLiteQuery buildDeleteQuery(final String tableName, final HashMap<String, Object> selection){
        String where = null;
        Object[] params = null;

        if(selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            params = getSelectionVals(selection.values());
        }

        StringBuilder queryStr = new StringBuilder(120);
        queryStr.append("DELETE ");
        queryStr.append(" FROM ");
        queryStr.append(tableName);

        appendClause(queryStr, " WHERE ", where);

        return new SimpleSQLiteQuery(queryStr.toString(), params);
    }

    /**
     * Selects only the isBookmarked column, filtered the same way as buildGetQuery.
     */
    protected SupportSQLiteQuery buildIsBookmarkedQuery(final HashMap<String, Object> selection){
        String where = null;
        Object[] params = null;
        if(selection != null && !selection.isEmpty()) {
            where = getSelectionKeys(selection);
            params = getSelectionVals(selection.values());
        }

        String[] columns = new String[]{"isBookmarked"};
        return SupportSQLiteQueryBuilder.builder(getTableName())
                .columns(columns)
                .selection(where, params)
                .create();
    }

    public abstract boolean isBookmarkedQuery(final SupportSQLiteQuery query);
    public boolean isBookmarkedSelection(final HashMap<String, Object> selection){
        SupportSQLiteQuery query = buildIsBookmarkedQuery(selection);
        return isBookmarkedQuery(query);
    }

    /**
     * Each filter is added only when supplied: editionGuid and pageId when non-empty, pageNum when
     * above zero. For example, ("p1", 0, "e1") filters on editionGuid and id only, and all-empty
     * arguments query with no filter at all.
     */
    public boolean isBookmarked(final String pageId, final int pageNum, final String editionGuid){
        HashMap<String, Object> selection = new HashMap<>();

        if(!TextUtils.isEmpty(editionGuid)){
            selection.put("editionGuid", editionGuid);
        }

        if(!TextUtils.isEmpty(pageId)){
            selection.put("id", pageId);
        }

        if(pageNum > 0){
            selection.put("pageNum", pageNum);
        }

        return isBookmarkedSelection(selection);
    }
}

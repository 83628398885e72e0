package com.sollario.reader_sdk.component.object.db.dao;

import java.util.List;

/**
 * Row writes every content DAO has. Insert skips a row whose id is already stored and returns -1
 * for it.
 */
public interface BaseDao<T>
{
    long insert(T item);

    long[] insert(List<T> items);

    void delete(T item);

    void delete(List<T> items);

    void update(T item);

    void update(List<T> items);
}

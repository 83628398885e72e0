package com.sollario.reader_sdk;

/**
 * Marks a manager that ReaderManager creates and hands out.
 */
public interface IManager
{
}

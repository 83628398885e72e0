/*
 * Runs a parser on JSON data synchronously and returns its result, optionally at a list position;
 * ConfigParser passes a null listener.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.IManager;

/**
 * Runs parsers, synchronously, returning their result.
 */
public interface IParserManager extends IManager
{
    Object parse(IParser parser, Object json, IParserListener listener);

    Object parse(IParser parser, Object json, int position, IParserListener listener);
}

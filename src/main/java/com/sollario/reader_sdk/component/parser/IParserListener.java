package com.sollario.reader_sdk.component.parser;

/**
 * Told how a parse went.
 */
public interface IParserListener
{
    void failed();

    void successful();
}

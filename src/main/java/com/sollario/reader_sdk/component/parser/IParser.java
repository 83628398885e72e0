package com.sollario.reader_sdk.component.parser;

/**
 * Turns JSON (or XML) data into an object. Parsers keep their state in fields, so each parse
 * gets its own instance.
 */
public interface IParser<T>
{
    T parse(Object data);

    /**
     * Parses an item of a list at the given position; ListParser calls this form.
     */
    T parse(Object data, int position);

    /**
     * The value to start from, for what the data leaves out.
     */
    void setDefault(T defaultValue);
}

/*
 * Forwards each parse request straight to the given parser on the calling thread and returns its
 * result. The listener argument is ignored, so results only come back through the return value.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;

public class PSParserManager extends BaseManager implements IParserManager {

    public PSParserManager(final ReaderManager manager){
        super(manager);
    }

    @Override
    public Object parse(IParser parser, Object json, IParserListener listener) {
        return parser.parse(json);
    }

    @Override
    public Object parse(IParser parser, Object json, int position, IParserListener listener) {
        return parser.parse(json, position);
    }
}

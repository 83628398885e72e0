/*
 * Base for parsers that turn a JSON object, a JSON array or a markup string into a typed result.
 * The constructor takes the parser, config and endpoint managers from the ReaderManager singleton.
 * Subclasses call super.parse first, which clears the state and fills mRootJson, mRootArray or
 * mXmlString, and then build mResult from those fields. Errors are not thrown to callers: they are
 * wrapped in a ContentException and passed to ReaderManager.reportError. All per-call state lives
 * in instance fields, so one instance handles one input at a time.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasicParser <T> implements IParser<T>{

    private static final String TAG = BasicParser.class.getSimpleName();

    protected T mDefault;
    public T mResult;
    public JSONObject mRootJson;
    public JSONArray mRootArray;

    public boolean mParsingXML = false;
    public String mXmlString;

    protected IParserManager mParserManager;
    protected IConfigManager mConfigManager;
    protected IEndpointManager mEndpointManager;

    protected ReaderManager mReaderManager;

    public BasicParser (){
        // A failure while fetching the managers is reported instead of thrown, so the parser is
        // still built, with the remaining manager fields left null.
        try{
            mReaderManager = ReaderManager.getInstance();
            mParserManager = mReaderManager.getParserManager();
            mConfigManager = mReaderManager.getConfigManager();
            mEndpointManager = mReaderManager.getEndpointManager();
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }
    }

    public IParserManager getParserManager() {
        return mParserManager;
    }

    public void setParserManager(IParserManager manager) {
        mParserManager = manager;
    }

    public IConfigManager getConfigManager() {
        return mConfigManager;
    }

    public void setConfigManager(final IConfigManager manager) {
        this.mConfigManager = manager;
    }


    @Override
    public T parse(Object json) {
        // -1 stands for "no position"; ListParser uses the two-argument overload to pass each
        // element's real index.
        return parse(json, -1);
    }

    /**
     * Prepares the root JSON object, JSON array or XML string from the given data.
     */
    @Override
    public T parse(Object data, int position) {
        try{
            // Results and the XML state are cleared so that an instance reused for a second parse
            // does not return or read the previous data.
            mRootJson = null;
            mRootArray = null;
            mResult = null;
            mParsingXML = false;
            mXmlString = null;

            // Strings are classified by their first character only: "{" gives an object, "[" an
            // array and "<" markup. A string such as " {" with a leading space, or a null or other
            // type, sets none of the three roots.
            if (data instanceof JSONObject){
                mRootJson = (JSONObject)data;
            } else if (data instanceof String){
                String str = (String)data;
                if (str.startsWith("{")){
                    mRootJson = new JSONObject(str);
                } else if (str.startsWith("[")) {
                    mRootArray = new JSONArray(str);
                } else if (str.startsWith("<")) {
                    mParsingXML = true;
                    mXmlString = str;
                }
            } else if (data instanceof JSONArray){
                mRootArray = (JSONArray) data;
            }
            // Throwing here sends the "nothing recognised" case through the same error reporting
            // as a JSON syntax error. The method still returns normally, so subclasses must check
            // the roots themselves.
            if (mRootJson == null && mRootArray == null && mXmlString == null) {
                throw new NullPointerException();
            }
        } catch (Throwable e){
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            error.setInternalException(e);
            ReaderManager.reportError(error);
        }
        // mResult was cleared above, so the base class always returns null here; subclasses set
        // the real result after calling it.
        return mResult;
    }

    /**
     * Treats an empty String and the Integer -1 as absent and returns null for them; any other
     * non-null value is returned unchanged. For example "" gives null, 5 gives 5 and -1 gives
     * null, but a Long -1 is returned because only Integer is checked.
     */
    public Object parseValue(final Object object){
        if (object instanceof String) {
            if (!((String) object).isEmpty()) {
                return object;
            }
        } else if (object instanceof Integer) {
            if ((int) object != -1) {
                return object;
            }
        } else if (object != null) {
            return object;
        }
        return null;
    }

    @Override
    public void setDefault(T defaultValue) {
        mDefault = defaultValue;
    }
}

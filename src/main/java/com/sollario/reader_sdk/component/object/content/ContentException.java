/*
 * Checked exception for content failures that carries a Reason code, a source tag naming where it
 * arose, and an optional inner Throwable. Most constructors use the reason name as the message;
 * one translates a DownloaderException into a reason. printStackTrace prints the inner Throwable's
 * trace in place of this exception's own when one is held.
 */
package com.sollario.reader_sdk.component.object.content;

import com.sollario.httputils.DownloaderException;

public class ContentException extends Exception
{
    public enum Reason
    {
        UNKNOWN,
        MISSING_CACHE,
        CACHE_ERROR,
        CONNECTION_ERROR,
        INVALID_URL,
        INVALID_PAGES,
        INVALID_EDITION,
        CANT_RECOVER,
        CONFIG_NOT_READY,
        CONFIG_INCOMPLETE,
        ZIP_ERROR,
        ALREADY_DOWNLOADED,
        DOWNLOADER_EXCEPTION,
        EXCEPTION,
        INVALID_IMAGE,
        PARSE_FAILED,
        INVALID_PUBLICATION,
        CANCELLED,
        TIMEOUT,
        INVALID_ARTICLES,
        FAILED_DUPLICATE_REQUESTS,
        INVALID_REQUEST,
        DECRYPTION_FAILED,
        FILE_NOT_FOUND
    }

    private Reason mReason;
    /**
     * Tag of the component that raised the error.
     */
    private String mSource;
    /**
     * Held separately from the standard cause; only the constructors taking a Throwable also set
     * it as the cause, while the setter does not.
     */
    private Throwable mInternalException;

    public ContentException(Reason reason)
    {
        super(reason.name());
        mReason = reason;
    }

    public ContentException(Reason reason, String source)
    {
        super(reason.name());
        mReason = reason;
        mSource = source;
    }

    public ContentException(Reason reason, String message, String source)
    {
        super(message);
        mReason = reason;
        mSource = source;
    }

    /**
     * The throwable is both the standard cause and the stored internal exception.
     */
    public ContentException(Reason reason, String source, Throwable internalException)
    {
        super(reason.name(), internalException);
        mReason = reason;
        mSource = source;
        mInternalException = internalException;
    }

    public ContentException(Reason reason, String message, String source, Throwable internalException)
    {
        super(message, internalException);
        mReason = reason;
        mSource = source;
        mInternalException = internalException;
    }

    /**
     * No message is passed to Exception, so getMessage returns null. An EXCEPTION error with no
     * inner exception maps to DOWNLOADER_EXCEPTION; with one, the inner exception is kept and the
     * reason is EXCEPTION; any other error, or a null argument, maps to UNKNOWN.
     */
    public ContentException(String source, DownloaderException de)
    {
        mSource = source;
        if(de != null && de.error() == DownloaderException.ERROR.EXCEPTION)
        {
            if(de.innerException() == null)
            {
                mReason = Reason.DOWNLOADER_EXCEPTION;
            }
            else
            {
                mInternalException = de.innerException();
                mReason = Reason.EXCEPTION;
            }
        }
        else
        {
            mReason = Reason.UNKNOWN;
        }
    }

    public Throwable getInternalException() {
        return mInternalException;
    }

    public void setInternalException(Throwable value){
        mInternalException = value;
    }

    public Reason getReason() {
        return mReason;
    }

    public void setReason(Reason mReason) {
        this.mReason = mReason;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    /**
     * Shows the inner failure rather than this wrapper's stack when one is stored.
     */
    @Override
    public void printStackTrace() {
        if (mInternalException != null)
        {
            mInternalException.printStackTrace();
        }
        else
        {
            super.printStackTrace();
        }
    }
}

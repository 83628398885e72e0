package com.sollario.httputils;

/**
 * A failed download: what went wrong and, for EXCEPTION, the throwable that caused it.
 */
public class DownloaderException extends Exception
{
    public enum ERROR
    {
        EXCEPTION,
        REQUEST_CANCELLED,
        REQUEST_TIMEOUT,
        REQUEST_TIMEOUT_SLOW,
        REQUEST_TOO_SLOW
    }

    private final ERROR mError;

    public DownloaderException(ERROR error)
    {
        this(error, null);
    }

    public DownloaderException(ERROR error, Throwable innerException)
    {
        super(error.name(), innerException);
        mError = error;
    }

    public ERROR error()
    {
        return mError;
    }

    public Throwable innerException()
    {
        return getCause();
    }
}

package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/**
 * A media link on a page: its type (AUDIO, ARTICLE, VIDEOCLOSE, or another for a plain link), the
 * media file or article id, the link target and its tracking id.
 */
public class MediaObject implements Serializable
{
    private final String mMediaType;
    private final String mFile;
    private final String mTarget;
    private final String mTracking;

    public MediaObject(String mediaType, String file, String target, String tracking)
    {
        mMediaType = mediaType;
        mFile = file;
        mTarget = target;
        mTracking = tracking;
    }

    public String getMediaType() { return mMediaType; }

    public String getFile() { return mFile; }

    public String getTarget() { return mTarget; }

    public String getTracking() { return mTracking; }
}

/*
 * Declares one builder for each kind of server request, each returning a ready Uri;
 * implementations decide the host and the path layout.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

import java.util.Date;

/**
 * Builds the content server's URLs.
 */
public interface IEndpointManager {

    Uri getConfigEndpoint();

    Uri getInitEndpoint();

    Uri getEditionsForPublicationEndpoint(ReaderPublication publication, int count, boolean encrypted);

    /** Ends with the month parameter: the caller appends a dd/MM/yy date. */
    Uri getEditionsForMonthsEndpoint(ReaderPublication publication, boolean encrypted);

    Uri getEditionsForYearEndpoint(ReaderPublication publication, String year, boolean encrypted);

    /**
     * In PSEndpointManager a lastModified of zero or less adds no stamp, so 0 means an unstamped
     * URL.
     */
    Uri getEditionEndpoint(String editionGuid, long lastModified);

    Uri getPageJpgEndpoint(String pageId, boolean encrypted, long lastModified);

    Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String height, long lastModified);

    Uri getPXMLEndpoint(BaseReaderPage page, long lastModified);

    /**
     * isEdition chooses whether guid names an edition or a publication.
     */
    Uri getSearchEndpoint(String query, String guid, boolean isEdition);

    Uri getZonesEndpoint(String pubGuid, Date date);

    Uri getMediaFileEndpoint(MediaObject mediaObject, long issueCloneStamp);
}

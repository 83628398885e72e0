/*
 * Builds every server URL from one base held in a static field, so setBaseUrl changes the base for
 * all instances and for every URL built afterwards. Each endpoint appends path segments to the
 * base and then optional query parameters; stamped endpoints add an "lm" parameter through
 * withLastModified.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;
import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.util.PSUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The content server's URLs, all under one base URL. The base defaults to the app's machine URL;
 * setBaseUrl points it elsewhere (tests and runs point it at the local stand-in server).
 */
public class PSEndpointManager extends BaseManager implements IEndpointManager {
    public static final String BASE_HTTPS = "https://";
    private static final String DEFAULT_BASE_URL = BASE_HTTPS + "coastaleveninggazette-ca-app.example";

    private static String sBaseUrl = DEFAULT_BASE_URL;

    public PSEndpointManager(final ReaderManager readerManager) {
        super(readerManager);
    }

    public static void setBaseUrl(final String baseUrl) {
        sBaseUrl = TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl.replaceAll("/+$", "");
    }

    private Uri.Builder base(final String... segments) {
        final Uri.Builder builder = Uri.parse(sBaseUrl).buildUpon();
        for (String segment : segments) {
            // appendPath encodes each segment, so a slash inside an id becomes %2F rather than a
            // new path level.
            builder.appendPath(segment);
        }
        return builder;
    }

    /** Appends "lm" in the form that PSUtils.stripLastModified removes again for offline retries. */
    private Uri withLastModified(final Uri.Builder builder, final long lastModified) {
        // A stamp of 0 or less adds nothing, so getEditionEndpoint("e1", 0) is just
        // <base>/edition/e1.
        if (lastModified > 0) {
            builder.appendQueryParameter("lm", PSUtils.convertTimeStampToDate(lastModified));
        }
        return builder.build();
    }

    @Override
    public Uri getConfigEndpoint() {
        return base("config").build();
    }

    @Override
    public Uri getInitEndpoint() {
        return base("init").build();
    }

    @Override
    public Uri getEditionsForPublicationEndpoint(final ReaderPublication publication, final int count, final boolean encrypted) {
        return base("pub", publication.getId(), "editions").build();
    }

    @Override
    public Uri getEditionsForMonthsEndpoint(final ReaderPublication publication, final boolean encrypted) {
        // The URL ends in "?month=" with no value, for example <base>/pub/p1/editions?month=, and
        // the caller's date is concatenated after it as is.
        return Uri.parse(base("pub", publication.getId(), "editions").build() + "?month=");
    }

    @Override
    public Uri getEditionsForYearEndpoint(final ReaderPublication publication, final String year, final boolean encrypted) {
        return base("pub", publication.getId(), "editions").appendQueryParameter("year", year).build();
    }

    @Override
    public Uri getEditionEndpoint(final String editionGuid, final long lastModified) {
        return withLastModified(base("edition", editionGuid), lastModified);
    }

    @Override
    public Uri getPageJpgEndpoint(final String pageId, final boolean encrypted, final long lastModified) {
        // The ".jpg" suffix is part of the same encoded segment, so page "p7" gives
        // <base>/page/p7.jpg.
        return withLastModified(base("page", pageId + ".jpg"), lastModified);
    }

    @Override
    public Uri getImageByPnumEndpoint(final String editionGuid, final String pageNum, final String height, final long lastModified) {
        // For editionGuid "e1", page "3" and height "200" with no stamp this gives
        // <base>/thumb/e1/3?h=200; an empty height drops the h parameter.
        final Uri.Builder builder = base("thumb", editionGuid, pageNum);
        if (!TextUtils.isEmpty(height)) {
            builder.appendQueryParameter("h", height);
        }
        return withLastModified(builder, lastModified);
    }

    @Override
    public Uri getPXMLEndpoint(final BaseReaderPage page, final long lastModified) {
        return withLastModified(base("pxml", page.getIosPid()), lastModified);
    }

    @Override
    public Uri getSearchEndpoint(final String query, final String guid, final boolean isEdition) {
        // The second parameter's name follows isEdition: "edition" for an edition GUID, "pub" for
        // a publication GUID.
        return base("search").appendQueryParameter("q", query)
                .appendQueryParameter(isEdition ? "edition" : "pub", guid).build();
    }

    @Override
    public Uri getZonesEndpoint(final String pubGuid, final Date date) {
        // A new formatter for each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, and Locale.US keeps the digits ASCII; appendQueryParameter then encodes the
        // slashes of the formatted date.
        return base("zones", pubGuid)
                .appendQueryParameter("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)).build();
    }

    /** Ends in the file's path, so that a suffix lands on the file name: a stamp query would break that. */
    @Override
    public Uri getMediaFileEndpoint(final MediaObject mediaObject, final long issueCloneStamp) {
        return base("media", mediaObject.getFile()).build();
    }
}

/*
 * Declares the sharing calls: email and share overloads that differ only in whether they take a
 * description, a chooser title or a Uri, plus a switch and a setter for masking shared URLs.
 */
package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.net.Uri;

/**
 * Starts the email and share choosers, optionally rewriting shared links onto a masked host.
 */
public interface ISharingManager {
    void enableUrlMasking(boolean enabled);

    void setUrlMask(String urlMask);

    void email(Context context, String emailTo, String emailSubject, String emailBody);

    void email(Context context, String emailTo, String emailSubject, String emailBody, String emailTitle);

    void share(Context context, String title, String url);

    void share(Context context, String title, String description, String url);

    void share(Context context, String title, String description, String url, Uri uri);

    void share(Context context, String title, String description, String url, String shareTitle);

    void share(Context context, String title, String description, String url, String shareTitle, Uri uri);
}

package com.sollario.reader_sdk.component.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.net.URL;

/**
 * THIS CLASS MANAGES ALL SHARING FUNCTIONS
 *
 */
public class PSSharingManager extends BaseManager implements ISharingManager {
    /**
     * Builds email and share intents and can rewrite shared links onto a masked host.
     */
    private static final String TAG = PSSharingManager.class.getSimpleName();

    /**
     * An empty mask means the string resource mask is used on first masking.
     */
    protected String urlMask = "";
    protected boolean isUrlMasked = false;

    /**
     * CONSTRUCTOR
     * @param readerManager
     */
    public PSSharingManager(ReaderManager readerManager) {
        super(readerManager);
    }

    @Override
    public void enableUrlMasking(boolean enabled) {
        this.isUrlMasked = enabled;
    }

    @Override
    public void setUrlMask(String urlMask) {
        this.urlMask = urlMask;
    }

    /**************************
     * EMAIL
     **************************/
    /**
     * THIS METHOD MANAGES THE EMAIL ACTION POPUP
     *
     * @param context - activity context
     */
    @Override
    public void email(final Context context, final String emailTo, final String emailSubject, final String emailBody){
        try{
            // An empty title makes the full overload use the default chooser title.
            email(context, emailTo, emailSubject, emailBody, "");
        } catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * THIS METHOD TRIGGERS THE EMAIL ACTION POPUP
     *
     * @param context   - activity context
     * @param emailTo      - email address
     * @param emailSubject - email subject
     * @param emailBody    - email body
     * @param emailTitle   - email title
     */
    @Override
    public void email(final Context context, final String emailTo, final String emailSubject,
                      final String emailBody, final String emailTitle) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // The mailto scheme with ACTION_SENDTO limits the chooser to email apps.
            emailIntent.setData(Uri.parse("mailto:"));
            // The recipient goes into a one-element array, as EXTRA_EMAIL expects.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

            // A null title throws here and is reported, so no chooser opens.
            if(!emailTitle.isEmpty()) {
                context.startActivity(Intent.createChooser(emailIntent, emailTitle));
            }else{
                context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email_via_title)));
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**************************
     * SHARING
     **************************/

    /**
     * THIS METHOD TRIGGERS THE SHARE ACTION POPUP
     *
     * @param context   - activity context
     * @param title - share subject
     * @param url - share link
     */
    @Override
    public void share(final Context context, final String title, final String url) {
        try{
            // Goes through the text-only overload with empty description and chooser title.
            share(context, title, "", url, "");
        } catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * THIS METHOD TRIGGERS THE SHARE ACTION POPUP
     *
     * @param context   - activity context
     * @param title - share subject
     * @param description - share body
     * @param url - share link
     */
    @Override
    public void share(final Context context, final String title, final String description, final String url) {
        try{
            share(context, title, description, url, "");
        } catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * THIS METHOD TRIGGERS THE SHARE ACTION POPUP
     *
     * @param context   - activity context
     * @param title - share subject
     * @param description - share body
     * @param url - share link
     * @param uri - image icon show with share
     */
    @Override
    public void share(final Context context, final String title, final String description, final String url, final  Uri uri) {
        try{
            // Empty chooser title selects the default chooser title.
            share(context, title, description, url, "", uri);
        } catch (Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * THIS METHOD TRIGGERS THE SHARE ACTION POPUP
     *
     * @param context   - activity context
     * @param title - share subject
     * @param url - share link
     * @param shareTitle - title of the share action popup
     */
    @Override
    public void share(final Context context, final String title, final String description, final String url, final  String shareTitle) {
        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // Null url, title, description or chooser title throws and is reported, and no share
            // sheet opens.
            if (!url.isEmpty()) {
                String shareLink = maskUrl(context, url);

                if(!title.isEmpty()) {
                }

                if (!description.isEmpty()) {
                    // The title is added to the text only when there is also a description;
                    // otherwise only the link is sent.
                    shareLink = title + "\n" + description + "\n \n" + shareLink;
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            } else {
                // Without a url only the description is shared.
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
            }
            if(!shareTitle.isEmpty()) {
                context.startActivity(Intent.createChooser(shareIntent, shareTitle));
            }else{
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via_title)));
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }


    /**
     * THIS METHOD TRIGGERS THE SHARE ACTION POPUP
     *
     * @param context   - activity context
     * @param title - share subject
     * @param url - share link
     * @param shareTitle - title of the share action popup
     * @param uri - image icon show with share
     */
    @Override
    public void share(final Context context, final String title, final String description, final String url, final  String shareTitle, final  Uri uri) {
        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            if(uri != null){
                // An attached image switches the type to JPEG and sends it as a stream.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else{
                shareIntent.setType("text/plain");
            }
            // Lets the receiving app read the attached image uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!url.isEmpty()) {
                String shareLink = maskUrl(context, url);
                String titleText = "";

                if(!title.isEmpty()) {
                    titleText = title + "\n\n";
                }

                if (!description.isEmpty()) {
                    // The text gets the trimmed title, a blank line, the description, then the
                    // link, e.g. "T\n\nD\n \nlink".
                    shareLink = titleText.trim() + "\n\n" + description + "\n \n" + shareLink;
                } else {
                    // With an empty title the text still starts with two newlines before the link.
                    shareLink = titleText.trim() + "\n\n" + shareLink;
                }
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
            }

            // A separate catch for starting the chooser reports that failure without touching the
            // intent building.
            try {
                if (!shareTitle.isEmpty()) {
                    context.startActivity(Intent.createChooser(shareIntent, shareTitle));
                } else {
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via_title)));
                }
            } catch (Throwable t){
                ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                ce.setInternalException(t);
                ReaderManager.reportError(ce);
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Replaces scheme and host with the secure base plus mask, keeping path and query; e.g. path
     * "/a" and query "x=1" give base+mask+"/a?x=1". Returns the original url if masking is off or
     * fails.
     */
    protected String maskUrl(Context context, String url) {
        String maskedUrl = url;

        try {
            if (isUrlMasked) {
                if (TextUtils.isEmpty(this.urlMask)) {
                    // The resource mask is stored in the field, so later calls reuse it without
                    // reading resources again.
                    urlMask = context.getResources().getString(R.string.reader_share_urlmask);
                }

                if (!TextUtils.isEmpty(urlMask)) {
                    // A malformed url throws here and the original url is returned unchanged.
                    URL urlObj = new URL(url);
                    String maskedPart = PSEndpointManager.BASE_HTTPS;
                    maskedPart += urlMask;

                    maskedUrl = maskedPart + urlObj.getPath();

                    String query = urlObj.getQuery();
                    if (!TextUtils.isEmpty(query)) {
                        maskedUrl += "?" + query;
                    }
                }
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }

        return maskedUrl;
    }
}

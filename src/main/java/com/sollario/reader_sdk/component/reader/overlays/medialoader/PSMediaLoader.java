/*
 * Turns a media object into reader actions sent through the reader's action manager.
 * loadMediaObject picks a path by media type: audio files become an OPEN_URI for an mp3 endpoint,
 * articles take the popup path and then close the view, VIDEOCLOSE only closes the view, and every
 * other type is treated as a link. Link targets are sorted by their shape into URI, email or page
 * jumps, and anything unmatched or empty goes to handleUnknown, which hands the whole object on as
 * OPEN_MEDIA_OBJ. Every public method catches all throwables and reports them through
 * ReaderManager instead of throwing.
 */
package com.sollario.reader_sdk.component.reader.overlays.medialoader;

import android.text.TextUtils;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;

public class PSMediaLoader extends BaseManager implements IMediaLoader {
    /**
     * PS_ prefix plus class name; used as the source on the close and popup actions and on every
     * ContentException this class reports.
     */
    private static final String TAG = "PS_" + PSMediaLoader.class.getSimpleName();


    /**
     * CONSTRUCTOR
     * @param readerManager - reader
     */
    public PSMediaLoader(ReaderManager readerManager) {
        super(readerManager);
    }

    /************************************
     * IMPLEMENTED METHODS
     ************************************/
    @Override
    public void loadMediaObject(final MediaObject mediaObject, final long issueCloneStamp) {
        try {
            // A null object or an empty media type does nothing at all: no action is sent and
            // handleUnknown is not called.
            if(mediaObject != null && !TextUtils.isEmpty(mediaObject.getMediaType())) {

                // String cases match exactly, so a type of "audio" in lower case falls to the
                // default link path.
                switch (mediaObject.getMediaType()) {
                    case "VIDEOCLOSE":
                        Action closeAction = new Action(Action.ActionName.CLOSE_VIEW, TAG);
                        // The view to close is named by the media object's toString() value.
                        closeAction.addParam(Action.ActionParam.CUSTOM_VIEW, mediaObject.toString());
                        mReaderManager.getActionManager().notify(closeAction);
                        break;
                    case "AUDIO":
                        // Audio without a file falls back to the link path, so its target decides
                        // what opens.
                        if (!TextUtils.isEmpty(mediaObject.getFile())) {
                            String audioUri = mReaderManager.getEndpointManager().getMediaFileEndpoint(mediaObject
                                    , issueCloneStamp).toString();
                            if (!TextUtils.isEmpty(audioUri)) {
                                // Example: an endpoint ending "/track" becomes "/track.mp3", while
                                // one already ending ".mp3" is left as it is.
                                if (!audioUri.endsWith(".mp3")) {
                                    audioUri += ".mp3";
                                }

                                Action action = new Action();
                                action.setName(Action.ActionName.OPEN_URI);
                                action.addParam(Action.ActionParam.URI, audioUri);
                                action.addParam(Action.ActionParam.MIME_TYPE, "audio/mpeg");
                                mReaderManager.getActionManager().notify(action);
                            } else {
                                loadLinkMediaObject(mediaObject);
                            }
                        } else {
                            loadLinkMediaObject(mediaObject);
                        }
                        break;
                    case "ARTICLE":
                        // The popup is requested first and the close action is sent after it,
                        // whether or not an article id was found.
                        loadArticleMediaObject(mediaObject);
                        Action articleCloseAction = new Action(Action.ActionName.CLOSE_VIEW, TAG);
                        articleCloseAction.addParam(Action.ActionParam.CUSTOM_VIEW, mediaObject.toString());
                        mReaderManager.getActionManager().notify(articleCloseAction);
                        break;
                    default:
                        loadLinkMediaObject(mediaObject);
                        break;
                }
            }
        } catch(Throwable t){
            // Any failure in the branches above is wrapped with this class's tag and reported, and
            // never reaches the caller.
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Passes the whole media object, not a single field, in an OPEN_MEDIA_OBJ action, so whoever
     * handles that action decides what to open; both the link and article paths use it as their
     * fallback.
     */
    @Override
    public void handleUnknown(final MediaObject mediaObject) {
        try{
            Action action = new Action();
            action.setName(Action.ActionName.OPEN_MEDIA_OBJ);
            action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
            mReaderManager.getActionManager().notify(action);
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    public void loadLinkMediaObject(final MediaObject mediaObject){
        try{
            String target = mediaObject.getTarget();

            if (!TextUtils.isEmpty(target)) {
                Action action = new Action();
                if (target.contains(":")) {
                    action.setName(Action.ActionName.OPEN_URI);
                    action.addParam(Action.ActionParam.URI, target);
                } else if (target.contains("@")) {
                    action.setName(Action.ActionName.OPEN_EMAIL);
                    action.addParam(Action.ActionParam.EMAIL, target);
                } else if (TextUtils.isDigitsOnly(target)) {
                    action.setName(Action.ActionName.GOTOPAGE);
                    // A digit string too large for an int makes parseInt throw; that is caught and
                    // reported below, so handleUnknown is not reached in that case.
                    action.addParam(Action.ActionParam.PAGE_NUM, Integer.parseInt(target));
                }

                // Sends the action only if it carries a name and at least one param, which the
                // branches above supply; otherwise handleUnknown gets the object.
                if (action.getName() != null && action.getParams().size()>0) {
                    mReaderManager.getActionManager().notify(action);
                } else {
                    handleUnknown(mediaObject);
                }
            } else {
                handleUnknown(mediaObject);
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Builds the popup action up front but sends it only when an article id is found; otherwise
     * the object goes to handleUnknown.
     */
    public void loadArticleMediaObject(final MediaObject mediaObject){
        try {
            Action action = new Action(Action.ActionName.OPEN_POPUP, TAG);
            String articleId = getArticleIdFromMediaObject(mediaObject);
            if (!TextUtils.isEmpty(articleId)) {
                action.addParam(Action.ActionParam.POPUP_ID, articleId);
                mReaderManager.getActionManager().notify(action);
            } else {
                handleUnknown(mediaObject);
            }
        } catch(Throwable t){
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * Takes the id from the file field; when that is empty or "NO_AUDIO" it uses the tracking
     * value with its prefixes removed, e.g. "mo_123" becomes "123". Returns null when neither
     * gives an id, or on error.
     */
    public String getArticleIdFromMediaObject(final MediaObject mediaObject){
        String audioId = null;
        try{
            audioId = mediaObject.getFile();
            if(TextUtils.isEmpty(audioId) || audioId.equals("NO_AUDIO")) {
                String adlId = mediaObject.getTracking();
                // Cleared so that "NO_AUDIO" is never returned as an id when the tracking value is
                // empty as well.
                audioId = null;
                if(!TextUtils.isEmpty(adlId)){
                    // replace removes every occurrence, not only a leading one, so "mo_li_7" gives
                    // "7".
                    audioId = adlId.replace("mo_", "").replace("li_", "");
                }
            }
        } catch(Throwable t){
            audioId = null;
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        return audioId;
    }
}

/*
 * Extends the PDF viewer's tool manager so that gesture and scroll events also reach an optional
 * PdfChangeListener. Each override calls the listener inside its own try block, reports any
 * failure through ReaderManager, and still calls the base ToolManager, except onMove, which
 * returns the listener's answer in place of the base handling. Zoom gestures report through
 * scaleBegin, scaleChange and onScaleEnd, with the flag set to true only for a double tap.
 * mCalculatedZoom is read here but not set; while it is at most 1.0, single-finger drags are
 * locked to their starting x.
 */
package com.sollario.reader_sdk.component.reader.pdf;

import android.view.MotionEvent;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

public class PSToolManager extends ToolManager {
    private static final String TAG = PSToolManager.class.getSimpleName();
    /**
     * Zoom level written by other code; onMove treats any value at or below 1.0 as not zoomed in,
     * so the x-lock is active from the start value of 1.0 until a larger value is set.
     */
    public double mCalculatedZoom = 1.0;
    /**
     * Optional receiver of the gesture callbacks; every override checks it for null before use.
     */
    public PdfChangeListener mPdfChangeListener;
    public double mPreviousZoom = -1;

    /**
     * CONSTRUCTOR
     *
     * @param ctrl
     */
    public PSToolManager(PDFViewCtrl ctrl) {
        super(ctrl);
    }

    @Override
    public void onDoubleTapEnd(MotionEvent e) {
        // The base handler runs first; the listener then gets onScaleEnd before scaleChange, both
        // with true, whereas the pinch callbacks below pass false.
        super.onDoubleTapEnd(e);
        try {
            if (mPdfChangeListener != null) {
                mPdfChangeListener.onScaleEnd(true);
                mPdfChangeListener.scaleChange(true);
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    /**
     * WHILE NOT ZOOMED IN, A SINGLE-POINTER MOVE KEEPS THE START X VALUE
     */
    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            // When not zoomed and exactly one pointer is down, e2 is rewritten in place to e1's x,
            // so the event carries no horizontal travel; distanceX is still passed on unchanged.
            if (mCalculatedZoom <= 1.0) {
                if (e2 != null && e2.getPointerCount() == 1 && e1 != null) {
                    e2.setLocation(e1.getX(), e2.getY());
                }
            }
            if (mPdfChangeListener != null) {
                // With a listener set, its result is returned and super.onMove is skipped for this
                // move.
                return mPdfChangeListener.onMove();
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        // Reached when there is no listener or when the code above threw.
        return super.onMove(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onPostSingleTapConfirmed() {
        // Base handling runs before the listener is told of the tap.
        super.onPostSingleTapConfirmed();
        try {
            if (mPdfChangeListener != null) {
                mPdfChangeListener.tapped();
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
    }

    @Override
    public boolean onScale(float scale, float focusY) {
        try {
            if (mPdfChangeListener != null) {
                // Fires with false on every scale step; the base result is still returned.
                mPdfChangeListener.scaleChange(false);
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        return super.onScale(scale, focusY);
    }

    @Override
    public boolean onScaleEnd(float x, float y) {
        try {
            if (mPdfChangeListener != null) {
                mPdfChangeListener.onScaleEnd(false);
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        return super.onScaleEnd(x, y);
    }

    @Override
    public boolean onScaleBegin(float x, float y) {
        try {
            if (mPdfChangeListener != null) {
                mPdfChangeListener.scaleBegin();
            }
        } catch (Throwable t) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(t);
            ReaderManager.reportError(ce);
        }
        return super.onScaleBegin(x, y);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs after the base class has handled the scroll; the listener gets no offsets, only
        // notice that the view moved.
        super.onScrollChanged(l, t, oldl, oldt);
        try {
            if (mPdfChangeListener != null) {
                mPdfChangeListener.moved();
            }
        } catch (Throwable tr) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ce.setInternalException(tr);
            ReaderManager.reportError(ce);
        }
    }
}

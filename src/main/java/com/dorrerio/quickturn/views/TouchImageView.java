/*
 * ImageView that draws its picture through its own Matrix. fit resets the matrix to the fitted
 * scale whenever the drawable or size changes. zoom scales it around a focus point, between 1 and
 * 3 times the fitted size, and one-finger scrolls translate it. After each change, fixTranslation
 * maps the picture's bounds and shifts them so they are centred on an axis where they are smaller
 * than the view and otherwise cover it. saveScale tracks the zoom relative to the fitted size, so
 * clamping and double tap need not read the matrix back. canScrollHorizontally reports whether the
 * picture extends past an edge, so a parent pager can leave the drag to it.
 */
package com.dorrerio.quickturn.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture fits the view and zooms by pinch (up to 3 times) or double tap (2 times,
 * a second double tap fits it again). A zoomed picture pans with one finger; a single tap is a
 * click.
 */
public class TouchImageView extends ImageView {
    /**
     * This is relative to the fitted size: a picture fitted at scale 0.5 can reach an absolute
     * scale of 1.5.
     */
    private static final float MAX_SCALE = 3f;

    private Matrix matrix = new Matrix();
    /** Zoom over the fitted size, 1 when the picture just fits. */
    private float saveScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning true makes the detector report each step's factor relative to the previous
        // step, which zoom then multiplies into saveScale.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fitted size, even a slight pinch, is reset by a double tap;
                // only the fitted state zooms in to 2 times.
                if (saveScale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped during a pinch, so two fingers zoom without also moving the
                // picture. The distances are the previous point minus the current one, so they are
                // negated to move the picture with the finger.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so this view keeps getting the move and up events of a gesture after its
        // down event.
        return true;
    }

    /**
     * True while the zoomed picture reaches past the view's edge on that side (direction < 0: left).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = imageRect();
        if (rect == null) {
            return false;
        }
        // The 1 px margin keeps float rounding left by fixTranslation from reporting room to
        // scroll at an edge. A negative direction asks about the left side, any other value about
        // the right.
        return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
    }

    /** The whole picture, centred, as large as the view allows. */
    private void fit() {
        Drawable d = getDrawable();
        // Before layout the size is 0 or no picture is set, so this returns without a change.
        // onSizeChanged and setImageDrawable call it again later.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0
                || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio keeps the whole picture visible: a 540x540 picture in a 1080x1920 view
        // gives min(2, 3.56) = 2, i.e. 1080x1080.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        saveScale = 1f;
        // The MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        fixTranslation();
    }

    private void zoom(float factor, float x, float y) {
        if (getDrawable() == null) {
            return;
        }
        // The target is clamped to 1 to 3 and the applied factor recomputed: saveScale 2.5 with
        // factor 2 gives to 3 and an applied factor of 1.2.
        float to = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
        factor = to / saveScale;
        saveScale = to;
        matrix.postScale(factor, factor, x, y);
        fixTranslation();
    }

    /** Centres the picture on an axis where it is smaller than the view, else keeps its edges out. */
    private void fixTranslation() {
        RectF rect = imageRect();
        if (rect == null) {
            return;
        }
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * The result is the shift for one axis. For span 100 to 700 in a 1000 px view it centres:
     * (1000 - 600) / 2 - 100 = 100, giving 200 to 800. For 20 to 1500 it returns -20 to close the
     * gap at the start, and for -50 to 1500 it returns 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The intrinsic bounds mapped through the matrix give the picture's rectangle in view
        // pixels.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }
}

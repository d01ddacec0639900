/*
 * Keeps one Matrix as the image transform. fitImage resets it whenever a bitmap is set or the view
 * is resized, pinches post scales around the gesture's focus, and one-finger drags post
 * translations. The scale field tracks zoom relative to the fitted image so that pinches can be
 * clamped.
 */
package com.sg.r27b.lapeyre.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view, zooms it with a pinch (from 1x to MAX_SCALE) and pans
 * it with a drag.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image: 1 is the fit, and it is kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    /**
     * Last pointer position, used to turn moves into pan deltas.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 3.5 and a factor of 1.5 give 5.25, clamped to 4; the applied
                // factor is then 4/3.5, about 1.14, so the zoom ends at exactly 4.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scale 1 is the whole image, centred in the view. */
    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the size is 0; onSizeChanged calls this again once the view is sized.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales the image evenly to fit inside the view and centres it.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Setting the matrix discards earlier zooms and pans, so the zoom count restarts at the
        // fit.
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first, so isInProgress reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // No pan during a pinch or with several fingers, but the position is still updated so
            // the next drag does not jump.
            if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // The drag goes on from the finger that stays down.
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(stays);
            lastY = event.getY(stays);
            break;
        }
        // Every event is consumed so the view keeps receiving the moves and lifts of the gesture.
        return true;
    }
}

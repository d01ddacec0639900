/*
 * Lets a caller force the view's measured size. resizeVideo stores the size and requests a layout,
 * and onMeasure then uses that size instead of the default measurement.
 */
package com.sg.r27b.lapeyre.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose measured size is the one given to resizeVideo, once it has been called.
 */
public class CustomVideoView extends VideoView {

    private int forcedWidth = 0;
    private int forcedHeight = 0;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resizeVideo(int width, int height) {
        forcedWidth = width;
        forcedHeight = height;
        // Makes onMeasure run again with the new size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive; a 0 in either, the initial value, keeps the default, so
        // resizeVideo(640, 0) changes nothing.
        if (forcedWidth > 0 && forcedHeight > 0) {
            setMeasuredDimension(forcedWidth, forcedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for a map view, which can't be had here (Google Maps needs a device service and
 * is a renderer). It is a plain View that holds markers (a GeoPoint, a title and a tag) and the
 * current map bounds (a centre and a span, in microdegrees). It draws each marker as a dot with its
 * title, projected into those bounds, and hands a tap on a dot back to its OnMarkerTapListener with
 * the marker's tag. setCenter moves the bounds onto a point; fitMarkers fits them to all markers.
 */
public class MapView extends View {

    public interface OnMarkerTapListener {
        void onMarkerTap(Object tag);
    }

    private static class Marker {
        final GeoPoint point;
        final String title;
        final Object tag;

        Marker(GeoPoint point, String title, Object tag) {
            this.point = point;
            this.title = title;
            this.tag = tag;
        }
    }

    /** Smallest span fitMarkers gives, 0.01 degree, so a single marker still gets bounds. */
    private static final int MIN_SPAN_E6 = 10000;

    private final List<Marker> markers = new ArrayList<Marker>();
    private int centerLatE6 = 0;
    private int centerLonE6 = 0;
    private int latSpanE6 = 180000000;
    private int lonSpanE6 = 360000000;
    private OnMarkerTapListener listener;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float tapRadius;

    public MapView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 6 * density;
        tapRadius = 24 * density;
        dotPaint.setColor(Color.RED);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0));
    }

    public void addMarker(GeoPoint point, String title, Object tag) {
        markers.add(new Marker(point, title, tag));
        invalidate();
    }

    public void setOnMarkerTapListener(OnMarkerTapListener listener) {
        this.listener = listener;
    }

    /** Centres the bounds on point and keeps the span. */
    public void setCenter(GeoPoint point) {
        centerLatE6 = point.getLatitudeE6();
        centerLonE6 = point.getLongitudeE6();
        invalidate();
    }

    /** Fits the bounds to all markers, with a fifth of margin; does nothing without markers. */
    public void fitMarkers() {
        if (markers.isEmpty()) {
            return;
        }
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (Marker m : markers) {
            minLat = Math.min(minLat, m.point.getLatitudeE6());
            maxLat = Math.max(maxLat, m.point.getLatitudeE6());
            minLon = Math.min(minLon, m.point.getLongitudeE6());
            maxLon = Math.max(maxLon, m.point.getLongitudeE6());
        }
        centerLatE6 = (int) (((long) minLat + maxLat) / 2);
        centerLonE6 = (int) (((long) minLon + maxLon) / 2);
        latSpanE6 = Math.max((int) ((maxLat - (long) minLat) * 6 / 5), MIN_SPAN_E6);
        lonSpanE6 = Math.max((int) ((maxLon - (long) minLon) * 6 / 5), MIN_SPAN_E6);
        invalidate();
    }

    private float toX(GeoPoint p) {
        return getWidth() / 2f + (float) ((double) (p.getLongitudeE6() - centerLonE6) * getWidth() / lonSpanE6);
    }

    private float toY(GeoPoint p) {
        return getHeight() / 2f - (float) ((double) (p.getLatitudeE6() - centerLatE6) * getHeight() / latSpanE6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker m : markers) {
            float x = toX(m.point);
            float y = toY(m.point);
            canvas.drawCircle(x, y, dotRadius, dotPaint);
            if (m.title != null) {
                canvas.drawText(m.title, x + dotRadius * 1.5f, y + dotRadius, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The nearest dot within the tap radius gets the tap.
            Marker hit = null;
            float best = tapRadius * tapRadius;
            for (Marker m : markers) {
                float dx = toX(m.point) - event.getX();
                float dy = toY(m.point) - event.getY();
                float d = dx * dx + dy * dy;
                if (d <= best) {
                    best = d;
                    hit = m;
                }
            }
            performClick();
            if (hit != null && listener != null) {
                listener.onMarkerTap(hit.tag);
            }
        }
        return true;
    }
}

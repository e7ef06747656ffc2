/*
 * Stand-in for the Google Maps add-on: a plain view with no tiles. It keeps the centre and span
 * its controller was last given, draws its overlays over a flat background and hands taps to them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    GeoPoint center = new GeoPoint(0, 0);
    int latSpanE6 = 10000;
    int lonSpanE6 = 10000;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 240, 222));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Does nothing in this stub, while the add-on shows zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /**
     * The span last given to zoomToSpan, not the add-on's span currently on screen.
     */
    public int getLatitudeSpan() {
        return latSpanE6;
    }

    public int getLongitudeSpan() {
        return lonSpanE6;
    }

    // The span fills 80% of the view, so the points at its edges stay inside.
    float toX(GeoPoint p) {
        return getWidth() / 2f + (p.getLongitudeE6() - center.getLongitudeE6()) * getWidth() * 0.8f / Math.max(lonSpanE6, 1);
    }

    float toY(GeoPoint p) {
        return getHeight() / 2f - (p.getLatitudeE6() - center.getLatitudeE6()) * getHeight() * 0.8f / Math.max(latSpanE6, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int lon = center.getLongitudeE6() + Math.round((event.getX() - getWidth() / 2f) * Math.max(lonSpanE6, 1) / (getWidth() * 0.8f));
        int lat = center.getLatitudeE6() - Math.round((event.getY() - getHeight() / 2f) * Math.max(latSpanE6, 1) / (getHeight() * 0.8f));
        GeoPoint point = new GeoPoint(lat, lon);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(point, this)) {
                return true;
            }
        }
        return true;
    }
}

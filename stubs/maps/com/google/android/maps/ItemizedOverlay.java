/* Stand-in for the Google Maps add-on: an overlay of pins that the subclass supplies. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int i) {
        return items.get(i);
    }

    public int getLatSpanE6() {
        return span(true);
    }

    public int getLonSpanE6() {
        return span(false);
    }

    /** Max minus min of the items' latitudes or longitudes. */
    private int span(boolean latitude) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (Item item : items) {
            int value = latitude ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return items.isEmpty() ? 0 : max - min;
    }

    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(Item item) {
        return item.marker != null ? item.marker : defaultMarker;
    }

    /** Taps the last drawn item whose marker covers the point. */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        float x = mapView.toX(point);
        float y = mapView.toY(point);
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Rect bounds = markerOf(item).getBounds();
            float dx = x - mapView.toX(item.getPoint());
            float dy = y - mapView.toY(item.getPoint());
            if (bounds.left <= dx && dx <= bounds.right && bounds.top <= dy && dy <= bounds.bottom) {
                return onTap(i);
            }
        }
        return false;
    }

    /**
     * The shadow flag is ignored here, unlike the add-on's ItemizedOverlay, which draws marker
     * shadows on the pass where it is true.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : items) {
            canvas.save();
            canvas.translate(mapView.toX(item.getPoint()), mapView.toY(item.getPoint()));
            markerOf(item).draw(canvas);
            canvas.restore();
        }
    }
}

package com.privatix.socialcard.widget;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A service's pin, with the background its balloon is drawn on.
 */
public final class MapItem extends OverlayItem {

    private final int balloonBackgroundResId;

    /**
     * Point, title and snippet go to the Maps overlay item unchanged; only the balloon background
     * is added here.
     */
    public MapItem(GeoPoint point, String title, String snippet, int balloonBackgroundResId) {
        super(point, title, snippet);
        this.balloonBackgroundResId = balloonBackgroundResId;
    }
}

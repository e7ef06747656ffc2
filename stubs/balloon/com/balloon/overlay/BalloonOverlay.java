/*
 * Stand-in for the map balloon library (com.balloon.overlay), which no registry serves: an
 * ItemizedOverlay whose tapped item goes to onItemTap. No balloon is drawn.
 */
package com.balloon.overlay;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    public BalloonOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
    }

    @Override
    protected final boolean onTap(int index) {
        return onItemTap(index);
    }

    protected boolean onItemTap(int index) {
        return false;
    }
}

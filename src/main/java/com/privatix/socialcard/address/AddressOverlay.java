/*
 * Map overlay that shows a single pin at a stored location, anchored at the pin's bottom center.
 * The overlay always reports one item and returns the same OverlayItem for any index. populate()
 * runs in the constructor only after the item exists, since populate reads size() and createItem.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.graphics.Canvas;

import com.privatix.socialcard.R;
import com.privatix.socialcard.model.GeoLocation;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public final class AddressOverlay extends ItemizedOverlay {

    private final OverlayItem item;
    private final GeoPoint point;

    public AddressOverlay(Context context, StoredLocation currentLocation) {
        super(boundCenterBottom(context.getResources().getDrawable(R.drawable.myplace_pin)));
        
        point = new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude()).toGeoPoint();
        item = new OverlayItem(point, "", "");
        
        populate();
    }
    
    public final GeoPoint getPoint() {
    	return point;
    }

    @Override
    protected final OverlayItem createItem(int i) {
        return item;
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Shadow is forced to false, so no pin shadow is drawn.
        super.draw(canvas, mapView, false);
    }

}

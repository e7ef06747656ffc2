/*
 * Map overlay with balloon support that draws one marker per Place and, when clickable, opens the
 * place's info screen on tap. Markers are built in the constructor in list order, so an item index
 * is also an index into the services list in onItemTap. A non-clickable overlay swallows every
 * tap. setSelected supplies the address passed along with the place, and it must be given a
 * non-null address before taps open anything.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.balloon.overlay.BalloonOverlay;
import com.privatix.socialcard.R;
import com.privatix.socialcard.activity.ServiceInfoActivity;
import com.privatix.socialcard.widget.MapItem;
import com.privatix.socialcard.model.Place;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ServiceOverlay extends BalloonOverlay {

    private ArrayList items = new ArrayList();
    private Context context;
    private SavedAddress selected;
    
    private final List services;
    private final boolean clickable;
    
    public ServiceOverlay(Context context, MapView mapView, Drawable drawable, boolean clickable, List services) {
        super(boundCenterBottom(drawable), mapView);
        
        this.clickable = clickable;
        this.context = context;
        this.services = services;
        for (Place item : (List<Place>)services) {
        	// Favorite places get a different balloon background selector.
        	int bgResId = item.isFavorite() ? R.drawable.balloon_extra_overlay_bg_selector : R.drawable.balloon_overlay_bg_selector; 
        	MapItem mapItem = new MapItem(item.getLocation().toGeoPoint(), item.getCategory().getName(), item.getName(), bgResId);
        	// A pin of -1 keeps the default marker. Any other value is used as a drawable
        	// resource id.
        	if(item.getPinResId() != -1) {
        		mapItem.setMarker(boundCenterBottom(context.getResources().getDrawable(item.getPinResId())));
        	}
            items.add(mapItem);
        }
        // populate runs only after every item is added, because it reads size() and createItem.
        populate();
    }
    
    public ServiceOverlay(Context context, MapView mapView, Drawable drawable, Place... place) {
    	// Places passed this way form a non-clickable overlay.
    	this(context, mapView, drawable, false, Arrays.asList(place));
    }
    
    public final void setSelected(SavedAddress address) {
    	selected = address;
    }

	@Override
	protected final boolean onItemTap(final int index) {
		final Place place = (Place) services.get(index);
		// With no selected address, the tap opens nothing but is still consumed.
		if(place != null && selected != null) {
			Intent serviceInfo = new Intent(context, ServiceInfoActivity.class);
			serviceInfo.putExtra("sc-service", place);
			serviceInfo.putExtra("current_address", selected);
			context.startActivity(serviceInfo);
		}
		return true;
	}

	@Override
	protected final OverlayItem createItem(int index) {
		return (MapItem) items.get(index);
	}  

    @Override
    public final int size() {
        return items.size();
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Shadow is forced to false, so no marker shadows are drawn.
        super.draw(canvas, mapView, false);
    }
    
    @Override
    public final boolean onTap(GeoPoint p, MapView mapView) {
    	// Returning true without calling super keeps a non-clickable overlay from showing balloons
    	// or reaching onItemTap.
    	if(clickable) {
    		return super.onTap(p, mapView);
    	} else {
    		return true;
    	}
    }
    
}

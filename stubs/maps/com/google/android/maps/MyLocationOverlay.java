/* Stand-in for the Google Maps add-on: the device's own position, from the platform LocationManager. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final MapView mapView;
    private GeoPoint myLocation;
    private Runnable firstFix;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapView = mapView;
    }

    /**
     * Always true here; the add-on returns false when no provider could be enabled.
     */
    public boolean enableMyLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, this);
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    public boolean runOnFirstFix(Runnable runnable) {
        if (myLocation != null) {
            runnable.run();
            return true;
        }
        firstFix = runnable;
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        mapView.invalidate();
        if (firstFix != null) {
            Runnable runnable = firstFix;
            firstFix = null;
            runnable.run();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (myLocation != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(30, 136, 229));
            canvas.drawCircle(mapView.toX(myLocation), mapView.toY(myLocation), 10, paint);
        }
    }
}

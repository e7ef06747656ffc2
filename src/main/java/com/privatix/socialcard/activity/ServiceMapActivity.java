/*
 * Shows one service on a map next to the user, and frames both in view. The user appears either at
 * an address entered by hand or at the device's detected location. onCreate reads the service and
 * current address from the intent and adds one user overlay followed by the service pin overlay.
 * For a manual address it centres the map at once; otherwise it waits for the first location fix.
 * centerOnUser reads the user's position from the first overlay, then animates the map to the
 * midpoint and zooms to cover both points. onPause and onResume switch location tracking off and
 * on.
 */
package com.privatix.socialcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.SocialCardApp;
import com.privatix.socialcard.address.AddressOverlay;
import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.ServiceOverlay;
import com.privatix.socialcard.model.Place;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

public class ServiceMapActivity extends MapActivity {
	private Place service;

	private MapView mapView;
	/**
	 * Holds the map's overlay list as returned by getOverlays; onCreate adds to it and
	 * centerOnUser reads its first element.
	 */
	private List overlays;
	private MapController mapController;

	private ServiceOverlay serviceOverlay;
	/** Overlay отображающий местоположение пользователя */
	private MyLocationOverlay myLocationOverlay;
	/** Overlay с адресом, указанным пользователем вручную */
	private AddressOverlay addressOverlay;

	/** Колонка, содержащая имя */
	private TextView nameView;
	/** Колонка, содержащая информацию о текущем адресе */
	private TextView currentAddressView;

	private SavedAddress currentAddress;	

	/** Устанавливает zoom и перемещает map view так, чтобы видны были маркеры
	 * пользователя и сервиса
	 */
	final void centerOnUser() {
		int serviceLat = service.getLocation().toGeoPoint().getLatitudeE6();
		int serviceLng = service.getLocation().toGeoPoint().getLongitudeE6();

		//определим координаты пользователя
		final GeoPoint userPos;
		// Index 0 holds the user overlay because onCreate adds it before the service pin. A
		// MyLocationOverlay there means detected location; anything else means the manual address.
		Overlay currentOverlay = (Overlay) overlays.get(0);		
		if (currentOverlay instanceof MyLocationOverlay) {
			userPos = myLocationOverlay.getMyLocation();
		} else {
			userPos = addressOverlay.getPoint();
		}

		//установим zoom по двум точкам
		if (userPos != null) {
			final int userLat = userPos.getLatitudeE6();
			final int userLng = userPos.getLongitudeE6();
			// Coordinates are in microdegrees. For a user at latitude 55750000 and a service at
			// 55760000, the centre is 55755000 and the zoom span is 10000, which covers both
			// points.
			final int centerLat = (userLat + serviceLat) / 2;
			final int centerLng = (userLng + serviceLng) / 2;
			final GeoPoint mapPos = new GeoPoint(centerLat, centerLng);
			mapController.animateTo(mapPos);
			mapController.zoomToSpan(Math.abs(serviceLat - userLat), Math.abs(serviceLng - userLng));
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires an answer about whether route information is displayed, and this
		// screen declares that it is.
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_map);

		service = (Place) getIntent().getSerializableExtra("sc-service");
		currentAddress = (SavedAddress) getIntent().getSerializableExtra("current_address");
		if (service == null || currentAddress == null) {
			throw new IllegalStateException("No service in intent's extras");
		}
		
		TextView appNameText = (TextView) findViewById(R.id.app_name_label);
		appNameText.setTypeface(SocialCardApp.getTypeface());

		mapView = (MapView) findViewById(R.id.mapview);
		nameView = (TextView) findViewById(R.id.name);	
		nameView.setText(service.getName());
		currentAddressView = (TextView) findViewById(R.id.current_address);
		
		currentAddressView.setText(currentAddress.toString());
		if (SavedAddress.isManual(this)) {
			currentAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon_placed, 0, 0, 0);
		} else {
			currentAddressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon, 0, 0, 0);
		}

		mapController = mapView.getController();
		overlays = mapView.getOverlays();

		mapView.setBuiltInZoomControls(true);

		//инициализация overlay отвечающего за отображение местоположения пользователя
		myLocationOverlay = new MyLocationOverlay(this, mapView);

		//если указали свой адрес в ручную, то установим этот адрес
		//в противном случае включим определение местоположения пользователя
		if (SavedAddress.isManual(this)) {
			// Loads the location that GeocodeTask saved with the same flag when the address was
			// entered by hand.
			StoredLocation savedLocation = StoredLocation.load(this, true);
			addressOverlay = new AddressOverlay(this, savedLocation);
			overlays.add(addressOverlay);
		} else {
			overlays.add(myLocationOverlay);
			//регистрация события на первое определение координат пользователя
			myLocationOverlay.runOnFirstFix(new ServiceCenterRunnable(this));
		}

		// mark service location
		service.setPinResId(-1);
		serviceOverlay = new ServiceOverlay(this, mapView,
				getResources().getDrawable(R.drawable.map_pin), service);
		overlays.add(serviceOverlay);

		//если адрес пользователя уставили в ручную, то переместим его
		//в "центр" маршрута
		if (SavedAddress.isManual(this)) {
			// A manual address already has a known point, so the map is framed now. Detected
			// location waits for runOnFirstFix instead.
			centerOnUser();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}	
	
	public void onShowRouteClick(View v) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_findme:
			// покажем пользователя и сервис на карте
			centerOnUser();
			return true;			

		case R.id.menu_feedback:
			final Intent intent = new Intent(this, FeedbackActivity.class);
			intent.putExtra("current_address", currentAddress);
			intent.putExtra("sc-service", service);
			startActivity(intent);
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while the screen is hidden and restart in onResume. This runs even
		// when the overlay is not on the map because a manual address is in use.
		myLocationOverlay.disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}
}

/*
 * Main screen showing services near the user's address as a sectioned list and as map pins. The
 * sections are CardGroups holding Cards, which hold Places. They come from the InitTask this
 * activity starts. The section radio switch picks a group by index, and its cards are turned into
 * header views plus ServiceAdapters in one MergeAdapter. LocationProvider callbacks
 * (onLocationFound, onNoLocation) drive the address state. The provider runs between onResume and
 * onPause. In manual-address mode location updates are ignored. One error container takes the
 * place of the list for the locating spinner, no-data, region and server states. A sliding panel
 * lets the user type an address, which is geocoded by GeocodeTask.
 */
package com.privatix.socialcard.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privatix.socialcard.R;
import com.privatix.socialcard.SocialCardApp;
import com.privatix.socialcard.activity.adapter.ServiceAdapter;
import com.privatix.socialcard.activity.adapter.ServiceViewHolder;
import com.privatix.socialcard.address.AddressChangeListener;
import com.privatix.socialcard.address.AddressOverlay;
import com.privatix.socialcard.address.LocationProvider;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.address.ServiceOverlay;
import com.privatix.socialcard.net.CallLogger;
import com.privatix.socialcard.net.CallTag;
import com.privatix.socialcard.net.ServiceClickListener;
import com.privatix.socialcard.widget.MapItem;
import com.privatix.socialcard.widget.ServiceItem;
import com.privatix.socialcard.model.Card;
import com.privatix.socialcard.model.CardGroup;
import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;
import com.privatix.socialcard.network.PhoneCallTask;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import com.commonsware.cwac.merge.MergeAdapter;

import de.viktorreiser.toolbox.widget.SwipeableListView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends MapActivity implements AddressChangeListener, RadioGroup.OnCheckedChangeListener, ServiceClickListener {

    /**
     * Last InitTask started. It is cancelled before a new one replaces it whenever it has not
     * finished.
     */
    private InitTask locationTask;
    RadioGroup sectionSwitch;
    ViewGroup sectionSwitchIcons;
    private TextView addressLabel;
    private LinearLayout errorContainer;
    private ImageView errorIcon;
    private TextView errorText;
    private SwipeableListView serviceList;
    private View portraitLayout;
    private View landscapeLayout;
    MapView mapView;
    MyLocationOverlay myLocationOverlay;
    AddressOverlay addressOverlay;
    /**
     * Live overlay list of mapView. Index 0 is kept for the own-position overlay, which
     * menu_locateme reads.
     */
    List overlays;
    ServiceOverlay serviceOverlay;
    private MapController mapController;
    private LocationProvider locationProvider;
    private View editAddressLayout;
    private EditText addressField;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Only set, through markMapFitted, in the code shown here.
     */
    boolean mapFitted = false;

    SavedAddress currentAddress;
    /**
     * Starts empty, so section switches before data arrives cannot index into null. Radio button
     * ids are used as indexes into this list.
     */
    List sections = Collections.emptyList();

    // Marks the services of a card and assigns the pin drawable matching the favorite state
    static List markServices(boolean favorite, Card model) {
        // The card's own list is changed in place and returned, not a copy.
        List services = model.getServices();

        for (Place service : (List<Place>) services) {
            service.setFavorite(favorite);
            if (favorite) {
                // Pins are chosen by card id, with a selected variant for favorites.
                service.setPinResId(Card.getPinSelectedResId(model.getId()));
            } else {
                service.setPinResId(Card.getPinResId(model.getId()));
            }
        }

        return services;
    }

    private void updateAddressLabel() {
        if (currentAddress != null) {
            addressLabel.setText(currentAddress.toString());
        }
    }

    private void showErrorState(int message) {
        // Stops the rotating locating animation that onCreate may have started on the same icon.
        errorIcon.clearAnimation();
        errorIcon.setImageResource(R.drawable.server_error);
        ViewGroup.LayoutParams lp = errorIcon.getLayoutParams();
        // Fill width plus FIT_XY stretches the server-error picture across the container. The
        // other error states use wrap_content instead.
        lp.width = LinearLayout.LayoutParams.FILL_PARENT;
        errorIcon.setLayoutParams(lp);
        errorIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        errorText.setText(message);
        errorContainer.setGravity(Gravity.CENTER);
        showErrorView();
    }

    private void showErrorView() {
        serviceList.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    // Sets the flag and returns its new value
    static boolean markMapFitted(MainActivity activity) {
        activity.mapFitted = true;
        return true;
    }

    void showListView() {
        errorContainer.setVisibility(View.GONE);
        serviceList.setVisibility(View.VISIBLE);
    }

    final void zoomToServices() {
        // The bounds start at opposite extremes, so the first item sets both the min and the max.
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE;

        for (int i = 0; i < serviceOverlay.size(); i++) {
            MapItem item = (MapItem) serviceOverlay.getItem(i);
            GeoPoint point = item.getPoint();

            int lat = point.getLatitudeE6();
            int lon = point.getLongitudeE6();

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
        }

        // The zoom span comes from the overlay's own span. The loop above only supplies the
        // centre.
        mapController.zoomToSpan(serviceOverlay.getLatSpanE6(), serviceOverlay.getLonSpanE6());
        // Centre of the bounding box in microdegrees. Example: latitudes 55000000 and 56000000
        // give 55500000.
        mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
    }

    // Rebuilds the map overlays: the own position first, then the services of all sections
    static void showServicesOnMap(MainActivity activity) {
        activity.overlays.clear();
        StoredLocation savedLocation = StoredLocation.load(activity, true);
        // A manual address with a stored manual location shows a fixed AddressOverlay. Otherwise
        // the live MyLocationOverlay is used.
        if (SavedAddress.isManual(activity) && savedLocation != null) {
            activity.addressOverlay = new AddressOverlay(activity, savedLocation);
            activity.overlays.add(activity.addressOverlay);
        } else {
            activity.overlays.add(activity.myLocationOverlay);
        }

        List services = new LinkedList<>();
        for (CardGroup group : (List<CardGroup>) activity.sections) {
            for (Card card : (List<Card>) group.getCards()) {
                // Cards in the group with id 1 are marked as favorites and get the selected pin.
                services.addAll(markServices(group.getId() == 1L, card));
            }
        }

        activity.serviceOverlay = new ServiceOverlay(activity, activity.mapView,
                activity.getResources().getDrawable(R.drawable.map_pin), true, services);
        // Highlights the service tied to the current address, if ServiceOverlay finds one.
        activity.serviceOverlay.setSelected(activity.currentAddress);
        activity.overlays.add(activity.serviceOverlay);
        activity.mapView.invalidate();
        activity.zoomToServices();
    }

    @Override
    public final void onNoLocation() {
        showErrorState(R.string.locating_address_error);
    }

    public final void showError(int errorCode) {
        // Codes outside those listed are ignored, and the current view stays as it is.
        switch (errorCode) {
            case 10:
                showErrorState(R.string.no_internet_error_text);
                break;

            case 404:
                errorIcon.clearAnimation();
                errorIcon.setImageResource(R.drawable.nodata_error);
                ViewGroup.LayoutParams lp = errorIcon.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                errorIcon.setLayoutParams(lp);
                errorIcon.setScaleType(ImageView.ScaleType.CENTER);
                errorText.setText(R.string.nodata_error);
                // The no-data state centres its icon horizontally at the top, not in the middle.
                errorContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                showErrorView();
                break;

            case 100002:
                errorIcon.clearAnimation();
                errorIcon.setImageResource(R.drawable.region);
                lp = errorIcon.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                errorIcon.setLayoutParams(lp);
                // Shown when onLocationFound sees an address for which isMoscow is false.
                errorText.setText(R.string.not_moscow_error);
                errorContainer.setGravity(Gravity.CENTER);
                showErrorView();
                break;

            case 11:
            case 500:
                showErrorState(R.string.server_error);
                break;
        }
    }

    @Override
    public final void onCallEnded(long callDuration, Place service, ContactRecord record) {
        // Reports the finished call's duration with the service id and the dialed number.
        new PhoneCallTask(MainActivity.this, service.getId(), record.getPhone(), callDuration).execute();
    }

    @Override
    public final void onLocationFound(SavedAddress newAddress) {
        // In manual mode the user's typed address wins, so location fixes are ignored.
        if (!SavedAddress.isManual(MainActivity.this)) {
            // Acts only on a first address or on a change. A repeated equal address does nothing.
            if ((currentAddress != null && !currentAddress.equals(newAddress)) || currentAddress == null) {
                StoredLocation currentLocation = StoredLocation.load(this.getApplicationContext(), false);
                // First fix with a stored automatic location: check the region and load data. In
                // every other case the user is only told that the address changed.
                if (currentLocation != null && currentAddress == null) {
                    if (!newAddress.isMoscow()) {
                        showError(100002);
                    } else {
                        showListView();

                        // Cancels a load that is still running, so results for the old address
                        // cannot arrive after the new one.
                        if (locationTask != null && locationTask.getStatus() != AsyncTask.Status.FINISHED) {
                            locationTask.cancel(true);
                        }

                        locationTask = new InitTask(this, currentLocation, newAddress);
                        locationTask.execute();
                    }
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.address_changed, null);

                    TextView messageText = (TextView) layout.findViewById(R.id.toast_message);
                    messageText.setText(R.string.address_changed_text);

                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }

                // Set after the branch, so the toast path also takes on the new address.
                currentAddress = newAddress;
                updateAddressLabel();
            }
        }
    }

    /**
     * Required by MapActivity. No route is drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    public void onCallButtonClick(View target) {
        CallTag tag = (CallTag) target.getTag();
        if (tag != null) {
            // Logs the call through CallLogger before dialing, so a later onCallEnded can report
            // it.
            CallLogger logger = new CallLogger(MainActivity.this, MainActivity.this, tag.service, tag.record);
            logger.log();

            // ACTION_CALL dials at once instead of opening the dialer.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tag.record.getPhone()));
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 arrives when the check is cleared, and it is skipped.
        if (checkedId >= 0) {
            CardGroup model = (CardGroup) sections.get(checkedId);

            List cards = model.getCards();
            if (cards != null && cards.size() > 0) {
                LayoutInflater inflater = getLayoutInflater();
                MergeAdapter builder = new MergeAdapter();


                for (Card card : (List<Card>) cards) {
                    // Cards with no services get neither a header nor an adapter, so empty cards
                    // are not shown.
                    if (card.getServices() != null && card.getServices().size() > 0) {
                        View headerView = inflater.inflate(R.layout.card_header, null);
                        headerView.setBackgroundResource(Card.getHeaderResId(model.getId()));
                        TextView title = (TextView) headerView.findViewById(R.id.name);
                        title.setText(card.getName().toUpperCase());
                        builder.addView(headerView);
                        builder.addAdapter(new ServiceAdapter(MainActivity.this, card.getServices()));
                    }
                }

                // If every card was empty the merged adapter has no rows, and the no-data state is
                // shown instead.
                if (builder.getCount() > 0) {
                    serviceList.setAdapter(builder);
                    showListView();
                } else {
                    showError(404);
                }
            } else {
                showError(404);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switches between the two layouts. onCreate locks the screen to portrait, though.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeLayout.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.VISIBLE);
        } else {
            portraitLayout.setVisibility(View.GONE);
            landscapeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.main);

        serviceList = (SwipeableListView) findViewById(android.R.id.list);
        addressLabel = (TextView) findViewById(R.id.current_address);
        sectionSwitch = (RadioGroup) findViewById(R.id.section_switch);
        sectionSwitch.setOnCheckedChangeListener(MainActivity.this);

        sectionSwitchIcons = (ViewGroup) findViewById(R.id.section_switch_icons);

        portraitLayout = findViewById(R.id.portrait_layout);
        landscapeLayout = findViewById(R.id.landscape_layout);

        editAddressLayout = findViewById(R.id.edit_address_layout);
        addressField = (EditText) findViewById(R.id.address_field);

        errorContainer = (LinearLayout) findViewById(R.id.error_container);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorText = (TextView) findViewById(R.id.error_text);

        mapView = (MapView) findViewById(R.id.mapview);
        mapController = mapView.getController();
        overlays = mapView.getOverlays();

        mapView.setBuiltInZoomControls(true);
        myLocationOverlay = new MyLocationOverlay(this, mapView);

        // Uses the application context, so the provider does not hold this activity through a
        // context.
        locationProvider = new LocationProvider(MainActivity.this.getApplicationContext(), MainActivity.this);

        ((TextView) findViewById(R.id.app_name_label)).setTypeface(SocialCardApp.getTypeface());

        // Address and location are loaded for the same mode. Both must exist for the saved data to
        // be used.
        SavedAddress savedAddress = SavedAddress.load(getApplicationContext(), SavedAddress.isManual(this));
        StoredLocation savedLocation = StoredLocation.load(getApplicationContext(), SavedAddress.isManual(this));

        if (savedAddress == null || savedLocation == null) {
            // Missing saved data forces automatic mode, and a spinning search icon is shown until
            // a location callback arrives.
            SavedAddress.setManual(this, false);

            errorIcon.setImageResource(R.drawable.searchmap_icon);
            ViewGroup.LayoutParams lp = errorIcon.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            errorIcon.setLayoutParams(lp);
            errorIcon.setScaleType(ImageView.ScaleType.CENTER);
            errorText.setText(R.string.locating_message);
            errorContainer.setGravity(Gravity.CENTER);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
            errorIcon.startAnimation(anim);
            showErrorView();
        } else {
            currentAddress = savedAddress;
            updateAddressLabel();
            // Saved data is loaded at once, without waiting for a fresh location fix.
            locationTask = new InitTask(this, savedLocation, savedAddress);
            locationTask.execute();
        }

        // The icon beside the address tells manual mode from automatic mode.
        if (SavedAddress.isManual(this)) {
            addressLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon_placed, 0, 0, 0);
        } else {
            addressLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address_icon, 0, 0, 0);
        }

        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // Slides down from one own height above (-1) to its place in 150 ms. slideOutAnimation is
        // the reverse.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        slideInAnimation.setDuration(150);
        slideInAnimation.setInterpolator(interpolator);
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        slideOutAnimation.setDuration(150);
        slideOutAnimation.setInterpolator(interpolator);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in onPrepareOptionsMenu on every opening, not here.
        return true;
    }

    public void onInfoButtonClick(View target) {
        Place service = (Place) target.getTag();
        if (service != null) {
            Intent intent = new Intent(this, ServiceInfoActivity.class);
            intent.putExtra("sc-service", service);
            // ServiceInfoActivity gets both the place and the current address as extras.
            intent.putExtra("current_address", currentAddress);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back closes an open address panel and restores the header instead of leaving the
            // screen.
            if (editAddressLayout.getVisibility() == View.VISIBLE) {
                addressLabel.setVisibility(View.VISIBLE);
                sectionSwitch.setVisibility(View.VISIBLE);
                sectionSwitchIcons.setVisibility(View.VISIBLE);
                editAddressLayout.clearAnimation();
                editAddressLayout.setVisibility(View.GONE);
                // The view is set GONE before the animation starts. The animation still plays
                // because it is attached to the view.
                editAddressLayout.startAnimation(slideOutAnimation);
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (currentAddress != null) {
                    // Refresh reloads only when a location is stored for the current mode.
                    // Otherwise nothing happens.
                    StoredLocation currentLocation = StoredLocation.load(getApplicationContext(), SavedAddress.isManual(this));

                    if (currentLocation != null && currentAddress != null) {
                        if (locationTask != null && locationTask.getStatus() != AsyncTask.Status.FINISHED) {
                            locationTask.cancel(true);
                        }

                        locationTask = new InitTask(this, currentLocation, currentAddress);
                        locationTask.execute();
                    }
                }
                result = true;
                break;

            case R.id.menu_set_address:
                // Opens the panel only when it is hidden, pre-filled with the current address
                // line.
                if (editAddressLayout.getVisibility() == View.GONE) {
                    if (currentAddress != null) {
                        addressField.setText(currentAddress.getAddressLine());
                    }

                    addressLabel.setVisibility(View.GONE);
                    sectionSwitch.setVisibility(View.GONE);
                    sectionSwitchIcons.setVisibility(View.GONE);
                    editAddressLayout.clearAnimation();
                    editAddressLayout.setVisibility(View.VISIBLE);
                    addressField.requestFocus();
                    editAddressLayout.startAnimation(slideInAnimation);
                }
                result = true;
                break;

            case R.id.menu_auto_address:
                // Clears manual mode and restarts the activity, so onCreate reloads saved data in
                // automatic mode.
                SavedAddress.setManual(this, false);
                finish();
                startActivity(new Intent(this, MainActivity.class));
                result = true;
                break;

            case R.id.menu_locateme:
                GeoPoint location;
                // Relies on index 0 being the own-position overlay, set up by showServicesOnMap.
                // An empty overlay list would make get(0) throw.
                if (overlays.get(0) instanceof MyLocationOverlay) {
                    location = myLocationOverlay.getMyLocation();
                } else {
                    location = ((AddressOverlay) overlays.get(0)).getPoint();
                }

                if (location != null) {
                    int newLat = location.getLatitudeE6();
                    int newLon = location.getLongitudeE6();
                    GeoPoint currentPoint = new GeoPoint(newLat, newLon);
                    mapController.animateTo(currentPoint);
                    // 5000 microdegrees is a span of 0.005 degrees in each direction.
                    mapController.zoomToSpan(5000, 5000);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationProvider.stop();
        myLocationOverlay.disableMyLocation();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears items left from the previous opening, so the menu does not pile up.
        menu.removeGroup(0);

        int resId;
        // Landscape always gets the map menu. Portrait picks by address mode.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (SavedAddress.isManual(this)) {
                resId = R.menu.main_menu_manual_address;
            } else {
                resId = R.menu.main_menu_auto_address;
            }
        } else {
            resId = R.menu.main_menu_map;
        }

        getMenuInflater().inflate(resId, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so location updates only arrive while the screen is
        // visible.
        locationProvider.start();
        myLocationOverlay.enableMyLocation();
    }

    public void onSetManualAddress(View target) {
        String address = addressField.getText().toString().trim();

        // Trimmed input, so spaces alone count as empty.
        if (address.equals("")) {
            Toast.makeText(MainActivity.this, R.string.edit_address_empty_error, Toast.LENGTH_LONG).show();
        } else {
            new GeocodeTask(this, address).execute();
        }
    }

    public void onShowHiddenClick(View showButton) {
        // The button's parent must carry a ServiceViewHolder tag. Its hidden item holds the swipe
        // view and the listener.
        ServiceViewHolder tag = (ServiceViewHolder) ((View) showButton.getParent()).getTag();
        int pos = serviceList.getPositionForView(showButton);
        ServiceItem tagItem = tag.hiddenView;

        if (tagItem.getSwipeListener() != null) {
            // Sends the same CLICK event a swipe would send, with the row position from the list.
            tagItem.getSwipeListener().a(tagItem.getSwipeView(), de.viktorreiser.toolbox.widget.d.CLICK, 0, pos);
        }
    }
}

package com.privatix.socialcard.activity;

import static com.privatix.socialcard.TestSupport.list;
import static com.privatix.socialcard.TestSupport.loaded;
import static com.privatix.socialcard.TestSupport.save;
import static com.privatix.socialcard.TestSupport.text;
import static com.privatix.socialcard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;
import com.privatix.socialcard.R;
import com.privatix.socialcard.TestSupport;
import com.privatix.socialcard.address.ServiceOverlay;
import com.privatix.socialcard.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startServer() throws Exception {
        TestSupport.server();
    }

    /**
     * Stored in the automatic slot, then waited for until the services or an error screen show.
     */
    private static MainActivity loadedAt(String line, String locality, double lat, double lon) throws Exception {
        return TestSupport.startedAt(false, line, locality, lat, lon).get();
    }

    @Test
    public void withNothingSavedShowsTheLocatingScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved address and no fix yet, the error area shows the locating message and the
        // list is hidden.
        assertEquals(activity.getString(R.string.locating_message), text(activity.getWindow().getDecorView(), R.id.error_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_container).getVisibility());
        assertEquals(View.GONE, list(activity.getWindow().getDecorView()).getVisibility());
    }

    @Test
    public void loadsTheServicesOfAStoredAddress() throws Exception {
        MainActivity activity = loadedAt("Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.section_switch);
        // Two sections give two buttons and two icons, and the first button starts checked.
        assertEquals(2, buttons.getChildCount());
        assertTrue(((RadioButton) buttons.getChildAt(0)).isChecked());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.section_switch_icons)).getChildCount());
        assertEquals("Москва, Тверская улица, 13", text(activity.getWindow().getDecorView(), R.id.current_address));

        ListAdapter rows = list(activity.getWindow().getDecorView()).getAdapter();
        // Row 0 is a section header, and row 1 is its first service.
        assertEquals("ЭКСТРЕННАЯ ПОМОЩЬ", text(rows.getView(0, null, null), R.id.name));
        View row = rows.getView(1, null, null);
        assertEquals("ПСИХОЛОГИЧЕСКАЯ ПОМОЩЬ", text(row, R.id.name));
        Spanned phone = (Spanned) ((android.widget.TextView) row.findViewById(R.id.main_phone)).getText();
        // The dial number 74951234503 shows as (495) 123-45-03: the leading 7 is dropped and the
        // code bracketed.
        assertEquals("(495) 123-45-03", phone.toString());
        ForegroundColorSpan prefix = phone.getSpans(0, phone.length(), ForegroundColorSpan.class)[0];
        // One colour span covers the first five characters, the bracketed code.
        assertEquals(5, phone.getSpanEnd(prefix));
        assertEquals(View.VISIBLE, row.findViewById(R.id.call_btn).getVisibility());
        // The first section's services carry the selected pins.
        assertEquals(R.drawable.pin_sos_02, ((Place) rows.getItem(1)).getPinResId());

        // Map: the own position first, then a pin for every service of both sections.
        assertTrue(activity.overlays.get(0) instanceof MyLocationOverlay);
        ServiceOverlay pins = (ServiceOverlay) activity.overlays.get(1);
        assertEquals(12, pins.size());
        // A latitude span above zero shows the map was zoomed to the pins.
        assertTrue(activity.mapView.getLatitudeSpan() > 0);
    }

    @Test
    public void switchingTheSectionListsItsCards() throws Exception {
        MainActivity activity = loadedAt("Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        ((RadioButton) ((ViewGroup) activity.findViewById(R.id.section_switch)).getChildAt(1)).performClick();
        ListAdapter rows = list(activity.getWindow().getDecorView()).getAdapter();
        assertEquals("СОЦИАЛЬНАЯ ЗАЩИТА", text(rows.getView(0, null, null), R.id.name));
        // Four cards, each with a header, and eight services in all.
        assertEquals(12, rows.getCount());
        // In the second section the service rows carry the protect pin.
        assertEquals(R.drawable.pin_protect, ((Place) rows.getItem(1)).getPinResId());
    }

    @Test
    public void refreshLoadsAgainForTheStoredLocation() throws Exception {
        MainActivity activity = loadedAt("Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        // Stored far from every service: the refreshed answer is the no-data screen.
        save(false, "Москва, Тверская улица, 13", "Москва", 55.8063, 37.5144);
        // Refresh uses the stored location, not the address already on screen.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> activity.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.nodata_error), text(activity.getWindow().getDecorView(), R.id.error_text));
    }

    @Test
    public void landscapeShowsTheMapAndLocateMeCentresOnTheOwnPosition() throws Exception {
        MainActivity activity = TestSupport.landscapeAfterLoading();
        assertEquals(View.GONE, activity.findViewById(R.id.portrait_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.landscape_layout).getVisibility());
        // Landscape swaps the layouts but keeps all 12 pins.
        assertEquals(12, ((ServiceOverlay) activity.overlays.get(1)).size());

        TestSupport.fix(activity, 55.7500, 37.6000, System.currentTimeMillis());
        // Locate-me centres on the latest fix: 55.75, 37.60 become 55750000, 37600000 in
        // micro-degrees, at a span of 5000.
        shadowOf(activity).clickMenuItem(R.id.menu_locateme);
        GeoPoint centre = activity.mapView.getMapCenter();
        assertEquals(55750000, centre.getLatitudeE6());
        assertEquals(37600000, centre.getLongitudeE6());
        assertEquals(5000, activity.mapView.getLatitudeSpan());
        // The fix is geocoded in the background too: its answer lands here, not in the next test.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.current_address).contains("Арбат"));
    }

    @Test
    public void errorScreens() throws Exception {
        // In Moscow but far from every service, so the answer is no data.
        MainActivity activity = loadedAt("Ленинградский проспект, 80", "Москва", 55.8063, 37.5144);
        assertEquals(activity.getString(R.string.nodata_error), text(activity.getWindow().getDecorView(), R.id.error_text));

        // An address in Видное gives the not-Moscow screen.
        activity = loadedAt("Видное, Ленинский проспект, 30", "Видное", 55.5879, 37.7361);
        assertEquals(activity.getString(R.string.not_moscow_error), text(activity.getWindow().getDecorView(), R.id.error_text));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from here on, for the third activity too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = loadedAt("Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        assertEquals(activity.getString(R.string.no_internet_error_text), text(activity.getWindow().getDecorView(), R.id.error_text));

        // showError(11) gives the server-error text and hides the list.
        activity.showError(11);
        assertEquals(activity.getString(R.string.server_error), text(activity.getWindow().getDecorView(), R.id.error_text));
        assertFalse(list(activity.getWindow().getDecorView()).isShown());
    }
}

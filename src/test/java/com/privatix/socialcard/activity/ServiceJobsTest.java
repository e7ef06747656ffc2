package com.privatix.socialcard.activity;

import static com.privatix.socialcard.TestSupport.list;
import static com.privatix.socialcard.TestSupport.loaded;
import static com.privatix.socialcard.TestSupport.text;
import static com.privatix.socialcard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.privatix.socialcard.R;
import com.privatix.socialcard.TestSupport;
import com.privatix.socialcard.address.AddressOverlay;
import com.privatix.socialcard.address.ServiceOverlay;
import com.privatix.socialcard.model.Place;

import apiserver.ApiServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Manual uses Petrovka 19 in the manual slot, otherwise Tverskaya 13 in the automatic one;
     * both must reach the loaded screen.
     */
    private static MainActivity mainAt(boolean manual) throws Exception {
        MainActivity activity = manual
                ? TestSupport.startedAt(true, "Москва, улица Петровка, 19", "Москва", 55.7659, 37.6158).get()
                : TestSupport.startedAt(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094).get();
        assertTrue(loaded(activity.getWindow().getDecorView()));
        return activity;
    }

    /** The list row at a position, laid out by the list. */
    private static ViewGroup row(MainActivity activity, int position) {
        // Index among the laid-out children, not the adapter; the two match only while the list is
        // scrolled to the top.
        return (ViewGroup) list(activity.getWindow().getDecorView()).getChildAt(position);
    }

    private static ViewGroup revealed(MainActivity activity, int position) {
        ViewGroup row = row(activity, position);
        // The row's last child is its more button, which toggles the hidden panel.
        row.getChildAt(row.getChildCount() - 1).performClick();
        return row;
    }

    private static ServiceInfoActivity infoOf(MainActivity activity, int position) {
        revealed(activity, position).findViewById(R.id.info_btn).performClick();
        // Robolectric records started activities instead of launching them, so the info screen is
        // built from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ServiceInfoActivity.class, intent).setup().get();
    }

    private void hangUp(Context context, int calls) throws Exception {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook and then idle make one full call, after which the app sends its call report.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // calls holds the total so far, not the new ones: pass 1, 2, 3 for successive calls.
        waitFor(() -> server.calls.size() == calls);
    }

    @Test
    public void revealsARowsHiddenPanel() throws Exception {
        MainActivity activity = mainAt(false);
        ViewGroup row = revealed(activity, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.info_btn).getVisibility());
        assertTrue(row.findViewById(R.id.address).isShown());
        assertEquals("Москва, ул. Никольская, 10", text(row, R.id.address));
        assertEquals("круглосуточно", text(row, R.id.work_time_text));
        Drawable day = ((ImageView) row.findViewById(R.id.work_time_img)).getDrawable();
        // Only checks that some resource image was set.
        assertTrue(shadowOf(day).getCreatedFromResId() != 0);
        // The info button lies clear of the row's "more" button, which stays on top.
        View more = row.getChildAt(row.getChildCount() - 1);
        // Idle so layout runs and getRight and getLeft hold real positions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.findViewById(R.id.info_btn).getRight() <= more.getLeft());

        // A second click hides the panel again.
        more.performClick();
        assertTrue(!row.findViewById(R.id.info_btn).isShown());
    }

    @Test
    public void callsAServiceAndReportsTheCall() throws Exception {
        MainActivity activity = mainAt(false);
        row(activity, 1).findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial string keeps the leading 7 that the row's text drops.
        assertEquals("tel:74951234503", call.getDataString());
        hangUp(activity, 1);
        Map<String, String> report = server.calls.get(0);
        assertEquals("s03", report.get("serviceId"));
        assertEquals("74951234503", report.get("phone"));
        assertTrue(Long.parseLong(report.get("duration")) >= 0);
        assertTrue(report.containsKey("deviceId"));
        // Each report gives its connection back to the shared client, so later calls are reported too.
        for (int n = 2; n <= 3; n++) {
            row(activity, 1).findViewById(R.id.call_btn).performClick();
            hangUp(activity, n);
        }
    }

    @Test
    public void callsFromTheInfoScreen() throws Exception {
        ServiceInfoActivity info = infoOf(mainAt(false), 1);
        ((ViewGroup) info.findViewById(R.id.records)).getChildAt(0).performClick();
        // The first record dials the same s03 number as the main list.
        assertEquals("tel:74951234503", shadowOf(info).getNextStartedActivity().getDataString());
        hangUp(info, 1);
        assertEquals("s03", server.calls.get(0).get("serviceId"));
    }

    @Test
    public void opensTheInfoScreen() throws Exception {
        MainActivity activity = mainAt(false);
        ((RadioButton) ((ViewGroup) activity.findViewById(R.id.section_switch)).getChildAt(1)).performClick();
        // Idle so the list lays out the second section's rows before row 1 is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ServiceInfoActivity info = infoOf(activity, 1);
        View root = info.getWindow().getDecorView();
        assertEquals("Управление соцзащиты района Тверской", text(root, R.id.name));
        assertEquals("Москва, Тверская ул., 18", text(root, R.id.address));
        assertEquals("Москва, Тверская улица, 13", text(root, R.id.current_address));
        // Mon-Thu, Fri and the weekend differ: three sections, in week order.
        ViewGroup week = (ViewGroup) info.findViewById(R.id.work_time);
        assertEquals(3, week.getChildCount());
        assertEquals("09:00–18:00", text(week.getChildAt(0), R.id.work_time_period));
        assertEquals("выходной", text(week.getChildAt(2), R.id.work_time_period));
        assertEquals(R.drawable.workday_light_04,
                shadowOf(((ImageView) week.getChildAt(2).findViewById(R.id.work_time_7)).getDrawable()).getCreatedFromResId());
        // Day 1 is not in the weekend section, so its slot has no image.
        assertEquals(null, ((ImageView) week.getChildAt(2).findViewById(R.id.work_time_1)).getDrawable());
        int highlighted = 0;
        for (int i = 0; i < week.getChildCount(); i++) {
            highlighted += week.getChildAt(i).getBackground() != null ? 1 : 0;
        }
        // Exactly one section has a background, whichever day today is.
        assertEquals(1, highlighted);
        ViewGroup records = (ViewGroup) info.findViewById(R.id.records);
        assertEquals(2, records.getChildCount());
        assertEquals("Отдел льгот", text(records.getChildAt(1), R.id.name));
    }

    @Test
    public void tappingAPinOfTheMainMapOpensItsInfoScreen() throws Exception {
        MainActivity activity = TestSupport.landscapeAfterLoading();
        ServiceOverlay pins = (ServiceOverlay) activity.overlays.get(1);
        // Tapping item 3 at its own point hits it; it belongs to service s02.
        assertTrue(pins.onTap(pins.getItem(3).getPoint(), activity.mapView));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s02", ((Place) intent.getSerializableExtra("sc-service")).getId());
    }

    @Test
    public void showsTheServiceOnTheMap() throws Exception {
        ServiceInfoActivity info = infoOf(mainAt(true), 1);
        info.onShowOnMapClick(null);
        Intent intent = shadowOf(info).getNextStartedActivity();
        ServiceMapActivity map = Robolectric.buildActivity(ServiceMapActivity.class, intent).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // With a manual address the address pin comes first, not the own position.
        assertTrue(mapView.getOverlays().get(0) instanceof AddressOverlay);
        GeoPoint service = ((ServiceOverlay) mapView.getOverlays().get(1)).getItem(0).getPoint();
        // Centre is the midpoint of address latitude 55765900 and the service's; the span is their
        // full difference.
        assertEquals((55765900 + service.getLatitudeE6()) / 2, mapView.getMapCenter().getLatitudeE6());
        assertEquals(Math.abs(55765900 - service.getLatitudeE6()), mapView.getLatitudeSpan());

        shadowOf(map).clickMenuItem(R.id.menu_feedback);
        Intent feedback = shadowOf(map).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback intent carries the same service, checked here by its latitude.
        assertEquals(service.getLatitudeE6(), ((Place) feedback.getSerializableExtra("sc-service")).getLocation().toGeoPoint().getLatitudeE6());
    }

    @Test
    public void centresTheServiceMapOnTheFirstFix() throws Exception {
        ServiceInfoActivity info = infoOf(mainAt(false), 1);
        info.onShowOnMapClick(null);
        ServiceMapActivity map = Robolectric.buildActivity(ServiceMapActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Automatic address: the own-position overlay comes first.
        assertTrue(mapView.getOverlays().get(0) instanceof MyLocationOverlay);
        TestSupport.fix(map, 55.7500, 37.6000, System.currentTimeMillis());
        // Service s03 stands at 55.7558, 37.6253.
        assertEquals((55750000 + 55755800) / 2, mapView.getMapCenter().getLatitudeE6());
        // Moves the map away first, so find-me has to centre it again.
        mapView.getController().animateTo(new GeoPoint(0, 0));
        shadowOf(map).clickMenuItem(R.id.menu_findme);
        // Longitudes: (37600000 + 37625300) / 2 = 37612650.
        assertEquals((37600000 + 37625300) / 2, mapView.getMapCenter().getLongitudeE6());
    }
}

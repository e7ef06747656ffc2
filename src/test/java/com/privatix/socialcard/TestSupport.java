package com.privatix.socialcard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privatix.socialcard.activity.MainActivity;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.StoredLocation;

import apiserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the API server stand-in, saved addresses, fixes and waiting. */
public final class TestSupport {

    /**
     * Starts the server on the host the app reads from its own string resource, so the app's
     * requests reach it.
     */
    public static ApiServer server() throws Exception {
        return ApiServer.start(RuntimeEnvironment.getApplication().getString(R.string.host));
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms each, about ten seconds, before the final check fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check, so a condition met during the last sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static Address address(String line, String locality, double lat, double lon) {
        Address address = new Address(new Locale("ru", "RU"));
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /** Saves an address and its location in the automatic or the manual slot. */
    public static SavedAddress save(boolean manual, String line, String locality, double lat, double lon) {
        Context context = RuntimeEnvironment.getApplication();
        SavedAddress saved = SavedAddress.fromAddresses(Collections.singletonList(address(line, locality, lat, lon)));
        saved.save(context, manual);
        StoredLocation location = new StoredLocation();
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.save(context, manual);
        // Marks which slot is current; the address and location in the other slot stay as they
        // were.
        SavedAddress.setManual(context, manual);
        return saved;
    }

    public static void fix(Context context, double lat, double lon, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(time);
        // Stamped with the current elapsed realtime; the wall-clock time comes from the caller, so
        // later fixes can carry later times.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idle so listeners on the main looper receive the fix before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean loaded(View root) {
        // Section buttons appear once services arrive, so any child here marks a loaded screen.
        return ((ViewGroup) root.findViewById(R.id.section_switch)).getChildCount() > 0;
    }

    /** MainActivity started on a stored address, once its services or an error screen show. */
    public static ActivityController<MainActivity> startedAt(boolean manual, String line, String locality, double lat, double lon)
            throws InterruptedException {
        save(manual, line, locality, lat, lon);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // Either outcome ends the wait; callers assert which one they expect.
        waitFor(() -> loaded(root) || root.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** MainActivity with its services loaded from a stored Tverskaya address, then turned to landscape. */
    public static MainActivity landscapeAfterLoading() throws InterruptedException {
        ActivityController<MainActivity> controller = startedAt(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        MainActivity activity = controller.get();
        assertTrue(loaded(activity.getWindow().getDecorView()));
        // Qualifiers change before the configuration change so that landscape resources are
        // picked.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static ListView list(View root) {
        return (ListView) root.findViewById(android.R.id.list);
    }
}

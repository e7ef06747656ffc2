package com.privatix.socialcard.activity;

import static com.privatix.socialcard.TestSupport.loaded;
import static com.privatix.socialcard.TestSupport.save;
import static com.privatix.socialcard.TestSupport.text;
import static com.privatix.socialcard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privatix.socialcard.R;
import com.privatix.socialcard.TestSupport;
import com.privatix.socialcard.address.AddressOverlay;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.StoredLocation;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    @Before
    public void startServer() throws Exception {
        // The returned server is not kept: this class checks only the screens, not what the server
        // received.
        TestSupport.server();
    }

    private static void typeAddress(MainActivity activity, String query) {
        shadowOf(activity).clickMenuItem(R.id.menu_set_address);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_address_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.address_field)).setText(query);
        // Called directly with no view, as a click on the submit button would call it.
        activity.onSetManualAddress(null);
    }

    @Test
    public void locatesTheAddressAutomatically() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = System.currentTimeMillis();
        // A fix near 55.7613, 37.6095 is expected to geocode to Tverskaya 13 and be saved in the
        // automatic slot.
        TestSupport.fix(activity, 55.7613, 37.6095, now);
        waitFor(() -> loaded(activity.getWindow().getDecorView()));
        assertEquals("Москва, Тверская улица, 13", text(activity.getWindow().getDecorView(), R.id.current_address));
        assertEquals("Москва, Тверская улица, 13", SavedAddress.load(activity, false).getAddressLine());

        // A later fix elsewhere, past the provider's minimum interval: a notice, and the label follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The fix time moves on by the same three minutes, 180000 ms, that the looper clock just
        // moved.
        TestSupport.fix(activity, 55.7493, 37.5906, now + 180000);
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.current_address).contains("Арбат"));
        // The notice uses a custom toast view, so its text is read from the toast_message field.
        TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals(activity.getString(R.string.address_changed_text), message.getText().toString());
    }

    @Test
    public void setsTheAddressByHand() throws Exception {
        MainActivity activity = TestSupport.startedAt(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094).get();
        assertTrue(loaded(activity.getWindow().getDecorView()));
        typeAddress(activity, "петровка 19");
        // Setting a manual address finishes this activity and starts it again.
        waitFor(activity::isFinishing);

        assertTrue(SavedAddress.isManual(activity));
        assertEquals("Москва, улица Петровка, 19", SavedAddress.load(activity, true).getAddressLine());
        assertEquals(55.7659, StoredLocation.load(activity, true).getLatitude(), 1e-9);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Built from the restart intent so the new activity reads the manual slot as a fresh
        // launch would.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor(() -> loaded(restarted.getWindow().getDecorView()));
        assertEquals("Москва, улица Петровка, 19", text(restarted.getWindow().getDecorView(), R.id.current_address));
        Drawable icon = ((TextView) restarted.findViewById(R.id.current_address)).getCompoundDrawables()[0];
        // A placed-address icon on the label marks a manual address.
        assertEquals(R.drawable.address_icon_placed, shadowOf(icon).getCreatedFromResId());
        // With a manual address the map starts with the address pin, not the own-position overlay.
        assertTrue(restarted.overlays.get(0) instanceof AddressOverlay);
    }

    @Test
    public void manualAddressErrorsAndBack() throws Exception {
        MainActivity activity = TestSupport.startedAt(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094).get();
        assertTrue(loaded(activity.getWindow().getDecorView()));

        typeAddress(activity, "   ");
        assertEquals(activity.getString(R.string.edit_address_empty_error), ShadowToast.getTextOfLatestToast());

        activity.onSetManualAddress(null);
        ((EditText) activity.findViewById(R.id.address_field)).setText("улица Несуществующая");
        activity.onSetManualAddress(null);
        // An unknown street gives the no-data screen.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.error_text).equals(activity.getString(R.string.nodata_error)));

        ((EditText) activity.findViewById(R.id.address_field)).setText("Невский проспект");
        activity.onSetManualAddress(null);
        // Found but outside Moscow: the not-Moscow screen, and the manual flag stays off.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.error_text).equals(activity.getString(R.string.not_moscow_error)));
        assertFalse(SavedAddress.isManual(activity));

        // Back closes the edit panel and brings the label back instead of leaving the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.edit_address_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_address).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goesBackToTheAutomaticAddress() throws Exception {
        save(false, "Москва, Тверская улица, 13", "Москва", 55.7612, 37.6094);
        // Both slots are filled, the manual one last, so it is current at start; switching back
        // must restore Tverskaya.
        save(true, "Москва, улица Петровка, 19", "Москва", 55.7659, 37.6158);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_auto_address);

        assertFalse(SavedAddress.isManual(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor(() -> loaded(restarted.getWindow().getDecorView()));
        assertEquals("Москва, Тверская улица, 13", text(restarted.getWindow().getDecorView(), R.id.current_address));
    }
}

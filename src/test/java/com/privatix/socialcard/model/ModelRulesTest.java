package com.privatix.socialcard.model;

import static com.privatix.socialcard.TestSupport.address;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.privatix.socialcard.R;
import com.privatix.socialcard.address.LocationComparator;
import com.privatix.socialcard.address.SavedAddress;
import com.privatix.socialcard.address.StoredLocation;
import com.privatix.socialcard.model.response.DataResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The rules the screens rest on: fixes, addresses, the week's hours, records and the model's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Only time, accuracy and provider are set, so the fix's latitude and longitude stay at 0.
     */
    private static StoredLocation fix(long time, float accuracy, String provider) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return StoredLocation.fromLocation(location);
    }

    /**
     * A WorkTime parsed from {"n": n, "t": period}; "n" is what getNumberOfDay gives back.
     */
    private static WorkTime day(int n, String period) throws JSONException {
        WorkTime workTime = new WorkTime();
        workTime.parseJson(new JSONObject().put("n", n).put("t", period));
        return workTime;
    }

    @Test
    public void aFixReplacesTheStoredOneOnlyWhenBetter() {
        // The stored fix is at 1,000,000 ms with accuracy 100 from gps; each line below varies one
        // of these.
        StoredLocation saved = fix(1_000_000, 100, "gps");
        // Any fix beats having none stored.
        assertTrue(LocationComparator.isBetterLocation(saved, null));
        // Being 121 s newer wins even from another provider at 900, so more than two minutes newer
        // outweighs accuracy.
        assertTrue(LocationComparator.isBetterLocation(fix(1_000_000 + 121_000, 900, "network"), saved));
        // Being 121 s older loses even at 10.
        assertFalse(LocationComparator.isBetterLocation(fix(1_000_000 - 121_000, 10, "gps"), saved));
        // Only 1 s older, but 50 is more accurate than 100, so it wins.
        assertTrue(LocationComparator.isBetterLocation(fix(1_000_000 - 1000, 50, "network"), saved));
        // 1 s newer and 150 less accurate still wins, but only from the same provider, as the next
        // line shows.
        assertTrue(LocationComparator.isBetterLocation(fix(1_000_000 + 1000, 250, "gps"), saved));
        assertFalse(LocationComparator.isBetterLocation(fix(1_000_000 + 1000, 250, "network"), saved));
        // 250 less accurate loses even from the same provider, so the limit lies between 150 and
        // 250.
        assertFalse(LocationComparator.isBetterLocation(fix(1_000_000 + 1000, 350, "gps"), saved));
        // An equal fix does not replace the stored one.
        assertFalse(LocationComparator.isBetterLocation(fix(1_000_000, 100, "gps"), saved));
    }

    @Test
    public void addressesMergeFieldByFieldAndMoscowIsTold() {
        // The merged address keeps the first address's line, and isMoscow still holds after
        // merging with the second.
        Address first = address("Москва, Тверская улица, 13", null, 0, 0);
        Address second = address("другая строка", "Москва", 0, 0);
        second.setThoroughfare("");
        SavedAddress merged = SavedAddress.fromAddresses(Arrays.asList(first, second));
        assertEquals("Москва, Тверская улица, 13", merged.getAddressLine());
        assertTrue(merged.isMoscow());

        // The admin area decides: "Московская область" is not Moscow, "Москва" is.
        Address region = address("Видное", "Видное", 0, 0);
        region.setAdminArea("Московская область");
        assertFalse(SavedAddress.fromAddresses(Collections.singletonList(region)).isMoscow());
        region.setAdminArea("Москва");
        assertTrue(SavedAddress.fromAddresses(Collections.singletonList(region)).isMoscow());
        // An empty list still gives an address, which prints as "---".
        assertEquals("---", SavedAddress.fromAddresses(new ArrayList<Address>()).toString());
    }

    @Test
    public void addressesAndFixesSurviveTheirSlots() {
        Context context = RuntimeEnvironment.getApplication();
        // The boolean picks one of two separate slots; saving into one leaves the other null.
        assertNull(SavedAddress.load(context, true));
        SavedAddress address = SavedAddress.fromAddresses(Collections.singletonList(address("Москва, Арбат, 30", "Москва", 0, 0)));
        address.save(context, true);
        assertEquals(address, SavedAddress.load(context, true));
        assertNull(SavedAddress.load(context, false));

        StoredLocation location = fix(42, 12.5f, "gps");
        location.setLatitude(55.75);
        location.save(context, false);
        StoredLocation loaded = StoredLocation.load(context, false);
        // The latitude comes back exactly, so the delta is 0.
        assertEquals(55.75, loaded.getLatitude(), 0);
        assertEquals(42, loaded.getTime());
        assertEquals("gps", loaded.getProvider());
        assertNull(StoredLocation.load(context, true));
    }

    @Test
    public void theWeekIsFilledFromTheDaysGiven() throws JSONException {
        List<String> periods = new ArrayList<String>();
        int n = 0;
        // Days 4 and 1 come out of order; the week still yields days 0..6, each given day holds
        // until the next one, and day 0, which is before any given day, gets "--".
        for (Object workTime : new WeekSchedule(Arrays.asList(day(4, "B"), day(1, "A")))) {
            assertEquals(n++, ((WorkTime) workTime).getNumberOfDay());
            periods.add(((WorkTime) workTime).getPeriod());
        }
        assertEquals(Arrays.asList("--", "A", "A", "A", "B", "B", "B"), periods);
    }

    @Test
    public void todaysHoursFallBackToTheLastEntry() throws JSONException {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so +5 mod 7 gives Monday=0 … Sunday=6, the
        // numbering WorkTime uses.
        int today = (Calendar.getInstance(Locale.ENGLISH).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        WorkTime exact = day(today, "exact");
        assertEquals("exact", WorkTime.findForToday(Arrays.asList(day((today + 1) % 7, "x"), exact)).getPeriod());
        // With no entry for today, the last entry's period is used under today's number.
        WorkTime fallback = WorkTime.findForToday(Arrays.asList(day((today + 1) % 7, "x"), day((today + 2) % 7, "last")));
        assertEquals("last", fallback.getPeriod());
        assertEquals(today, fallback.getNumberOfDay());
        // Day numbers start at 0, while these resources are numbered from 1.
        assertEquals(R.drawable.workday_01, WorkTime.getIconResId(day(0, "")));
        assertEquals(R.id.work_time_7, WorkTime.getTextResId(day(6, "")));
    }

    @Test
    public void theAnswerParsesIntoSectionsCardsAndPlaces() throws JSONException {
        // For s7, the type 1 record ("2") is primary over type 2; s8 has only type 2 ("3"); s9 has
        // no records.
        String json = "{\"response\":{\"status\":200},\"data\":{\"sections\":[{\"id\":2,\"cards\":[{\"id\":3,\"name\":\"Жильё\","
                + "\"services\":[{\"id\":\"s7\",\"loc\":{\"lat\":55.5,\"lon\":37.25},\"records\":["
                + "{\"phone\":\"1\",\"type\":2},{\"phone\":\"2\",\"type\":1}]},{\"id\":\"s8\",\"records\":[{\"phone\":\"3\",\"type\":2}]},"
                + "{\"id\":\"s9\"}]}]}]}}";
        DataResponse response = new DataResponse();
        response.readJson(new JSONObject(json));
        assertEquals(200, response.getStatus().getCode());
        CardGroup group = (CardGroup) response.getData().getSections().get(0);
        Card card = (Card) group.getCards().get(0);
        List<?> places = card.getServices();
        assertEquals("2", ((Place) places.get(0)).getPrimaryRecord().getPhone());
        assertEquals("3", ((Place) places.get(1)).getPrimaryRecord().getPhone());
        assertNull(((Place) places.get(2)).getPrimaryRecord());
        // 55.5 degrees is 55,500,000 in microdegrees.
        assertEquals(55500000, ((Place) places.get(0)).getLocation().toGeoPoint().getLatitudeE6());

        // An answer without "data" throws, even when it carries a status.
        try {
            new DataResponse().readJson(new JSONObject("{\"response\":{\"status\":404}}"));
            throw new AssertionError("an answer without data parsed");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void cardsAndSectionsFindTheirPictures() {
        assertEquals(R.drawable.card_header_red, Card.getHeaderResId(1));
        assertEquals(R.drawable.card_header_grey, Card.getHeaderResId(7));
        assertEquals(R.drawable.pin_edu, Card.getPinResId(6));
        assertEquals(R.drawable.pin_edu_02, Card.getPinSelectedResId(6));
        // An unknown pin gives -1, but an unknown section icon gives 0.
        assertEquals(-1, Card.getPinResId(7));
        assertEquals(R.drawable.home_icon, CardGroup.getIconResId(2));
        assertEquals(0, CardGroup.getIconResId(9));
    }
}

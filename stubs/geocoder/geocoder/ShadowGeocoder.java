/*
 * Stand-in for the device's geocoding service, which is backed by a server that can't be had
 * here: a Robolectric shadow of android.location.Geocoder (registered in robolectric.properties)
 * that answers from the small gazetteer in gazetteer.json beside this file.
 */
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    private static List<JSONObject> gazetteer() throws IOException {
        try (InputStream in = ShadowGeocoder.class.getResourceAsStream("gazetteer.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> entries = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(array.getJSONObject(i));
            }
            return entries;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Address toAddress(JSONObject entry) {
        Address address = new Address(new Locale("ru", "RU"));
        address.setCountryCode("RU");
        address.setCountryName("Россия");
        address.setAdminArea(entry.optString("adminArea"));
        address.setLocality(entry.optString("locality"));
        address.setThoroughfare(entry.optString("thoroughfare"));
        address.setSubThoroughfare(entry.optString("house"));
        address.setFeatureName(entry.optString("house"));
        address.setPostalCode(entry.optString("postalCode"));
        address.setAddressLine(0, entry.optString("line"));
        address.setLatitude(entry.optDouble("lat"));
        address.setLongitude(entry.optDouble("lon"));
        return address;
    }

    private static double squaredDistance(JSONObject entry, double latitude, double longitude) {
        double dLat = entry.optDouble("lat") - latitude;
        double dLon = (entry.optDouble("lon") - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }

    /** The gazetteer's entries, nearest first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<JSONObject> entries = gazetteer();
        entries.sort((a, b) -> Double.compare(squaredDistance(a, latitude, longitude), squaredDistance(b, latitude, longitude)));
        List<Address> result = new ArrayList<Address>();
        for (JSONObject entry : entries.subList(0, Math.min(maxResults, entries.size()))) {
            result.add(toAddress(entry));
        }
        return result;
    }

    /** The entries whose address line holds every word of the query, in any case. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> result = new ArrayList<Address>();
        for (JSONObject entry : gazetteer()) {
            String line = entry.optString("line").toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : locationName.toLowerCase(Locale.ROOT).split("[\\s,.]+")) {
                matches &= line.contains(word);
            }
            if (matches && result.size() < maxResults) {
                result.add(toAddress(entry));
            }
        }
        return result;
    }
}

/*
 * Builds an address from a list of geocoder results by taking, for each field, the first non-empty
 * value, then stores or restores it through toJson, save and load. save writes the JSON under a
 * slot key chosen by the manual flag, and load reads that same key back, so a value saved with
 * manual true is only seen by load with manual true. Null fields are left out of the JSON by
 * putOpt and come back as null from optString, so a save and load round trip keeps equals true. A
 * separate boolean preference, set by setManual and read by isManual, is stored apart from both
 * slots, and neither save nor load consults it.
 */
package com.privatix.socialcard.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geocoded address persisted as JSON in default shared preferences, in one of two slots:
 * "manual_address" or "last_address". Missing parts stay null, never an empty string.
 */
public class SavedAddress implements Serializable {

    /**
     * Writes only the flag and leaves both address slots as they are; commit writes to storage
     * before returning rather than in the background.
     */
    public static void setManual(final Context context, final boolean manual) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_manual", manual);
        editor.commit();
    }

    /**
     * Defaults to false when setManual has never been called.
     */
    public static boolean isManual(final Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("is_manual", false);
    }

    /**
     * Returns null when nothing was ever saved in the chosen slot, while a slot holding text that
     * is not a JSON object makes this throw IllegalStateException instead.
     */
    public static SavedAddress load(final Context context, final boolean manual) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return loadFromPreferences(sharedPreferences, manual);
    }

    private static SavedAddress loadFromPreferences(final SharedPreferences sharedPreferences, final boolean manual) {
        final String jsonString;
        // These slot keys must match the ones save picks, or a saved address is never found.
        if (manual) {
            jsonString = sharedPreferences.getString("manual_address", null);
        } else {
            jsonString = sharedPreferences.getString("last_address", null);
        }
        if (jsonString != null) {
            try {
                final JSONObject serialized = new JSONObject(jsonString);
                final SavedAddress savedAddress = new SavedAddress();
                // optString with a null fallback turns every key that toJson skipped into null,
                // which keeps the no-empty-string rule; for example the JSON {"locality":"X"}
                // loads with locality X and the other eleven fields null.
                savedAddress.adminArea = serialized.optString("adminArea", null);
                savedAddress.countryCode = serialized.optString("countryCode", null);
                savedAddress.countryName = serialized.optString("countryName", null);
                savedAddress.featureName = serialized.optString("featureName", null);
                savedAddress.locality = serialized.optString("locality", null);
                savedAddress.postalCode = serialized.optString("postalCode", null);
                savedAddress.premises = serialized.optString("premises", null);
                savedAddress.subAdminArea = serialized.optString("subAdminArea", null);
                savedAddress.subLocality = serialized.optString("subLocality", null);
                savedAddress.subThoroughfare = serialized.optString("subThoroughfare", null);
                savedAddress.thoroughfare = serialized.optString("thoroughfare", null);
                savedAddress.addressLine = serialized.optString("addressLine", null);
                return savedAddress;
            } catch (JSONException e) {
                // The parse error becomes an unchecked exception, so a corrupt slot is not
                // mistaken for an empty one, which returns null.
                throw new IllegalStateException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Each field holds either null or a non-empty string, because fromAddresses skips empty values
     * and the loader maps absent keys to null.
     */
    private String adminArea;
    private String countryCode;
    private String countryName;
    private String featureName;
    private String locality;
    private String postalCode;
    private String premises;
    private String subAdminArea;
    private String subLocality;
    private String subThoroughfare;
    private String thoroughfare;
    private String addressLine;

    /**
     * Private, so instances only come from fromAddresses or the loader.
     */
    private SavedAddress() {
    }

    /**
     * Merges the results field by field: for each field the first address in list order with a
     * non-null, non-empty value wins and later ones are ignored. For example, if the first result
     * has locality null and the second has locality X, the merged locality is X, while a country
     * code found in the first result is kept even if the second differs. An empty list gives an
     * address with every field null, and a null list throws NullPointerException at the loop.
     */
    public static SavedAddress fromAddresses(List<Address> addresses) {
        SavedAddress savedAddress = new SavedAddress();
        for (Address address : addresses) {

            // AdminArea
            {
                final String adminArea = address.getAdminArea();
                // The null check on the merged field is what keeps the first value; without it the
                // last matching result would win.
                if (savedAddress.adminArea == null && adminArea != null && !adminArea.equals("")) {
                    savedAddress.adminArea = adminArea;
                }
            }

            // CountryCode
            {
                final String countryCode = address.getCountryCode();
                if (savedAddress.countryCode == null && countryCode != null && !countryCode.equals("")) {
                    savedAddress.countryCode = countryCode;
                }
            }

            // CountryName
            {
                final String countryName = address.getCountryName();
                if (savedAddress.countryName == null && countryName != null && !countryName.equals("")) {
                    savedAddress.countryName = countryName;
                }
            }

            // FeatureName
            {
                final String featureName = address.getFeatureName();
                if (savedAddress.featureName == null && featureName != null && !featureName.equals("")) {
                    savedAddress.featureName = featureName;
                }
            }

            // Locality
            {
                final String locality = address.getLocality();
                if (savedAddress.locality == null && locality != null && !locality.equals("")) {
                    savedAddress.locality = locality;
                }
            }

            // PostalCode
            {
                final String postalCode = address.getPostalCode();
                if (savedAddress.postalCode == null && postalCode != null && !postalCode.equals("")) {
                    savedAddress.postalCode = postalCode;
                }
            }

            // Premises
            {
                final String premises = address.getPremises();
                if (savedAddress.premises == null && premises != null && !premises.equals("")) {
                    savedAddress.premises = premises;
                }
            }

            // SubAdminArea
            {
                final String subAdminArea = address.getSubAdminArea();
                if (savedAddress.subAdminArea == null && subAdminArea != null && !subAdminArea.equals("")) {
                    savedAddress.subAdminArea = subAdminArea;
                }
            }

            // SubLocality
            {
                final String subLocality = address.getSubLocality();
                if (savedAddress.subLocality == null && subLocality != null && !subLocality.equals("")) {
                    savedAddress.subLocality = subLocality;
                }
            }

            // SubThoroughfare
            {
                final String subThoroughfare = address.getSubThoroughfare();
                if (savedAddress.subThoroughfare == null && subThoroughfare != null && !subThoroughfare.equals("")) {
                    savedAddress.subThoroughfare = subThoroughfare;
                }
            }

            // Thoroughfare
            {
                final String thoroughfare = address.getThoroughfare();
                if (savedAddress.thoroughfare == null && thoroughfare != null && !thoroughfare.equals("")) {
                    savedAddress.thoroughfare = thoroughfare;
                }
            }

            // Address Line
            {
                // Only the first address line is read. Any exception from this call is logged and
                // only this field is skipped for that result; the result's other fields were
                // already merged above.
                try {
                    final String addressLine = address.getAddressLine(0);
                    if (savedAddress.addressLine == null && addressLine != null && !addressLine.equals("")) {
                        savedAddress.addressLine = addressLine;
                    }
                } catch (Exception e) {
                    Log.e(SavedAddress.class.toString(), e.toString(), e);
                }
            }
        }
        return savedAddress;
    }

    /**
     * True when either adminArea or locality equals the fixed literal exactly. The comparison is
     * case-sensitive, and a null field never matches.
     */
    public boolean isMoscow() {
        return (this.adminArea != null && this.adminArea.equals("Москва"))
                || (this.locality != null && this.locality.equals("Москва"));
    }

    /**
     * May return null when no result carried a first address line.
     */
    public String getAddressLine() {
        return addressLine;
    }

    /**
     * putOpt skips null values, so only set fields become keys, and loadFromPreferences relies on
     * this to restore the missing ones as null.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("adminArea", this.adminArea);
        jsonObject.putOpt("countryCode", this.countryCode);
        jsonObject.putOpt("countryName", this.countryName);
        jsonObject.putOpt("featureName", this.featureName);
        jsonObject.putOpt("locality", this.locality);
        jsonObject.putOpt("postalCode", this.postalCode);
        jsonObject.putOpt("premises", this.premises);
        jsonObject.putOpt("subAdminArea", this.subAdminArea);
        jsonObject.putOpt("subLocality", this.subLocality);
        jsonObject.putOpt("subThoroughfare", this.subThoroughfare);
        jsonObject.putOpt("thoroughfare", this.thoroughfare);
        jsonObject.putOpt("addressLine", this.addressLine);
        return jsonObject;
    }

    /**
     * Overwrites the chosen slot and leaves the other slot and the is_manual flag untouched. A
     * JSONException is rethrown as IllegalStateException before commit, so in that case nothing is
     * written.
     */
    public void save(final Context context, final boolean manual) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            final String json = this.toJson().toString();
            final String key;
            if (manual) {
                key = "manual_address";
            } else {
                key = "last_address";
            }
            editor.putString(key, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        editor.commit();
    }

    /**
     * Compares all twelve fields, with null equal to null. Because it uses getClass rather than
     * instanceof, an instance of a subclass never equals a plain SavedAddress.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SavedAddress that = (SavedAddress) o;

        if (addressLine != null ? !addressLine.equals(that.addressLine) : that.addressLine != null)
            return false;
        if (adminArea != null ? !adminArea.equals(that.adminArea) : that.adminArea != null)
            return false;
        if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null)
            return false;
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
            return false;
        if (featureName != null ? !featureName.equals(that.featureName) : that.featureName != null)
            return false;
        if (locality != null ? !locality.equals(that.locality) : that.locality != null)
            return false;
        if (postalCode != null ? !postalCode.equals(that.postalCode) : that.postalCode != null)
            return false;
        if (premises != null ? !premises.equals(that.premises) : that.premises != null)
            return false;
        if (subAdminArea != null ? !subAdminArea.equals(that.subAdminArea) : that.subAdminArea != null)
            return false;
        if (subLocality != null ? !subLocality.equals(that.subLocality) : that.subLocality != null)
            return false;
        if (subThoroughfare != null ? !subThoroughfare.equals(that.subThoroughfare) : that.subThoroughfare != null)
            return false;
        if (thoroughfare != null ? !thoroughfare.equals(that.thoroughfare) : that.thoroughfare != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same twelve fields as equals, with each null counted as 0, so equal addresses
        // always give equal hashes.
        int result = adminArea != null ? adminArea.hashCode() : 0;
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (featureName != null ? featureName.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (premises != null ? premises.hashCode() : 0);
        result = 31 * result + (subAdminArea != null ? subAdminArea.hashCode() : 0);
        result = 31 * result + (subLocality != null ? subLocality.hashCode() : 0);
        result = 31 * result + (subThoroughfare != null ? subThoroughfare.hashCode() : 0);
        result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
        result = 31 * result + (addressLine != null ? addressLine.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Falls back to a placeholder when no address line was found, so display code gets a
        // non-null string.
        return this.addressLine == null ? "---" : this.addressLine;
    }
}

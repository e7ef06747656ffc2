/*
 * Decides whether a new fix should replace the saved one, judging by its age, accuracy and
 * provider.
 */
package com.privatix.socialcard.address;

public final class LocationComparator {

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * currentLocation must be non-null. Example: a fix 60 s newer with accuracy 150 against 20
	 * gives accuracyDelta 130, which is less accurate but not over 200, so it wins only if both
	 * fixes came from the same provider. A fix 3 min newer wins outright.
	 */
	public static boolean isBetterLocation(StoredLocation currentLocation, StoredLocation savedLocation) {
		if(savedLocation == null) {
	        return true;
	    }

	    long timeDelta = currentLocation.getTime() - savedLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    if (isSignificantlyNewer) {
	        return true;
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // The cast truncates, so an accuracy difference under 1 m counts as equal.
	    int accuracyDelta = (int) (currentLocation.getAccuracy() - savedLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    String currentProvider = currentLocation.getProvider();
	    String savedProvider = savedLocation.getProvider();
	    boolean isFromSameProvider = currentProvider == null ? savedProvider == null
	    		: currentProvider.equals(savedProvider);

	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}

}

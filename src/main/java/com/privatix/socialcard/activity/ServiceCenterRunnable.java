/*
 * Wraps ServiceMapActivity.centerOnUser as a Runnable for the map's first location fix callback.
 */
package com.privatix.socialcard.activity;

final class ServiceCenterRunnable implements Runnable {

	private ServiceMapActivity activity;

	ServiceCenterRunnable(ServiceMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.centerOnUser();
	}
}

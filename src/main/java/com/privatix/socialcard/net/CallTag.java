package com.privatix.socialcard.net;

import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;

/**
 * Payload on a row's call button. address may be null when the place has no primary record.
 */
public final class CallTag {
	public Place service;
	public ContactRecord address;
	
	public CallTag(Place service, ContactRecord address) {
		this.service = service;
		this.address = address;
	}

}

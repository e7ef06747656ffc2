package com.privatix.socialcard.net;

import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;

/**
 * Payload on a row's call button. record may be null when the place has no primary record.
 */
public final class CallTag {
	public Place service;
	public ContactRecord record;
	
	public CallTag(Place service, ContactRecord record) {
		this.service = service;
		this.record = record;
	}

}

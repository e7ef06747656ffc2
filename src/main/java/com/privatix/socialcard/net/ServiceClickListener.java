/*
 * Callback that CallLogger invokes once a logged call ends, with its duration in milliseconds.
 */
package com.privatix.socialcard.net;

import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;

public interface ServiceClickListener {
	
	public void onCallEnded(long callDuration, Place serviceItem, ContactRecord record);

}

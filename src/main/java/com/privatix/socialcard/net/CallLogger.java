/*
 * Measures the length of one phone call and reports it to a ServiceClickListener. log() registers
 * the listener for call-state changes. The timer starts at the off-hook state and stops at the
 * next idle state, after which the listener reports the duration with the place and record and
 * unregisters itself. An idle report before any off-hook, such as the initial state sent on
 * registration, is ignored.
 */
package com.privatix.socialcard.net;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.privatix.socialcard.model.ContactRecord;
import com.privatix.socialcard.model.Place;

public final class CallLogger extends PhoneStateListener {
	
	private boolean inCall = false;
	private long callStartTime;
	
	private final TelephonyManager telephonyManager;
	private final ServiceClickListener callback;
	private final Place service;
	private final ContactRecord record;
	
	public CallLogger(Context context, ServiceClickListener callback, Place service, ContactRecord record) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.callback = callback;
		this.service = service; 
		this.record = record;
	}

	public final void log() {
		telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {		
		if(TelephonyManager.CALL_STATE_OFFHOOK == state) {
			inCall = true;
			callStartTime = System.currentTimeMillis();
		}
		if(state == TelephonyManager.CALL_STATE_IDLE && inCall) {
			// Duration is in wall-clock milliseconds, counted from the latest off-hook report.
			long callDuration = System.currentTimeMillis() - callStartTime;
			inCall = false;
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			callback.onCallEnded(callDuration, service, record);
		}
	}
	
}

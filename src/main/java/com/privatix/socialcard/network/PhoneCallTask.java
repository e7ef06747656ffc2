/*
 * Reports a finished phone call. It builds a GET URL from a configured base plus serviceId,
 * duration, phone and the device's ANDROID_ID, then sends it on the shared HTTP client from
 * doInBackground. Nothing is returned or called back, so callers cannot learn whether the report
 * arrived.
 */
package com.privatix.socialcard.network;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.privatix.socialcard.R;
import com.privatix.socialcard.net.http.HttpClientProvider;
import com.privatix.socialcard.net.http.StreamUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fire-and-forget report of a call: one GET, the response body read off and dropped so the shared
 * client gets its connection back, and network failures only logged.
 */
public final class PhoneCallTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    /**
     * Call length as given by the caller, appended to the query as a decimal number.
     */
    private final long duration;
    private final String serviceId;
    private final String phone;

    public PhoneCallTask(final Context context, final String id, final String phone, final long duration) {
        super();
        this.context = context;
        this.serviceId = id;
        this.phone = phone;
        this.duration = duration;
    }

    private Void sendCall() {

        final StringBuilder stringBuilder = new StringBuilder(
                StreamUtils.buildUrl(this.context, R.string.add_phone_call_url_postfix));
        stringBuilder.append("?");
        stringBuilder.append("serviceId").append("=").append(serviceId);
        stringBuilder.append("&").append("duration").append("=").append(duration);
        try {
            // The phone number is percent-encoded as UTF-8 so characters such as plus signs or
            // spaces survive in the query. Every Java platform must support UTF-8, so the catch is
            // not expected to run, and a null phone throws NullPointerException from encode.
            stringBuilder.append("&").append("phone").append("=").append(URLEncoder.encode(phone, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // ANDROID_ID is read per call and sent so the server can tell devices apart.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        stringBuilder.append("&").append("deviceId").append("=").append(deviceId);

        HttpGet httpGet = new HttpGet(stringBuilder.toString());

        HttpClient httpClient = HttpClientProvider.getHttpClient();
        try {
            // Only IOException is caught, and the status code is not checked, so any reply from
            // the server ends the task the same way.
            HttpEntity entity = httpClient.execute(httpGet).getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (IOException e) {
            Log.e(this.getClass().getName(), e.toString(), e);
        }
        return null;
    }

    @Override
    protected final Void doInBackground(final Void... voids) {
        return sendCall();
    }
}

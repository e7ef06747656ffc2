/*
 * Base for network tasks. onPreExecute checks connectivity on the UI thread, executeRequest
 * performs a blocking request that belongs in the background step, and onPostExecute turns the
 * HTTP status and the parsed body status into a single onSuccess or onError call. executeRequest
 * records the HTTP status in a field that onPostExecute reads afterwards, so the two steps share
 * state through AsyncTask's ordering.
 */
package com.privatix.socialcard.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.privatix.socialcard.R;
import com.privatix.socialcard.model.response.BaseResponse;
import com.privatix.socialcard.net.http.HttpClientProvider;
import com.privatix.socialcard.net.http.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public abstract class ApiTask extends AsyncTask<Void, Void, BaseResponse> {

    private final Context context;
    /**
     * HTTP status of the last executeRequest. It stays 0 if the request threw before any response
     * arrived, and onPostExecute reports that case as 500.
     */
    private int statusCode;

    public abstract void onSuccess(final BaseResponse response);

    /**
     *
     * @param code
     *      10 - Нет сети<br/>
     *      11 - Битое тело ответа<br/>
     *      500 - HTTP-статус ответа не 200<br/>
     *      иначе - код из статуса ответа
     * @param message Опциональное сообщение.
     */
    public abstract void onError(int code, String message);

    /**
     * Returns a parsed response only for HTTP 200 with a readable body. Any failure yields null,
     * including a non-200 status, bad gzip or JSON, or a failing clazz.newInstance, so clazz needs
     * an accessible no-argument constructor.
     */
    protected final BaseResponse executeRequest(final HttpUriRequest request, final Class<? extends BaseResponse> clazz) {
        BaseResponse baseResponse = null;

        // When this resource is true, the request asks for gzip and the body of every 200 response
        // is unzipped.
        final boolean isGzipRequest = context.getResources().getBoolean(R.bool.gzip);
        HttpEntity httpEntity = null;
        final HttpClient httpClient = HttpClientProvider.getHttpClient();
        try {
            if (isGzipRequest) {
                request.addHeader("Accept-Encoding", "gzip");
            }
            final HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            httpEntity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = null;
                try {
                    if (isGzipRequest) {
                        inputStream = new GZIPInputStream(response.getEntity().getContent());
                    } else {
                        inputStream = httpEntity.getContent();
                    }
                    baseResponse = clazz.newInstance();
                    baseResponse.readJson(new JSONObject(StreamUtils.readStream(inputStream)));
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        } catch (Throwable th) {
            Log.e(StreamUtils.class.getName(), th.toString(), th);
            // a partly read response is not returned
            baseResponse = null;
        } finally {
            // The entity is drained on every path so the shared client gets its connection back;
            // errors here are only logged.
            if (httpEntity != null) {
                try {
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    Log.e(StreamUtils.class.getName(), e.toString(), e);
                }
            }
        }

        return baseResponse;
    }

    public ApiTask(final Context context) {
        this.context = context;
    }

    @Override
    protected void onPostExecute(final BaseResponse baseResponse) {
        super.onPostExecute(baseResponse);

        // Examples: HTTP 200 with body status 404 gives onError(404, message); HTTP 200 with an
        // unparseable body gives onError(11, null); a network exception leaves statusCode at 0 and
        // gives onError(500, null).
        if (statusCode == HttpStatus.SC_OK) {
            if (baseResponse != null && baseResponse.getStatus() != null) {
                if (baseResponse.getStatus().getCode() != 200) {
                    onError(baseResponse.getStatus().getCode(), baseResponse.getStatus().getMessage());
                } else {
                    onSuccess(baseResponse);
                }
            } else {
                onError(11, null);
            }
        } else {
            onError(500, null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ConnectivityManager conMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            // AsyncTask does not call onPostExecute for a cancelled task, so onError(10, null) is
            // the only error callback on this path.
            cancel(true);
            onError(10, null);
        }
    }

}

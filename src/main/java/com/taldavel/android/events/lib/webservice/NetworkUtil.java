/*
 * Reports how the device is connected and makes two direct HTTP calls on
 * BaseRequest.getHttpClient(). getConnectivityStatus folds the active network into one of three
 * codes, which isNetworkAvailable reduces to a boolean. getLastModified reads the Last-Modified
 * header of a HEAD request as epoch milliseconds. makeRequest POSTs a JSON string and parses the
 * reply with BaseRequest's ObjectMapper.
 */
package com.taldavel.android.events.lib.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldavel.android.events.lib.model.WSResponse;
import com.taldavel.android.events.lib.webservice.requests.BaseRequest;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Connectivity checks and the plain HTTP calls that don't go through the request chain, on the
 * request chain's client (same headers and token).
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        // Every connected type other than Wi-Fi, Ethernet included, is reported as TYPE_MOBILE.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectivityStatus(context) != TYPE_NOT_CONNECTED;
    }

    /**
     * The server's Last-Modified date of url in milliseconds, or 0 when it is unknown.
     */
    public static long getLastModified(String url, Context context) {
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = BaseRequest.getHttpClient().newCall(request).execute()) {
            java.util.Date date = response.headers().getDate("Last-Modified");
            // A missing or unparsable header gives null here, which is reported as 0.
            return date == null ? 0 : date.getTime();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // A failed call returns 0 too, the same as a missing header.
            return 0;
        }
    }

    /**
     * POSTs json to url and reads the server's answer.
     */
    public static WSResponse makeRequest(String url, String json, Context context) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        try (Response response = BaseRequest.getHttpClient().newCall(request).execute()) {
            // The body is parsed whatever the status code, so a body that isn't a WSResponse
            // throws Jackson's exception, which is an IOException.
            return BaseRequest.Companion.getObjectMapper().readValue(response.body().string(), WSResponse.class);
        }
    }
}

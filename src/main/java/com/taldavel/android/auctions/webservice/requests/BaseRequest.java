package com.taldavel.android.auctions.webservice.requests;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldavel.android.auctions.utils.PreferencesManager;

import io.reactivex.Observable;

import java.lang.reflect.Proxy;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Base of the auctions requests: api is the Retrofit implementation of the request's interface T
 * (RxJava 2 observables, Jackson bodies) on the auctions backend.
 * <p>
 * The backend's base URL is the system property {@value #HOST_PROPERTY}, read when a request is
 * made. Unset, there is no backend: every call of api fails as when offline.
 */
public abstract class BaseRequest<T> {

    public static final String HOST_PROPERTY = "auctions.host";

    /**
     * As the events requests read: a lone object is a one-element list, unknown fields are
     * ignored.
     */
    protected static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final OkHttpClient httpClient = new OkHttpClient();

    protected final T api;

    public BaseRequest(Context context, Class<T> t) {
        String host = System.getProperty(HOST_PROPERTY, "");
        api = host.isEmpty() ? offline(t) : retrofit(host, PreferencesManager.getToken(context)).create(t);
    }

    /**
     * The auction's token (AuctionActivity's "token" extra), when there is one, goes with every
     * request.
     */
    private static Retrofit retrofit(String host, final String token) {
        OkHttpClient client = httpClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(token.isEmpty() ? request
                    : request.newBuilder().header("Authorization", "Token token=" + token).build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * An api whose calls all fail as a request to an unreachable host does.
     */
    @SuppressWarnings("unchecked")
    private static <T> T offline(Class<T> t) {
        return (T) Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[]{t}, (proxy, method, args) ->
                Observable.error(new UnknownHostException("no auctions backend: " + HOST_PROPERTY + " is unset")));
    }
}

/*
 * Turns a Retrofit call observable into an observable of a typed list. The call runs on the io
 * scheduler, and any status of 300 or more becomes an error carrying the error body text.
 * Otherwise the body is read as a string and mapped by Jackson into an ArrayList of the element
 * class. Subclasses pass their Retrofit interface and element class to the constructor, store
 * their arguments in params, and build the call from the inherited api field. Read or mapping
 * failures don't raise an error; the stream completes empty.
 */
package com.taldavel.android.auctions.webservice.requests;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.JavaType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * An abstract class whose implementation should always extend to send concrete Network Request
 * <p>
 * T - API Interface given by Retrofit
 * U - Custom object in response of API
 */
public abstract class BaseFetchRequest<T, U> extends BaseRequest<T> {
    private static final String TAG = BaseFetchRequest.class.getSimpleName();

    /**
     * Element class used to build the List type that Jackson maps the body into.
     */
    Class<U> u; //Generic Class Type

    /**
     * Positional arguments that each subclass sets in its constructor and reads by index in its
     * own execute.
     */
    protected Object[] params;

    public BaseFetchRequest(Context context, Class<T> t, Class<U> u) {
        super(context, t);
        this.u = u;
    }

    @SuppressWarnings("unchecked")
    public Observable<ArrayList<U>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        Observable<ArrayList<U>> request = apiCallObservable
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Response<ResponseBody>, Observable<ArrayList<U>>>() {
                    @Override
                    public Observable<ArrayList<U>> apply(Response<ResponseBody> response) throws Exception {
                        // A 404 or 302 reaches subscribers as onError; a 200 goes on to parsing.
                        if (response.code() >= 300) {
                            throw new Exception(response.errorBody().string());
                        } else {
                            return processApiResponse(response);
                        }
                    }
                });
        return request;
    }

    protected Observable<ArrayList<U>> processApiResponse(Response<ResponseBody> response) {
        return Observable.just(response.body())
                .flatMap(new Function<ResponseBody, ObservableSource<ArrayList<U>>>() {
                    @Override
                    public Observable<ArrayList<U>> apply(@NonNull ResponseBody responseBody) throws Exception {
                        Observable<ArrayList<U>> observable;
                        try {
                            observable = convertToObject(responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Completes without emitting, so subscribers see neither a list nor an
                            // error.
                            observable = Observable.empty();
                        }
                        return observable;
                    }
                });
    }

    @SuppressWarnings("unchecked")
    protected Observable<ArrayList<U>> convertToObject(String data) {
        // For U = Bid this is List<Bid>, so an array of two JSON objects emits one list holding
        // two Bids. Jackson reports mapping failures as IOException subtypes, so they land in the
        // catch below.
        JavaType type = objectMapper.getTypeFactory().constructCollectionType(List.class, u);
        Observable<ArrayList<U>> observable = null;
        try {
            ArrayList<U> obj = objectMapper.readValue(data, type);
            observable = Observable.just(obj);
        } catch (IOException e) {
            e.printStackTrace();
            observable = Observable.empty();
        }
        return observable;
    }
}

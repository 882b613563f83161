/*
 * Sends a verification GET to a path built from two positional arguments and emits the reply
 * parsed as a list of Registration.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Registration;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class VerifyRequest extends BaseFetchRequest<VerifyRequest.IVerifyRequest, Registration> {

    public VerifyRequest(Context context, Object[] params) {
        super(context, IVerifyRequest.class, Registration.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Registration>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Registration>> execute() {
        // Joins the arguments as params[0]/params[1]/verify, so "base" and 42 give
        // "base/42/verify". A null params[0] throws, while a null params[1] becomes the text null.
        String link = params[0].toString() + "/" + params[1]+"/verify";
        // The built path is resolved against the base URL through @Url.
        return super.execute(api.call(link));
    }


    public interface IVerifyRequest {
        @GET
        Observable<Response<ResponseBody>> call(@Url String link);
    }
}

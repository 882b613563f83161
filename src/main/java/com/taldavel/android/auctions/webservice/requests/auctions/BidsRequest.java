/*
 * Fetches bids with a GET to a caller-given URL and emits them as a list of Bid.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Bid;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class BidsRequest extends BaseFetchRequest<BidsRequest.IBidsRequest, Bid> {

    public BidsRequest(Context context, Object[] params) {
        super(context, IBidsRequest.class, Bid.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Bid>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Bid>> execute() {
        // params[0] must be a String, since the cast fails for any other type. It goes through
        // @Url, resolved against the base URL.
        String link = (String) params[0];
        return super.execute(api.call(link));
    }

    public interface IBidsRequest {
        @GET
        Observable<Response<ResponseBody>> call(@Url String link);
    }
}

/*
 * Fetches one auction by numeric id from the relative path auctions/{id} and emits the parsed body
 * as a list of Auction.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Auction;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class AuctionRequest extends BaseFetchRequest<AuctionRequest.IAuctionRequest, Auction> {

    public AuctionRequest(Context context, Object[] params) {
        super(context, IAuctionRequest.class, Auction.class);
        this.params = params;
    }

    public Observable<ArrayList<Auction>> execute() {
        // params[0] must be a boxed Integer; any other type fails this cast with a
        // ClassCastException.
        int id = (int) params[0];
        return super.execute(api.call(id));
    }

    public interface IAuctionRequest {
        /**
         * The id fills the {id} segment of the path.
         */
        @GET("auctions/{id}")
        Observable<Response<ResponseBody>> call(@Path("id") int id);
    }
}

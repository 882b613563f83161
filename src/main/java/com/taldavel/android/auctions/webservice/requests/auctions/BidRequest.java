/*
 * Places a bid by POSTing a price and uuid to a caller-given URL, and emits the server's reply
 * parsed as a list of Bid.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Bid;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class BidRequest extends BaseFetchRequest<BidRequest.IBidsRequest, Bid> {

    public BidRequest(Context context, Object[] params) {
        super(context, IBidsRequest.class, Bid.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Bid>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Bid>> execute() {
        // params[0] is the price and params[1] the uuid. Each is turned into text with toString,
        // so numbers work but a null entry throws.
        RequestBody body = new RequestBody(params[0].toString(), params[1].toString());
        // params[2] is the target URL. Retrofit's @Url resolves it against the base URL, so it may
        // be absolute or relative.
        String link = params[2].toString();
        return super.execute(api.call(body, link));
    }

    /**
     * Retrofit serializes this object as the POST body through its configured converter.
     */
    private class RequestBody implements Serializable {
        private String price;
        private String uuid;

        RequestBody(String price, String uuid) {
            this.price = price;
            this.uuid = uuid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    public interface IBidsRequest {
        @POST
        Observable<Response<ResponseBody>> call(@Body RequestBody body, @Url String link);
    }
}

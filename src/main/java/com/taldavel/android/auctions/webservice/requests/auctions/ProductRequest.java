/*
 * Fetches products with a GET to a caller-given URL and emits them as a list of Product.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Product;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class ProductRequest extends BaseFetchRequest<ProductRequest.IProductRequest, Product> {

    public ProductRequest(Context context, Object[] params) {
        super(context, IProductRequest.class, Product.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Product>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Product>> execute() {
        // params[0] must be a String; any other type fails the cast.
        String link = (String) params[0];
        // The body must be a JSON array even for a single product, because the base class always
        // maps into a list type.
        return super.execute(api.call(link));
    }

    public interface IProductRequest {
        @GET
        Observable<Response<ResponseBody>> call(@Url String link);
    }
}

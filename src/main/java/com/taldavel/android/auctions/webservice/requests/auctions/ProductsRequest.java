/*
 * Fetches the products of one auction from the relative path auctions/{id}/products and emits them
 * as a list of Product.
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
import retrofit2.http.Path;

public class ProductsRequest extends BaseFetchRequest<ProductsRequest.IProductsRequest, Product> {

    public ProductsRequest(Context context, Object[] params) {
        super(context, IProductsRequest.class, Product.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Product>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Product>> execute() {
        // params[0] must be a boxed Integer holding the auction id; any other type fails the cast
        // with a ClassCastException.
        int id = (int) params[0];
        return super.execute(api.call(id));
    }

    public interface IProductsRequest {
        /**
         * The id fills the {id} segment, so id 7 requests auctions/7/products.
         */
        @GET("auctions/{id}/products")
        Observable<Response<ResponseBody>> call(@Path("id") int id);
    }
}

/*
 * Registers a bidder by POSTing first name, last name and email to a caller-given URL, and emits
 * the reply parsed as a list of Bidder.
 */
package com.taldavel.android.auctions.webservice.requests.auctions;

import android.content.Context;

import com.taldavel.android.auctions.model.Bidder;
import com.taldavel.android.auctions.webservice.requests.BaseFetchRequest;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RegisterRequest extends BaseFetchRequest<RegisterRequest.IRegisterRequest, Bidder> {

    public RegisterRequest(Context context, Object[] params) {
        super(context, IRegisterRequest.class, Bidder.class);
        this.params = params;
    }

    @Override
    public Observable<ArrayList<Bidder>> execute(Observable<Response<ResponseBody>> apiCallObservable) {
        return super.execute(apiCallObservable);
    }

    public Observable<ArrayList<Bidder>> execute() {
        // params[0] is the first name, params[1] the last name and params[2] the email. Each is
        // converted with toString, so a null entry throws before any request is made.
        RequestBody body = new RequestBody(params[0].toString(), params[1].toString(), params[2].toString());
        // params[3] is the target URL, which @Url resolves against the base URL.
        String link = params[3].toString();
        return super.execute(api.call(body, link));
    }

    /**
     * As a non-static inner class, each body holds a reference to its enclosing request. Retrofit
     * serializes it as the POST body through its configured converter.
     */
    private class RequestBody implements Serializable {
        private String first_name;
        private String last_name;
        private String email;

        /**
         * The second argument, name, is stored as the last name.
         */
        RequestBody(String firstName, String name, String email) {
            this.first_name = firstName;
            this.last_name = name;
            this.email = email;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getFirst_name() {
            return first_name;
        }


        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }

    public interface IRegisterRequest {
        @POST
        Observable<Response<ResponseBody>> call(@Body RequestBody body, @Url String link);
    }
}

/*
 * True for any HTTP status below 300, e.g. 204, and false for 304 or 500.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import retrofit2.Response

import okhttp3.ResponseBody

import rx.functions.Func0

class ResponseSuccessFunc<T>(private val _response: Response<ResponseBody>) : Func0<Boolean>
 {
     override fun call(): Boolean {
         return _response.code() < 300
     }
}

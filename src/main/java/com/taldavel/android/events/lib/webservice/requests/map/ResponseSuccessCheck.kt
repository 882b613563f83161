/*
 * Treats any status below 300 as success, so 200 takes the write path while 304 falls back.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import okhttp3.ResponseBody
import retrofit2.Response
import rx.functions.Func0

class ResponseSuccessCheck(private val response: Response<ResponseBody>) : Func0<Boolean> {

    override fun call() = isSuccessful()

    private fun isSuccessful(): Boolean {
        return response.code() < 300
    }
}

/*
 * Used on the error path: true when the app cache list for the request key is empty, which makes
 * the fallback read the file.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import rx.functions.Func0

class IsCacheEmptyFallbackCheck(private val request: BaseFetchRequest<*, *>) : Func0<Boolean> {

    override fun call() = isCacheListEmpty()

    private fun isCacheListEmpty(): Boolean {
        return MainActivity.isAppCacheListEmpty(request.key)
    }
}

/*
 * Condition for ErrorHandlerFunc's fallback: asks MainActivity whether the AppCache list for the
 * request's key is empty, checked anew at each subscription.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.activities.MainActivity
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest

import rx.functions.Func0

class ErrorIsCacheEmptyFunc<T : AbstractModel>(private val request : BaseFetchRequest<*,T>) : Func0<Boolean> {

    override fun call(): Boolean {
        return MainActivity.isAppCacheListEmpty(request.key)
    }
}

/*
 * Used by ProcessResponseFunc when the status is 300 or above and the AppCache list is not empty:
 * logs and returns AppCache's list for the request's key, read on subscription.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d

import java.util.ArrayList
import java.util.concurrent.Callable

class LoadFromCacheCallable(private val request : BaseFetchRequest<*,*>) : Callable<ArrayList<About>>{

    override fun call(): ArrayList<About> {
        request.d("Loading "+request.key+" from cache")
        return AppCache.getInstance().getResourcesList(request.key)
    }
}

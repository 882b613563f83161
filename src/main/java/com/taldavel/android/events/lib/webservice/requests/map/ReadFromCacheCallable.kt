/*
 * Returns the locations list held in the app cache under the request key, logging the read first;
 * it serves unsuccessful responses when that cache is not empty.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.commonlibs.d
import java.util.ArrayList
import java.util.concurrent.Callable

class ReadFromCacheCallable(private val request: BaseFetchRequest<*, *>) : Callable<ArrayList<Location>> {

    override fun call(): ArrayList<Location> {
        d(request, "Loading ${request.key} from cache")
        return AppCache.getInstance().getResourcesList(request.key)
    }
}

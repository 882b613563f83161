/*
 * Loads the locations from the JSON file in local storage when a response is not successful and
 * the app cache is empty, parsing it with the shared object mapper.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d
import java.util.concurrent.Callable

class ReadFromFileCallable(private val request: BaseFetchRequest<*, *>) : Callable<List<Location>> {

    override fun call(): List<Location> {
        d(request, "Loading ${request.key}  ${Storage.getAbsoluteFilePath(request.isMedia, request.context)}" + "${if (request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}"}.json".replace("/", "_") + " from file")
        // The file name is keyParams, or key when that is blank, plus .json with slashes made
        // underscores, matching the name the cache writer uses.
        val data = Storage.getJSONString(request.isMedia, Storage.getAbsoluteFilePath(request.isMedia, request.context), "${if (request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}"}.json".replace("/", "_"), request.context)

        return BaseRequest.objectMapper.readValue(data, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Location::class.java)) as List<Location>
    }
}

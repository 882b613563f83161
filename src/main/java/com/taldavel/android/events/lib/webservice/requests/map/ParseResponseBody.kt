/*
 * Turns a JSON array string into a list of Location with the shared object mapper; a parse failure
 * throws, so the cache writer never stores data that does not parse.
 */
package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.model.Location
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import rx.functions.Func1

class ParseResponseBody(private val request: BaseFetchRequest<*, *>) : Func1<String, List<Location>> {

    override fun call(it: String) =
            BaseRequest.objectMapper.readValue(it, BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, Location::class.java)) as List<Location>
}

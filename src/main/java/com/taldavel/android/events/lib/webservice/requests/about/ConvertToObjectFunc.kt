/*
 * Parses a JSON array string into About objects with the shared objectMapper; malformed JSON
 * throws, and inside an Rx map that becomes onError.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest

import rx.functions.Func1

class ConvertToObjectFunc<T : Any, R : AbstractModel>(private val request : BaseFetchRequest<T,R>) : Func1<String, List<About>> {

    override fun call(data: String): List<About> {
        // An explicit List-of-About type is needed so elements are not read as plain maps.
        val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, About::class.java)
        return BaseRequest.objectMapper.readValue(data, type)
    }
}

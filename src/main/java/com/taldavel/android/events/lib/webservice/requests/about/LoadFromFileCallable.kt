/*
 * Used by ProcessResponseFunc when the status is 300 or above and the AppCache list is empty:
 * reads the stored JSON file for the request and parses it into About objects.
 */
package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.model.About
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.commonlibs.d

import java.util.concurrent.Callable

class LoadFromFileCallable(private val request : BaseFetchRequest<*,*>) : Callable<List<About>>{

    override fun call(): List<About> {
        request.d("Loading ${request.key}  ${Storage.getAbsoluteFilePath(request.isMedia, request.context)}"+(if(request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}").replace("/", "_")+".json from file")
        // Same name SaveDataCallable writes: keyParams, or key if blank, '/' as '_', plus '.json';
        // e.g. blank keyParams gives 'about.json'. A parse failure throws to the subscriber.
        val data = Storage.getJSONString(request.isMedia, Storage.getAbsoluteFilePath(request.isMedia, request.context),""+(if(request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}").replace("/", "_")+".json", request.context)

        val type = BaseRequest.objectMapper.typeFactory.constructCollectionType(List::class.java, About::class.java)
        return BaseRequest.objectMapper.readValue(data, type)
    }
}

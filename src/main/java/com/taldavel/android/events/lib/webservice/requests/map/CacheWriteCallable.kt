package com.taldavel.android.events.lib.webservice.requests.map

import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import java.util.concurrent.Callable

class CacheWriteCallable(private val request: BaseFetchRequest<*, *>, private val data: String) : Callable<String> {

    override fun call(): String {
        // The name must match the one the readers build. The data is written only once it parses,
        // and returning it unchanged lets the chain parse what was written.
        ParseResponseBody(request).call(data)
        Storage.writeToFile(request.isMedia, "${if (request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}"}.json".replace("/", "_"), data, request.context)

        return data
    }
}

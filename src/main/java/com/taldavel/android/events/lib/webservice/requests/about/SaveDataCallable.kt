package com.taldavel.android.events.lib.webservice.requests.about

import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest

import java.util.concurrent.Callable

class SaveDataCallable(private val request : BaseFetchRequest<*,*>, private val data : String) : Callable<String>{

    /**
     * Writes the raw JSON, once it parses, under the same file name the loaders read, then passes
     * it on unchanged.
     */
    override fun call(): String {
        ConvertToObjectFunc(request).call(data)
        Storage.writeToFile(request.isMedia,""+(if(request.keyParams.isNotBlank()) "${request.keyParams}" else "${request.key}").replace("/", "_")+".json" , data,request.context)
        return data
    }
}

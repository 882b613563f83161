package com.taldavel.android.events.lib.webservice.requests.floorplans

import android.content.Context
import android.graphics.Bitmap
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.model.Floorplan
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.utils.UIUtil
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.commonlibs.d
import okhttp3.ResponseBody
import retrofit2.Response

// The names FloorplansRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt).

fun BaseFetchRequest<*, *>.manageLastModifiedDate(response: Response<ResponseBody>) = checkAuthorization(response)

fun <R : AbstractModel> FlatmapOnErrorFunc(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)

fun DoOnTerminaterFunc(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

/**
 * api called as a function: this.getApi().
 */
fun <T : Any> BaseRequest<T, *>.getApi(): T = api

/**
 * The floor plan's image, from the external cache where the app keeps images under the file name
 * of their url (the original, else the thumbnail). Null when the image is not stored there.
 */
fun loadBitmapFromFile(context: Context, request: BaseFetchRequest<*, *>, floorplan: Floorplan): Bitmap? {
    val url = floorplan.image?.original ?: floorplan.image?.thumbnail ?: return null
    val fileName = UIUtil.getFileNameFromUrl(url)
    if (!Storage.isImageInExternalCacheDir(fileName, context)) {
        d(request, "${request.key}: no stored image $fileName")
        return null
    }
    return Storage.getBitmapFromExternalCacheDir(fileName, context)
}

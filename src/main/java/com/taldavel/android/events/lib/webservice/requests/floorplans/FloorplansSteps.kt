package com.taldavel.android.events.lib.webservice.requests.floorplans

import android.content.Context
import android.graphics.Bitmap
import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.model.Floorplan
import com.taldavel.android.events.lib.utils.Storage
import com.taldavel.android.events.lib.utils.UIUtil
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.BaseRequest
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.commonlibs.d
import com.taldavel.commonlibs.e
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

// The names FloorplansRequest gives to the steps of BaseFetchRequest's chain (see FetchSteps.kt).

fun BaseFetchRequest<*, *>.manageLastModifiedDate(response: Response<ResponseBody>) = checkAuthorization(response)

fun <R : AbstractModel> FlatmapOnErrorFunc(request: BaseFetchRequest<*, R>, level: Int) = request.dependenciesStep(level)

fun DoOnTerminaterFunc(request: BaseFetchRequest<*, *>, level: Int) = request.hideLoaderStep(level)

/**
 * api called as a function: this.getApi().
 */
fun <T : Any> BaseRequest<T, *>.getApi(): T = api

/**
 * The floor plan's image (the original, else the thumbnail), from the external cache where the app
 * keeps images under the conference id and the file name of their url. An image not stored there
 * yet is downloaded there first. Null when it can't be had.
 */
fun loadBitmapFromFile(context: Context, request: BaseFetchRequest<*, *>, floorplan: Floorplan): Bitmap? {
    val url = floorplan.image?.original ?: floorplan.image?.thumbnail ?: return null
    val fileName = UIUtil.getFileNameFromUrl(url)
    if (!Storage.isImageInExternalCacheDir(fileName, context)) {
        d(request, "${request.key}: downloading $url")
        val file = File(context.externalCacheDir, "${AppCache.getInstance().confId}_$fileName")
        try {
            URL(url).openStream().use { input -> FileOutputStream(file).use { output -> Storage.copyFile(input, output) } }
        } catch (ex: IOException) {
            e(request, "${request.key}: cannot download $url", ex)
            file.delete()
            return null
        }
    }
    return Storage.getBitmapFromExternalCacheDir(fileName, context)
}

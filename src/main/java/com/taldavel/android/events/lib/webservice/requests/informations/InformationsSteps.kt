package com.taldavel.android.events.lib.webservice.requests.informations

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.AbstractModel

/**
 * AppCache.setResources under the name InformationsRequest uses: the models are added to the list
 * stored under key, replacing those with the same id.
 */
fun <U : AbstractModel> AppCache.addResourcesList(key: String, list: List<U>) = setResources(key, list)

package com.taldavel.android.events.lib.webservice.requests.organizations

import com.taldavel.android.events.lib.cache.AppCache
import com.taldavel.android.events.lib.model.AbstractModel

/**
 * AppCache.setResources under the name OrganizationsCategoriesRequest uses.
 */
fun <U : AbstractModel> AppCache.setResourcesList(key: String, list: List<U>) = setResources(key, list)

package com.taldavel.android.events.lib.webservice.requests.products

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep
import com.taldavel.android.events.lib.webservice.requests.hideLoaderStep
import com.taldavel.android.events.lib.webservice.requests.updateAppCacheStep

// The names the products requests give to the steps of BaseFetchRequest's chain (see
// FetchSteps.kt). ProductDocumentsRequest imports its own from FetchSteps.kt.

// ProductCategoriesRequest. handleUI runs inside its skipFrame { } and shows the loader at once;
// it takes no state, so the argument is not read. Its step 2 is Response.processResponse(), in
// BaseFetchRequest.
fun BaseFetchRequest<*, *>.handleUI(@Suppress("UNUSED_PARAMETER") unused: Any?) = showLoader()

fun <R : AbstractModel> BaseFetchRequest<*, R>.flatMapLevel(level: Int) = dependenciesStep(level)

fun <R : AbstractModel> BaseFetchRequest<*, R>.storeResult() = updateAppCacheStep()

fun BaseFetchRequest<*, *>.onTerminateAction(level: Int) = hideLoaderStep(level)

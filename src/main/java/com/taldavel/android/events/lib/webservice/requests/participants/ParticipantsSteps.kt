package com.taldavel.android.events.lib.webservice.requests.participants

import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.showLoaderStep

// AttendeesRequest's name for step 1 (see FetchSteps.kt); it posts it with .skipFrame(). Its
// steps 2 and 5 to 7 are operators on the Observable, declared in BaseFetchRequest.

fun BaseFetchRequest<*, *>.executeStep1() = showLoaderStep()

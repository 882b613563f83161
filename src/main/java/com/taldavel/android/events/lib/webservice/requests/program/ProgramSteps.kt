package com.taldavel.android.events.lib.webservice.requests.program

import com.taldavel.android.events.lib.model.AbstractModel
import com.taldavel.android.events.lib.webservice.requests.BaseFetchRequest
import com.taldavel.android.events.lib.webservice.requests.dependenciesStep

// ProgramThemesRequest's name for step 4 (see FetchSteps.kt). The other program requests import
// theirs from FetchSteps.kt.

fun <R : AbstractModel> BaseFetchRequest<*, R>.afterCatchOnErrorResumeNext(level: Int) = dependenciesStep(level)

// Stands in for the code that the host app's `sample` dynamic feature split delivers.
package com.example.sample

import android.content.Context
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.framework.DynamicModule

object SampleModule : DynamicModule {
    override fun initialize(context: Context) {
        Services.Log.debug("SampleModule", "Initialized in ${context.packageName}")
    }
}

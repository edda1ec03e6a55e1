// Stands in for the host framework that loads this module: only what the module calls.
package com.genexus.android.core.framework

import android.content.Context

/** A module that the host starts. */
interface GenexusModule {
    fun initialize(context: Context?)
}

/** The code that a dynamic feature split delivers. */
interface DynamicModule {
    fun initialize(context: Context)
}

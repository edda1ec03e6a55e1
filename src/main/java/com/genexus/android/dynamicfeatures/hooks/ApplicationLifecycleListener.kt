package com.genexus.android.dynamicfeatures.hooks

import com.genexus.android.core.application.LifecycleListeners
import com.genexus.android.core.base.services.IApplication
import com.google.android.play.core.splitcompat.SplitCompat

/**
 * The listener to hook to the [LifecycleListeners.Application.onApplicationCreated] event to add the
 * [SplitCompat.install] call.
 */
internal class ApplicationLifecycleListener : LifecycleListeners.Application {
    /**
     * Installs SplitCompat on the Android application once at creation, so code and resources from
     * splits installed later can be reached without restarting.
     */
    override fun onApplicationCreated(application: IApplication) {
        SplitCompat.install(application.androidApplication)
    }
}

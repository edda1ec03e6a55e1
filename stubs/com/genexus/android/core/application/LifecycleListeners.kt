// Stands in for the host framework that loads this module: only what the module and the example call.
package com.genexus.android.core.application

import android.app.Activity
import android.content.Context
import com.genexus.android.core.base.services.IApplication

interface LifecycleListeners {
    interface Application {
        fun onApplicationCreated(application: IApplication)
    }
}

abstract class OnAttachBaseContextListener {
    abstract fun onAttachBaseContext(activity: Activity, base: Context?)
}

/** Keeps the listeners; the host calls each of them when its application or an activity starts. */
class Lifecycle {
    val applicationListeners = mutableListOf<LifecycleListeners.Application>()
    val activityListeners = mutableListOf<OnAttachBaseContextListener>()

    fun registerApplicationLifecycleListener(listener: LifecycleListeners.Application) {
        applicationListeners.add(listener)
    }

    fun addActivityListener(listener: OnAttachBaseContextListener) {
        activityListeners.add(listener)
    }
}

package com.genexus.android.dynamicfeatures.hooks

import android.app.Activity
import android.content.Context
import com.genexus.android.core.application.OnAttachBaseContextListener
import com.genexus.android.core.base.services.Services
import com.google.android.play.core.splitcompat.SplitCompat

/**
 * A custom [OnAttachBaseContextListener] to notify when a new activity is created so that the
 * [SplitCompat] can be installed successfully in the currently available mini apps.
 */
class AttachBaseContextCallback : OnAttachBaseContextListener() {
    /**
     * Runs at each activity's attachBaseContext. It only installs for activities when the current
     * mini app declares at least one dependency; with no mini app or an empty list it does
     * nothing.
     */
    override fun onAttachBaseContext(activity: Activity, base: Context?) {
        val miniApp = Services.Application.getMiniApp()
        if (miniApp != null && miniApp.getDependencies().getList().isNotEmpty()) {
            SplitCompat.installActivity(activity)
        }
    }
}

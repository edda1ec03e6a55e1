/*
 * Turns on dynamic module support at startup, but only when the super-app settings enable dynamic
 * dependency checking: a manager that installs and loads modules is connected to the services
 * linker, and lifecycle hooks are registered so SplitCompat runs for the application and for
 * activities.
 */
package com.genexus.android.dynamicfeatures

import android.content.Context
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.framework.GenexusModule
import com.genexus.android.dynamicfeatures.hooks.ApplicationLifecycleListener
import com.genexus.android.dynamicfeatures.hooks.AttachBaseContextCallback
import com.genexus.android.dynamicfeatures.managing.DynamicModuleManager

class DynamicFeaturesModule : GenexusModule {
    override fun initialize(context: Context?) {
        // If dynamic checking is disabled, we don't initialize anything.
        if (!Services.SuperApps.getSettings().checkDynamicDependencies) {
            return
        }
        // A null context throws here, before any hook is registered.
        Services.Application.getServicesLinker().connectDynamicModules(DynamicModuleManager(context!!))

        Services.Application.getLifecycle().apply {
            registerApplicationLifecycleListener(ApplicationLifecycleListener())
            addActivityListener(AttachBaseContextCallback())
        }
    }
}

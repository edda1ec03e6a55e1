// Stands in for the host framework that loads this module: only what the module and the example call.
package com.genexus.android.core.base.services

import com.genexus.android.core.application.Lifecycle
import com.genexus.android.core.superapps.dynamic.OnModuleInstallationCallback

/** The host's services; the host sets [Application] and the settings before it starts a module. */
object Services {
    lateinit var Application: IApplication

    object SuperApps {
        private val settings = Settings()
        fun getSettings() = settings
    }

    /** Writes to Android's log. */
    object Log {
        fun debug(tag: String, message: String) {
            android.util.Log.d(tag, message)
        }

        fun error(tag: String, message: String, exception: Throwable) {
            android.util.Log.e(tag, message, exception)
        }
    }
}

class Settings {
    var checkDynamicDependencies = true
}

/** The host's application, with the mini app that runs now, or null. */
class IApplication(val androidApplication: android.app.Application, private val miniApp: MiniApp? = null) {
    private val servicesLinker = ServicesLinker()
    private val lifecycle = Lifecycle()

    fun getServicesLinker() = servicesLinker
    fun getLifecycle() = lifecycle
    fun getMiniApp() = miniApp
}

class MiniApp(private val dependencies: Dependencies) {
    fun getDependencies() = dependencies
}

class Dependencies(private val list: List<String>) {
    fun getList() = list
}

/** Keeps the dynamic modules service where the host reaches it. */
class ServicesLinker {
    var dynamicModules: IDynamicModules? = null
        private set

    fun connectDynamicModules(modules: IDynamicModules) {
        dynamicModules = modules
    }
}

interface IDynamicModules {
    fun isInstalled(moduleName: String): Boolean
    fun install(moduleName: String, callback: OnModuleInstallationCallback)
    fun install(moduleNames: List<String>, callback: OnModuleInstallationCallback)
    fun uninstall(moduleName: String)
    fun uninstall(moduleNames: List<String>)
    fun initialize(moduleName: String): Boolean
}

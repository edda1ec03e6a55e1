/*
 * Resolves a module name to a DynamicModule: the name maps to a class name, a ServiceLoader
 * provider with a matching class name wins, and otherwise the Kotlin object of that class is used,
 * or null.
 */
package com.genexus.android.dynamicfeatures.managing

import com.genexus.android.core.base.services.Services
import com.genexus.android.core.framework.DynamicModule
import java.util.ServiceLoader

/**
 * Helper object that loads dynamic modules classes.
 */
internal class DynamicModuleLoader {
    val availableDynamicModules = DynamicModulesSet()

    inline fun <reified T : DynamicModule> getModule(moduleName: String): T? {
        val className = availableDynamicModules[moduleName] ?: return null

        ServiceLoader.load(T::class.java, T::class.java.classLoader).iterator().forEach {
            val moduleClassName = it::class.java.name
            // A substring match, so a provider whose class name appears anywhere inside the mapped
            // name also matches.
            if (className.contains(moduleClassName)) {
                return it
            }
        }

        return try {
            Class.forName(className).kotlin.objectInstance as T?
        } catch (e: ClassNotFoundException) {
            Services.Log.error(DynamicModuleManager.TAG, "Failed to load dynamic module class", e)
            null
        }
    }
}

/*
 * Checks what starting the module through the example host's startModule leaves behind, depending
 * on the dependency-checking setting. With checking on, a DynamicModuleManager is linked and
 * exactly one activity listener and one application listener are registered. With checking off,
 * nothing is linked and no listener is registered. The first test also fires the application
 * listeners as the host would.
 */
package com.genexus.android.dynamicfeatures

import com.example.host.startModule
import com.genexus.android.core.base.services.IApplication
import com.genexus.android.core.base.services.Services
import com.genexus.android.dynamicfeatures.hooks.ApplicationLifecycleListener
import com.genexus.android.dynamicfeatures.hooks.AttachBaseContextCallback
import com.genexus.android.dynamicfeatures.managing.DynamicModuleManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DynamicFeaturesModuleTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The flag lives in the Services singleton and shapes what startModule wires up, so it must be
     * set before that call in every test.
     */
    private fun start(checkDynamicDependencies: Boolean): IApplication {
        Services.SuperApps.getSettings().checkDynamicDependencies = checkDynamicDependencies
        return startModule(app)
    }

    @Test
    fun initializeLinksTheManagerAndHooksThatInstallSplitCompat() {
        val host = start(true)
        assertTrue(host.getServicesLinker().dynamicModules is DynamicModuleManager)
        val lifecycle = host.getLifecycle()
        assertTrue(lifecycle.activityListeners.single() is AttachBaseContextCallback)
        assertTrue(lifecycle.applicationListeners.single() is ApplicationLifecycleListener)

        // After the listeners run, the application-created hook is expected to have created the
        // splitcompat folder.
        lifecycle.applicationListeners.forEach { it.onApplicationCreated(host) }
        assertTrue(File(app.filesDir, "splitcompat").isDirectory)
    }

    @Test
    fun initializeDoesNothingWithCheckingOff() {
        val host = start(false)
        assertNull(host.getServicesLinker().dynamicModules)
        assertTrue(host.getLifecycle().applicationListeners.isEmpty())
        assertTrue(host.getLifecycle().activityListeners.isEmpty())
    }
}

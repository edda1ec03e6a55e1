/*
 * Exercises the manager that startModule links, against the local-testing splits it copies:
 * install requests, installed checks, initialization and the name-to-class loader. Each test
 * builds a fresh host through the property initializer.
 */
package com.genexus.android.dynamicfeatures.managing

import android.content.Context
import com.example.host.Answer
import com.example.host.startModule
import com.genexus.android.core.framework.DynamicModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Registered in META-INF/services. */
class ProvidedModule : DynamicModule {
    override fun initialize(context: Context) {}
}

@RunWith(RobolectricTestRunner::class)
class DynamicModuleManagerTest {
    private val modules = startModule(RuntimeEnvironment.getApplication()).getServicesLinker().dynamicModules!!

    @Test
    fun installsOneRequestAtATime() {
        // An empty list answers at once, so the text is read without await.
        assertEquals("successful []", Answer().also { modules.install(listOf(), it) }.text)
        assertFalse(modules.isInstalled("sample"))

        val answer = Answer().also { modules.install(listOf("sample", "extra"), it) }
        // While a request is still running, any second install throws, and the first request still
        // ends with both names in request order.
        assertThrows(IllegalStateException::class.java) { modules.install("sample", Answer()) }
        assertEquals("successful [sample, extra]", answer.await())
        assertTrue(modules.isInstalled("sample"))
    }

    @Test
    fun initializesTheMappedModuleWithItsContext() {
        // The sample module logs the package name of the context it receives, and extra yields
        // false.
        assertTrue(modules.initialize("sample"))
        assertEquals("Initialized in com.example.host", ShadowLog.getLogsForTag("SampleModule").single().msg)
        assertFalse(modules.initialize("extra"))
    }

    @Test
    fun loaderTakesAProviderFirstAndAnswersNullForNoModule() {
        val loader = DynamicModuleLoader()
        // A class registered as a provider is returned, while an unknown name and a non-module
        // class both give null.
        loader.availableDynamicModules["provided"] = ProvidedModule::class.java.name
        loader.availableDynamicModules["missing"] = "com.example.Missing"
        loader.availableDynamicModules["plain"] = "java.lang.Object"
        assertTrue(loader.getModule<DynamicModule>("provided") is ProvidedModule)
        assertNull(loader.getModule<DynamicModule>("missing"))
        assertNull(loader.getModule<DynamicModule>("plain"))
    }
}

package com.genexus.android.dynamicfeatures.managing

import com.example.host.Answer
import com.example.host.startModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DynamicModuleManagerTest {
    private val modules = startModule(RuntimeEnvironment.getApplication()).getServicesLinker().dynamicModules!!

    @Test
    fun installsOneRequestAtATime() {
        assertEquals("successful []", Answer().also { modules.install(listOf(), it) }.text)
        assertFalse(modules.isInstalled("sample"))

        val answer = Answer().also { modules.install(listOf("sample", "extra"), it) }
        assertThrows(IllegalStateException::class.java) { modules.install("sample", Answer()) }
        assertEquals("successful [sample, extra]", answer.await())
        assertTrue(modules.isInstalled("sample"))
    }
}

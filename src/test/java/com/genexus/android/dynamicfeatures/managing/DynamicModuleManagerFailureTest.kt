package com.genexus.android.dynamicfeatures.managing

import com.example.host.Answer
import com.example.host.startModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Play Core keeps its local-testing manager in the JVM, so this class starts it with an error set. */
@RunWith(RobolectricTestRunner::class)
class DynamicModuleManagerFailureTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun failuresEndTheRequest() {
        // Written before startModule because the local-testing manager reads it when created, and
        // it is created once per JVM.
        File(app.getExternalFilesDir(null), "local_testing/local_testing_config.xml").apply { parentFile!!.mkdirs() }
            .writeText(
                "<local-testing-config><split-install-errors><split-install-error module=\"busy\"" +
                    " errorCode=\"ACTIVE_SESSIONS_LIMIT_EXCEEDED\"/></split-install-errors></local-testing-config>"
            )
        val host = startModule(app)
        // Installs SplitCompat, which the broken case below relies on.
        host.getLifecycle().applicationListeners.forEach { it.onApplicationCreated(host) }
        val modules = host.getServicesLinker().dynamicModules!!
        fun install(name: String) = Answer().also { modules.install(name, it) }.await()

        assertEquals("failed [busy]", install("busy"))
        // A name with no split file fails as well.
        assertEquals("failed [nosuch]", install("nosuch"))
        // A failure ends only its own request; the next install goes ahead.
        assertEquals("successful [extra]", install("extra"))
        // With SplitCompat installed, a split that is no APK fails verification: the session FAILED.
        File(app.getExternalFilesDir(null), "local_testing/broken.apk").writeText("no apk")
        assertEquals("failed [broken]", install("broken"))
    }
}

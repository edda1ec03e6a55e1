/*
 * Checks that starting HostActivity installs SplitCompat only when the current mini app lists at
 * least one dependency. A null mini app and an empty dependency list must leave no splitcompat
 * folder, while a list naming sample creates it.
 */
package com.genexus.android.dynamicfeatures.hooks

import com.example.host.HostActivity
import com.example.host.startModule
import com.genexus.android.core.base.services.Dependencies
import com.genexus.android.core.base.services.MiniApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** SplitCompat keeps its instance in the JVM, so its files show its first install here. */
@RunWith(RobolectricTestRunner::class)
class AttachBaseContextCallbackTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun startActivity(miniApp: MiniApp?): Boolean {
        startModule(app, miniApp)
        Robolectric.buildActivity(HostActivity::class.java).create()
        return File(app.filesDir, "splitcompat").exists()
    }

    @Test
    fun installsSplitCompatOnlyWhenTheMiniAppHasDependencies() {
        // The negative cases must come first, since once the folder exists it stays for every
        // later call in this JVM.
        assertFalse(startActivity(null))
        assertFalse(startActivity(MiniApp(Dependencies(listOf()))))
        assertTrue(startActivity(MiniApp(Dependencies(listOf("sample")))))
    }
}

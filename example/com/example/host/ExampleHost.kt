// An example host: does the host framework's part to start the module, under Robolectric (README).
package com.example.host

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.Signature
import android.os.Looper
import com.genexus.android.core.base.services.Dependencies
import com.genexus.android.core.base.services.IApplication
import com.genexus.android.core.base.services.MiniApp
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.superapps.dynamic.OnModuleInstallationCallback
import com.genexus.android.dynamicfeatures.DynamicFeaturesModule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import kotlin.system.exitProcess

fun main() {
    // Running through JUnit lets Robolectric set up the Android environment; any failed test exits
    // with status 1.
    val result = JUnitCore.runClasses(ExampleHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Inputs are system properties: checkDynamicDependencies, dependencies and install. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val dependencies = names("dependencies")
        // Set before startModule: with false the module links no service and adds no listener, so
        // this run ends at "linked: false".
        Services.SuperApps.getSettings().checkDynamicDependencies =
            System.getProperty("checkDynamicDependencies", "true").toBoolean()
        // An empty property gives no mini app, and without dependencies the activity hook leaves
        // SplitCompat uninstalled.
        val host = startModule(app, if (dependencies.isEmpty()) null else MiniApp(Dependencies(dependencies)))
        // Called by hand, as the host does once the application exists; this installs SplitCompat.
        host.getLifecycle().applicationListeners.forEach { it.onApplicationCreated(host) }
        // Creating the activity runs attachBaseContext, which calls the activity listeners.
        Robolectric.buildActivity(HostActivity::class.java).create()
        val modules = host.getServicesLinker().dynamicModules
        println("linked: ${modules != null}")
        if (modules == null) return

        val install = names("install")
        // The answer arrives on the main looper, so await idles it; null means no answer came
        // within 20 seconds.
        println("install $install: ${Answer().also { modules.install(install, it) }.await()}")
        install.forEach { println("isInstalled $it: ${modules.isInstalled(it)}") }
        install.forEach { println("initialize $it: ${modules.initialize(it)}") }
        modules.uninstall(install)
    }

    /**
     * Both "" and "a,,b" drop their empty names, giving [] and [a, b].
     */
    private fun names(property: String) = System.getProperty(property, "").split(",").filter { it.isNotEmpty() }
}

/** The host's activity, which tells the activity listeners at attachBaseContext. */
class HostActivity : Activity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // After super, so the listeners get an activity whose base context is already attached.
        Services.Application.getLifecycle().activityListeners.forEach { it.onAttachBaseContext(this, base) }
    }
}

/**
 * Starts the module as the host does, with Play Core's local testing set up as on a device: the
 * splits where it looks for them, and the app signed with their key.
 */
fun startModule(app: Application, miniApp: MiniApp? = null): IApplication {
    // Set before initialize, which links its service and listeners into this IApplication.
    Services.Application = IApplication(app, miniApp)
    val splits = File(app.getExternalFilesDir(null), "local_testing")
    // Overwrites copies left by an earlier run.
    listOf("sample", "extra").forEach { File("target/playstore/$it.apk").copyTo(File(splits, "$it.apk"), true) }
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
        arrayOf(Signature(File("target/playstore/cert.der").readBytes()))
    DynamicFeaturesModule().initialize(app)
    return Services.Application
}

/** Keeps what an install answers. */
class Answer : OnModuleInstallationCallback {
    var text: String? = null

    override fun onModuleInstallationSuccessful(moduleNames: List<String>) {
        text = "successful $moduleNames"
    }

    override fun onModuleInstallationFailed(moduleNames: List<String>) {
        text = "failed $moduleNames"
    }

    /** Runs the main looper until the install answers, for 20 seconds at most. */
    fun await(): String? {
        val end = System.currentTimeMillis() + 20000
        // Posted callbacks run only while the looper is idled, so this keeps idling until one
        // answers or real time runs out.
        while (text == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return text
    }
}

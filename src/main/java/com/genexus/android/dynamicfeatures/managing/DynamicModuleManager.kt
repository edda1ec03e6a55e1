package com.genexus.android.dynamicfeatures.managing

import android.content.Context
import com.genexus.android.core.base.services.IDynamicModules
import com.genexus.android.core.base.services.Services
import com.genexus.android.core.framework.DynamicModule
import com.genexus.android.core.superapps.dynamic.OnModuleInstallationCallback
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.splitinstall.SplitInstallException
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

/**
 * Component that is used to manage dynamic modules installation.
 *
 * Creates and handles a request to download a new module, keeping track of the whole process,
 * and executes a callback to notify the result of said installation.
 */
internal class DynamicModuleManager(
    private val context: Context
) : IDynamicModules {

    private val manager = SplitInstallManagerFactory.create(context)
    private val loader = DynamicModuleLoader()

    /**
     * The list of modules that are being installed or that will soon begin.
     */
    private var currentlyInstallingModules: List<String>? = null

    /**
     * The current id of the active installation session.
     */
    private var currentSessionId: Int? = null

    /**
     * The callback to notify of the result of an installation request.
     */
    private var callback: OnModuleInstallationCallback? = null

    override fun isInstalled(moduleName: String): Boolean {
        return manager.installedModules.contains(moduleName)
    }

    override fun install(moduleName: String, callback: OnModuleInstallationCallback) {
        install(listOf(moduleName), callback)
    }

    override fun install(moduleNames: List<String>, callback: OnModuleInstallationCallback) {
        // Only one installation may run at a time. This stays non-null from request until onFinish
        // clears it.
        if (currentlyInstallingModules != null) {
            throw IllegalStateException("There is already an installation in progress")
        }
        // An empty request reports success at once and keeps no state, so no listener is
        // registered.
        if (moduleNames.isEmpty()) {
            callback.onModuleInstallationSuccessful(moduleNames)
            return
        }

        this.callback = callback
        currentlyInstallingModules = moduleNames

        val request = SplitInstallRequest.newBuilder().also {
            moduleNames.forEach(it::addModule)
        }.build()

        // The listener is registered before starting, so no state update for the new session is
        // missed. It is dropped again in onFinish.
        manager.registerListener(onUpdateListener)
        manager.startInstall(request)
            .addOnSuccessListener(onSuccessListener)
            .addOnFailureListener(onFailureListener)
    }

    override fun uninstall(moduleName: String) {
        uninstall(listOf(moduleName))
    }

    override fun uninstall(moduleNames: List<String>) {
        manager.deferredUninstall(moduleNames)
    }

    override fun initialize(moduleName: String): Boolean {
        val module = loader.getModule<DynamicModule>(moduleName) ?: return false
        module.initialize(context)
        return true
    }

    /**
     * Until this sets the id, onUpdateListener ignores every update, including ones for this same
     * session, so the session's state is fetched again once the id is set.
     */
    private val onSuccessListener = OnSuccessListener<Int> { sessionId ->
        Services.Log.debug(TAG, "Successfully acquired session id '${sessionId}'")
        currentSessionId = sessionId
        manager.getSessionState(sessionId).addOnSuccessListener(onUpdateListener::onStateUpdate)
    }

    private val onFailureListener = OnFailureListener { exception ->
        Services.Log.error(TAG, "Failed to download dynamic module", exception)
        onFailure()
        // This cast assumes startInstall only fails with SplitInstallException; any other
        // exception type throws ClassCastException here. State has already been reset by
        // onFailure.
        when ((exception as SplitInstallException).errorCode) {
            SplitInstallErrorCode.ACTIVE_SESSIONS_LIMIT_EXCEEDED -> {
                checkForActiveDownloads()
            }
        }
    }

    private val onUpdateListener = SplitInstallStateUpdatedListener { state ->
        val newSessionId = state.sessionId()
        // Updates from other sessions share this listener and are ignored, so another install's
        // events never finish this request.
        if (currentSessionId == null || newSessionId != currentSessionId) {
            Services.Log.debug(
                TAG,
                "Received session id '${newSessionId}' doesn't belong to the current installation" +
                    " process '${currentSessionId}'"
            )
            return@SplitInstallStateUpdatedListener
        }

        Services.Log.debug(TAG, "Got an update for session '${currentSessionId}':")
        when (state.status()) {
            SplitInstallSessionStatus.DOWNLOADING -> {
                val progress = state.bytesDownloaded()
                val total = state.totalBytesToDownload()
                Services.Log.debug(TAG, "Downloading module - $progress out of $total")
            }
            SplitInstallSessionStatus.INSTALLED -> {
                Services.Log.debug(TAG, "Module successfully installed")
                onSuccess()
            }
            // FAILED and CANCELED end the request as a failure, so the caller hears the result and
            // a new install can start.
            SplitInstallSessionStatus.FAILED -> {
                Services.Log.debug(TAG, "Failed to download module")
                onFailure()
            }
            SplitInstallSessionStatus.CANCELED -> {
                Services.Log.debug(TAG, "Module installation canceled")
                onFailure()
            }
            SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION -> {
                Services.Log.debug(TAG, "Download requires user confirmation")
                // Confirmation is never shown. The session is cancelled and the request is
                // reported as failed instead.
                manager.cancelInstall(currentSessionId!!)
                onFailure()
            }
            else -> {
                Services.Log.debug(
                    TAG,
                    "Session '$currentSessionId' status is: ${state.status()} ($state)"
                )
            }
        }
    }

    private fun onSuccess() {
        // Notify the callback that the installation was successful for the modules we requested.
        callback?.onModuleInstallationSuccessful(currentlyInstallingModules ?: listOf())
        onFinish()
    }

    private fun onFailure() {
        // Notify the callback that the installation was a failure for the modules we requested.
        callback?.onModuleInstallationFailed(currentlyInstallingModules ?: listOf())
        onFinish()
    }

    /**
     * Resets every field so a new install can start, and unregisters the listener so it gets no
     * more updates.
     */
    private fun onFinish() {
        manager.unregisterListener(onUpdateListener)
        currentSessionId = null
        currentlyInstallingModules = null
        callback = null
    }

    /**
     * Only logs downloading sessions found after a session-limit failure; it doesn't retry.
     */
    private fun checkForActiveDownloads() {
        manager.sessionStates.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                for (state in task.result) {
                    if (state.status() == SplitInstallSessionStatus.DOWNLOADING) {
                        Services.Log.debug(TAG, "There is currently an installation in progress")
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "DynamicModuleManager"
    }
}

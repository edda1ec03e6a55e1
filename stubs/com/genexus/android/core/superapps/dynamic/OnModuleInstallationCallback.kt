// Stands in for the host framework that loads this module: only what the module calls.
package com.genexus.android.core.superapps.dynamic

interface OnModuleInstallationCallback {
    fun onModuleInstallationSuccessful(moduleNames: List<String>)
    fun onModuleInstallationFailed(moduleNames: List<String>)
}

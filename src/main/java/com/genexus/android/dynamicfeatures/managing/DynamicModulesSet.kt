/*
 * Maps each module name to the class name loaded for it.
 */
package com.genexus.android.dynamicfeatures.managing

class DynamicModulesSet : HashMap<String, String>() {
    init {
        put("sample", "com.example.sample.SampleModule")
    }
}

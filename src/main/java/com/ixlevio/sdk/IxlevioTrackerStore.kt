/*
 * React Native module that lets JavaScript store a tracker id in a process-wide static field. The
 * field starts empty, and each call overwrites it.
 */
package com.ixlevio.sdk

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "IxlevioTrackerStore")
class IxlevioTrackerStore(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext)  {
    companion object {
        var trackerId = ""
    }

    override fun getName(): String {
        return "IxlevioTrackerStore"
    }

    @ReactMethod
    fun setTrackerId(trackerId: String) {
        // The Companion qualifier is needed because the parameter shadows the static field.
        Companion.trackerId = trackerId
    }
}

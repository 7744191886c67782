/*
 * React Native module registered under the name OrientationModule; it declares nothing beyond that
 * name.
 */
package com.ixlevio.sdk

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class OrientationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "OrientationModule"
    }
}

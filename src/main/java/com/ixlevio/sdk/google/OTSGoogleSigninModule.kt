/*
 * React Native module registered under the name OTSGoogleSigninModule; it declares nothing beyond
 * that name.
 */
package com.ixlevio.sdk.google

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class OTSGoogleSigninModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "OTSGoogleSigninModule"
    }
}

/*
 * React Native native module that lets JavaScript toggle immersive fullscreen, request an in-app
 * store review and open this app's settings page. Native code can also push events to JavaScript
 * through the static sendEvent. The constructor stores the newest instance in a companion field so
 * sendEvent works without a reference. A shared flag records the last fullscreen request for
 * useFullscreen. Window changes are posted to the UI thread and skipped when no activity is
 * current.
 */
package com.ixlevio.sdk

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.play.core.review.ReviewManagerFactory

class IxlevioUtils(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * JavaScript looks the module up by this string through the bridge, so renaming it breaks
     * callers on the JS side.
     */
    override fun getName(): String {
        return "IxlevioUtils"
    }

    companion object {
        /**
         * Each construction overwrites this, so only the newest module receives sendEvent calls.
         */
        private var mInstance: IxlevioUtils? = null
        /**
         * Set before the UI work is posted, so it reflects the request even when no activity was
         * there to apply it.
         */
        private var fullscreenEnabled = false

        @JvmStatic
        fun sendEvent(eventName: String, params: WritableMap) {
            // Before any module exists, events are dropped without error.
            mInstance?.let {
                if (it.reactApplicationContext == null) return@let
                it.reactApplicationContext.getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                )?.emit(eventName, params)
            }
        }

        @JvmStatic
        fun useFullscreen(): Boolean {
            return fullscreenEnabled
        }
    }

    init {
        mInstance = this
    }

    @ReactMethod
    fun onFullScreen() {
        fullscreenEnabled = true
        // System UI visibility must be changed on the UI thread, and ReactMethod calls arrive off
        // it.
        UiThreadUtil.runOnUiThread(Runnable {
            val activity = reactApplicationContext.currentActivity ?: return@Runnable
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and the
            // LAYOUT flags keep content sized as if the bars were hidden.
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        })
    }

    @ReactMethod
    fun offFullScreen() {
        fullscreenEnabled = false
        UiThreadUtil.runOnUiThread(Runnable {
            val activity = reactApplicationContext.currentActivity ?: return@Runnable
            val window = activity.window ?: return@Runnable
            val decorView = window.decorView ?: return@Runnable
            // Assigning only LAYOUT_STABLE clears every hide and fullscreen flag that onFullScreen
            // set.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        })
    }

    @ReactMethod
    fun requestStoreReview() {
        val manager = ReviewManagerFactory.create(reactApplicationContext)
        // The review runs in two steps: first obtain a ReviewInfo, then launch the flow with it. A
        // failed request is ignored, and JavaScript gets no callback.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                // Launching needs an activity, so the review is skipped if none is current when
                // the request completes.
                val activity = reactApplicationContext.currentActivity ?: return@addOnCompleteListener
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener {
                    Log.d("IxlevioUtils", "requestReviewFlow is finished")
                }
            }
        }
    }

    @ReactMethod
    fun openPermissionSettings() {
        val appPackage: String = reactApplicationContext.packageName
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$appPackage")
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK is needed when this falls back to the application context, which has no
        // activity task to start into.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        (reactApplicationContext.currentActivity ?: reactApplicationContext).startActivity(intent)
    }
}

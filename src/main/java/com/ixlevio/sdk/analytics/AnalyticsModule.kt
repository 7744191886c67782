/*
 * Every construction overwrites the static slot, so instance() returns the newest module and
 * native code can emit without holding a React context. logSubscribeEvent packs a purchase into
 * params and routes it through customevent, which wraps name and params into one map before
 * emitting.
 */
package com.ixlevio.sdk.analytics

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Hands analytics events to JS as the device event "IxlevioAnalyticsEvent" ({name, params}),
 * where the app's analytics layer records them.
 */
class AnalyticsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * Calling instance() before any module exists throws UninitializedPropertyAccessException.
         */
        private lateinit var last: AnalyticsModule

        /** The last module constructed. */
        @JvmStatic
        fun instance(): AnalyticsModule = last
    }

    init {
        last = this
    }

    override fun getName(): String {
        return "AnalyticsModule"
    }

    fun customevent(name: String, params: WritableMap) {
        val event = Arguments.createMap()
        event.putString("name", name)
        event.putMap("params", params)
        reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("IxlevioAnalyticsEvent", event)
    }

    fun logSubscribeEvent(kind: String, orderId: String?, currency: String, amount: Float) {
        val params = Arguments.createMap()
        params.putString("order_id", orderId)
        params.putString("currency", currency)
        // Widened to fit the map's double field; for example, 4.99f becomes 4.989999771118164.
        params.putDouble("value", amount.toDouble())
        customevent(kind, params)
    }
}

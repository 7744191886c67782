/*
 * Dispatches activity results to callbacks keyed by request code. It checks this instance's own
 * map first, then a map shared by all instances. An instance registration replaces an earlier one
 * for the same code. onActivityResult returns whatever the matched callback returns, or false when
 * neither map has the code.
 */
package com.ixlevio.sdk

import android.content.Intent
import java.util.HashMap

public class CallbackManagerImpl : CallbackManager {
    private val callbacks = HashMap<Int, Callback>()


    public fun registerCallback(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    public fun unregisterCallback(requestCode: Int) {
        callbacks.remove(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode]
        return if (callback != null) {
            callback.onActivityResult(resultCode, data)
        } else runStaticCallback(requestCode, resultCode, data)

    }

    companion object {

        private val staticCallbacks = HashMap<Int, Callback>()

        @JvmStatic
        @Synchronized
        fun registerStaticCallback(requestCode: Int, callback: Callback) {
            // A second static registration for a code already present is ignored, so the first
            // callback stays.
            if (staticCallbacks.containsKey(requestCode)) {
                return
            }

            staticCallbacks[requestCode] = callback
        }

        @JvmStatic
        @Synchronized
        private fun getStaticCallback(requestCode: Int): Callback? {
            return staticCallbacks[requestCode]
        }

        @JvmStatic
        private fun runStaticCallback(requestCode: Int, resultCode: Int, data:Intent?): Boolean {
            // The lookup goes through the synchronized getter, so it takes the same lock as
            // registration.
            val callback = getStaticCallback(requestCode)
            return if (callback != null) {
                callback.onActivityResult(resultCode, data)
            } else false
        }
    }


    /**
     * Any activity wishing to use the callback manager must call the onActivityResult method of
     * this class from the onActivityResult method defined in the activity
     */
    interface Callback {
        fun onActivityResult(resultCode: Int, data:Intent?): Boolean
    }
}

/*
 * Defines activity-result dispatch; Factory.create returns a new CallbackManagerImpl on every
 * call.
 */
package com.ixlevio.sdk

import android.content.Intent

public interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    public object Factory {
        fun create(): CallbackManager {
            return CallbackManagerImpl()
        }
    }
}

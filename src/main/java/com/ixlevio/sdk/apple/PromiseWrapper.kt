/*
 * Wraps a React Native Promise so that it is settled at most once. Each resolve or reject overload
 * forwards to the wrapped promise and then drops the reference. Any later call, through whichever
 * overload, finds parent null and does nothing, so code with several completion paths can call
 * freely without settling the bridge promise twice.
 */
package com.ixlevio.sdk.apple

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/**
 * Null once the promise has been settled, and never set back to a non-null value.
 */
class PromiseWrapper(private var parent: Promise?) : Promise {
  override fun resolve(value: Any?) {
    parent?.resolve(value)
    // Clearing after forwarding is what turns a second resolve or reject into a silent no-op.
    parent = null
  }

  override fun reject(code: String, message: String?) {
    parent?.reject(code, message)
    parent = null
  }

  override fun reject(code: String, throwable: Throwable?) {
    parent?.reject(code, throwable)
    parent = null
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) {
    parent?.reject(code, message, throwable)
    parent = null
  }

  override fun reject(throwable: Throwable) {
    parent?.reject(throwable)
    parent = null
  }

  override fun reject(throwable: Throwable, userInfo: WritableMap) {
    parent?.reject(throwable, userInfo)
    parent = null
  }

  override fun reject(code: String, userInfo: WritableMap) {
    parent?.reject(code, userInfo)
    parent = null
  }

  override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) {
    parent?.reject(code, throwable, userInfo)
    parent = null
  }

  override fun reject(code: String, message: String?, userInfo: WritableMap) {
    parent?.reject(code, message, userInfo)
    parent = null
  }

  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
    parent?.reject(code, message, throwable, userInfo)
    parent = null
  }

  @Deprecated(message = "Prefer passing a module-specific error code to JS.", replaceWith = ReplaceWith("reject(code, message)"))
  override fun reject(message: String) {
    parent?.reject(message)
    parent = null
  }
}

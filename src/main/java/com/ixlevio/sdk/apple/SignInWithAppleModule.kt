/*
 * Runs an Apple sign-in flow from React Native in a Chrome Custom Tab. startLogin stores the JS
 * promise in a PromiseWrapper, builds the authorize URL and binds to Chrome's Custom Tabs service;
 * once connected, the URL opens in the current activity. The outcome arrives through the callback
 * registered in init under CODE, which reads the returned URI's query parameters, settles the
 * stored promise and unbinds. waitingPromise and connection are shared by these paths, and at most
 * one login is pending at a time.
 */
package com.ixlevio.sdk.apple

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.ixlevio.sdk.CallbackManagerImpl
import com.ixlevio.sdk.ChromeTabState
import java.security.SecureRandom

/**
 * reactContext is asserted non-null here, so passing null throws during construction.
 */
class SignInWithAppleModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext!!){
  /**
   * Promise of the pending login, or null when none is waiting; wrapped so the service and result
   * callbacks can each reject without double-settling.
   */
  private var waitingPromise: PromiseWrapper? = null
  private var connection: CustomTabsServiceConnection? = null

  override fun getName(): String {
    return "SignInWithAppleModule"
  }

  @ReactMethod
  fun startLogin(options: ReadableMap, promise: Promise) {
    // A login still pending is given up for this one.
    waitingPromise?.reject("cancelled", "cancelled")
    // Unbinds the previous login's service connection before a new one replaces it.
    disconnect()
    waitingPromise = PromiseWrapper(promise)

    val clientId = options.getString("clientId")
    val redirectUri = options.getString("redirectUri")
    val scope = options.getString("scope")
    val edition = options.getString("edition")
    val scheme = options.getString("scheme")
    // state looks like "aB3x.<edition>.applesignin.<scheme>": four random characters, then
    // edition, Authority and scheme joined by dots.
    val state = getRandomString(4) + "." + edition + "." + Authority + "." + scheme

    val baseUri = "https://appleid.apple.com/auth/authorize"
    val builder = Uri.parse(baseUri).buildUpon()
    builder.appendQueryParameter("response_type", "code")
    builder.appendQueryParameter("client_id", clientId)
    builder.appendQueryParameter("redirect_uri", redirectUri)
    builder.appendQueryParameter("scope", scope)
    builder.appendQueryParameter("state", state)
    builder.appendQueryParameter("response_mode", "form_post")
    val uri = builder.build()
    Log.d("SignInWithAppleModule", "uri " + uri)

    connection = object : CustomTabsServiceConnection() {
      override fun onCustomTabsServiceConnected(componentName: ComponentName, customTabsClient: CustomTabsClient) {
        Log.w("SignInWithAppleModule", "onCustomTabsServiceConnected")
        // No tab is opened unless a login is still pending.
        if (waitingPromise == null) return
        val customTabsIntent = CustomTabsIntent.Builder()
                .build()
        // The result callback sets this back to false.
        ChromeTabState.isEnabled = true
        reactApplicationContext.currentActivity?.let { customTabsIntent.launchUrl(it, uri) }
      }

      override fun onServiceDisconnected(componentName: ComponentName) {
        Log.w("SignInWithAppleModule", "onServiceDisconnected")
        // The wrapper is left in place, so a later result for this login finds it already settled
        // and forwards nothing.
        waitingPromise?.reject("SERVICEDISCONNECTED", "onServiceDisconnected:$componentName")
      }

      override fun onBindingDied(name: ComponentName) {
        Log.w("SignInWithAppleModule", "onBindingDied: $name")
        ChromeTabState.isEnabled = false
        waitingPromise?.reject("ONBINDINGDIED", "onBindingDied:$name")
      }
    }

    val bindingSuccess = reactApplicationContext.currentActivity?.let {
      CustomTabsClient.bindCustomTabsService(it, "com.android.chrome", connection!!)
    }
    // bindingSuccess is null when there is no current activity, which also counts as failure.
    if (bindingSuccess != true) {
      // Rejects the raw promise and drops the wrapper, leaving no login pending.
      promise.reject("BINDINGFAILED", "unable to call CustomTabsClient.bindCustomTabsService")
      waitingPromise = null
    }
  }

  /**
   * Unbinds the stored connection, if any, and forgets it; calling it again does nothing.
   */
  fun disconnect() {
    if (connection != null) {
      reactApplicationContext.currentActivity?.unbindService(connection!!)
      connection = null
    }
  }

  companion object {
    const val Authority = "applesignin"
    /**
     * Request code under which the result callback is registered in init.
     */
    const val CODE = 9435

    private const val ALLOWED_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    /**
     * Draws each character uniformly from the 62 letters and digits; for a size of 4 that gives
     * 62^4 = 14,776,336 possible prefixes.
     */
    private fun getRandomString(sizeOfRandomString: Int): String {
      val random = SecureRandom()
      val sb = StringBuilder(sizeOfRandomString)
      for (i in 0 until sizeOfRandomString)
        sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
      return sb.toString()
    }
  }

  init {
    CallbackManagerImpl.registerStaticCallback(CODE, object : CallbackManagerImpl.Callback {
      // Cleared first, so the flag resets even when no login is pending.
      override fun onActivityResult(resultCode: Int, data: Intent?): Boolean {
        ChromeTabState.isEnabled = false;
        if (waitingPromise == null) return false

        // User canceled, or came back with no redirect
        if (resultCode == Activity.RESULT_CANCELED || data?.data == null) {
          waitingPromise?.reject("cancelled", "cancelled")
          waitingPromise = null
          disconnect()
          return true
        }

        val uri = data?.data ?: return false
        if (resultCode == Activity.RESULT_OK) {
          val errorParam = uri.getQueryParameter("error")
          if (errorParam != null) {
            // user_cancelled_authorize maps to the same "cancelled" code as a dismissed tab; any
            // other value becomes SERVERERROR with that value as the message.
            if (errorParam == "user_cancelled_authorize") {
              waitingPromise?.reject("cancelled", "cancelled")
            } else {
              waitingPromise?.reject("SERVERERROR", errorParam)
            }

          } else {
            val idToken = uri.getQueryParameter("id_token")
            val result = Arguments.createMap()
            result.putString("provider", "apple")
            // If id_token is absent, idToken is null and the token key is written as null.
            result.putString("token", idToken)
            val extra = Arguments.createMap()
            // Names are added only when present, so extra may be an empty map.
            uri.getQueryParameter("family_name")
              ?.let { familyName -> extra.putString("familyName", familyName) }
            uri.getQueryParameter("given_name")
              ?.let { givenName -> extra.putString("givenName", givenName) }
            result.putMap("extra", extra);
            waitingPromise?.resolve(result)
          }
        }

        // Every path past the cancel check ends here, clearing the pending login and unbinding the
        // service.
        waitingPromise = null
        disconnect()
        return true
      }
    })
  }
}

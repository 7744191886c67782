/*
 * Hosts the React component named deploygate and forwards Android lifecycle and intent events to
 * the SDK. On create it attaches billing to the activity lifecycle, registers for remote
 * notifications, prepares notification channels and then inspects the launching intent.
 * onNewIntent repeats the same intent checks for later intents. Activity results, returns from the
 * sign-in tab and Apple sign-in redirects all pass through the shared
 * MainApplication.callbackManager, keyed by request code.
 */
package com.ixlevio.deploygate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.ixlevio.sdk.ChromeTabState
import com.ixlevio.sdk.apple.SignInWithAppleModule
import com.ixlevio.sdk.billing.BillingClientLifecycle
import com.ixlevio.sdk.notifications.DontGoNotificationModule
import com.ixlevio.sdk.notifications.NotificationChannelBuilder
import com.ixlevio.sdk.notifications.Remote

class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String {
    return "deploygate"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // As a lifecycle observer, the billing object receives this activity's lifecycle events.
    lifecycle.addObserver(BillingClientLifecycle.getInstance(applicationContext))
    val remote = Remote.instanceOrDefault(this, MessagingService.APP)
    // register is skipped when instanceOrDefault returns null.
    remote?.register(this)
    Remote.prepareChannels(this, MessagingService());
    Remote.checkNotification(this, this.intent)
    checkAppleSignIn(this.intent)
  }

  override fun onResume() {
    super.onResume()
    // The sign-in tab is still marked open: the user came back without finishing it.
    if (ChromeTabState.isEnabled) {
      MainApplication.callbackManager.onActivityResult(SignInWithAppleModule.CODE, Activity.RESULT_CANCELED, null)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Every result also goes to the shared callback manager, so a module waiting on that request
    // code receives it.
    MainApplication.callbackManager.onActivityResult(requestCode, resultCode, data)
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    // Runs when the user chooses to leave the activity, for example by pressing Home.
    DontGoNotificationModule.show(this)
  }

  private fun checkAppleSignIn(intent: Intent?) {
    // The safe-call chain turns a null intent, or an intent with no data URI, into null, which
    // does not match. A match is reported as a successful result under the Apple sign-in code,
    // with the whole intent as its data.
    if (intent?.data?.host == SignInWithAppleModule.Authority) {
      MainApplication.callbackManager.onActivityResult(SignInWithAppleModule.CODE, Activity.RESULT_OK, intent)
    }
  }

  override public fun onNewIntent(intent: Intent) {
    // For an intent delivered to an existing instance, this repeats the notification and sign-in
    // checks that onCreate does.
    super.onNewIntent(intent)
    Remote.checkNotification(this, intent)
    checkAppleSignIn(intent)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Configuration changes are also passed to the React instance manager so the React side sees
    // them.
    reactInstanceManager.onConfigurationChanged(this, newConfig)
  }
}

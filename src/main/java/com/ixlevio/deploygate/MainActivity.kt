package com.ixlevio.deploygate

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.ixlevio.sdk.notifications.NotificationChannelBuilder
import com.ixlevio.sdk.notifications.Remote

class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String {
    return "deploygate"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val remote = Remote.instanceOrDefault(this, MessagingService.APP)
    remote?.register(this)
    Remote.prepareChannels(this, MessagingService());
    Remote.checkNotification(this, this.intent)
  }

  override public fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    Remote.checkNotification(this, intent)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    reactInstanceManager.onConfigurationChanged(this, newConfig)
  }
}

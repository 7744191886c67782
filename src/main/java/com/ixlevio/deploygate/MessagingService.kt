/*
 * Handles Firebase Cloud Messaging events and provides the app's notification channels. Each
 * incoming message becomes a notification that opens MainActivity. Each new token is passed to the
 * SDK's Remote object for device registration under the APP name. As a NotificationChannelBuilder,
 * the class creates a category's channel only if none exists, and it reports a single known
 * channel id.
 */
package com.ixlevio.deploygate

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlevio.sdk.notifications.MessageBuilder
import com.ixlevio.sdk.notifications.NotificationChannelBuilder
import com.ixlevio.sdk.notifications.Remote

class MessagingService : FirebaseMessagingService(), NotificationChannelBuilder {
  companion object {
    const val APP = "deploygate"
    private const val TAG = "MessagingService"
  }

  override fun onMessageReceived(remote: RemoteMessage) {
    Remote.instanceOrDefault(this, APP)
    val builder = MessageBuilder(this, MainActivity::class.java, this)
    builder.sendNotification(remote)
  }

  override fun onNewToken(token: String) {
    Log.d(TAG, "Refreshed token")
    // When instanceOrDefault returns null, the refreshed token is not forwarded anywhere.
    Remote.instanceOrDefault(this, APP)?.registerOrUpdateDevice(token, this)
  }

  override fun buildChannel(context: Context, category: String) {
    val notificationManager = context.getSystemService(NotificationManager::class.java)
    val oldCh = notificationManager?.getNotificationChannel(category)
    // An existing channel is left as it is. Android keeps a channel's settings once it has been
    // created, so later edits to the name, sound or importance here do not reach devices that
    // already have the channel.
    if (notificationManager != null && oldCh == null) {
      val ch = NotificationChannel(category, "General", NotificationManager.IMPORTANCE_DEFAULT).apply {
        description = "Deploygate Notifications"
        enableVibration(true)
        enableLights(true)
        // The sound is the raw resource named others from this app's package, referenced through
        // an android.resource URI.
        setSound(Uri.parse("android.resource://${context.packageName}/raw/others"), AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
      }
      notificationManager.createNotificationChannel(ch)
    }
  }

  override fun knownChannels(): ArrayList<String> {
    val ans = arrayListOf<String>()
    // The single channel id this builder reports.
    ans.add("com.ixlevio.deploygate.default")
    return ans
  }
}

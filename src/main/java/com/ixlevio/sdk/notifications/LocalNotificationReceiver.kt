/*
 * A missing id extra, a missing Local instance or a missing stored entry each ends the method
 * without posting. The store is opened for each broadcast and closed before posting, and the
 * channel is built right before the notification so the channel ID it names exists.
 */
package com.ixlevio.sdk.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Receives the alarm Local arms for a stored notification, posts it under the hash of its id and
 * removes it from the store.
 */
class LocalNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(NotifyBootListener.NOTIFICATION_ID) ?: return
        val local = Local.getInstance() ?: return
        val store = NotificationStore(context)
        val item = store.getNotificationById(id)
        // The entry is removed before the null check, so a repeated broadcast for this id finds
        // nothing and returns.
        store.removeNotification(arrayListOf(id))
        store.close()
        if (item == null) return

        // A null category falls back to the first known channel; first() requires that list to be
        // non-empty.
        val channelId = item.content.category ?: local.channelBuilder.knownChannels().first()
        local.channelBuilder.buildChannel(context, channelId)
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // id.hashCode() serves as both the PendingIntent request code and the notification id, so
        // a later post for the same id replaces this one.
        val pendingIntent = PendingIntent.getActivity(context, id.hashCode(), open, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(item.content.title)
            .setContentText(item.content.body)
            .setSmallIcon(context.resources.getIdentifier("ic_notification_fallback", "drawable", context.packageName))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id.hashCode(), notification.build())
    }
}

/*
 * Holds and shows one high-priority local notification that urges the player not to leave, using
 * text pushed from React Native or a plural string built from play time against a goal. The
 * module's constructor and bridge methods only write shared companion fields, and the static show
 * entry points read those same fields, so the last value written from any instance is the one
 * used. Nothing is posted until setEnabled(true) has been called and a module has been constructed
 * with the activity class to open. The show(Context) entry point picks between custom text and the
 * computed play-time text, and both end in one private builder that creates the channel on demand
 * and posts it.
 */
package com.ixlevio.sdk.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixlevio.core.R
import kotlin.math.ceil
import kotlin.math.max

class DontGoNotificationModule(reactContext: ReactApplicationContext?,
                               cls: Class<*>,
                               notificationIconRes: Int) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "DontGoNotificationModule"
    }

    init {
        // These go into companion fields, so a later module instance replaces the class and icon
        // for every caller; show returns early while intentClass is still null.
        DontGoNotificationModule.intentClass = cls
        DontGoNotificationModule.cNotificationIconRes = notificationIconRes
    }

    @ReactMethod
    fun updateGameTime(playedToday: Int, goal: Int) {
        // Overwrites today's total, while addPlayTime adds to it, so a later update from the
        // bridge discards any locally added time.
        DontGoNotificationModule.goal = goal
        DontGoNotificationModule.playedToday = playedToday
    }

    @ReactMethod
    fun setEnabled(enabled: Boolean) {
        DontGoNotificationModule.enabled = enabled
    }

    companion object {
        var title: String? = null
        var text: String? = null
        var goal = 0
        var playedToday = 0
        /**
         * Nothing is shown until this is set to true from the bridge.
         */
        var enabled = false
        private var intentClass: Class<*>? = null
        var cNotificationIconRes = 0
        const val DONT_GO_CHANNEL = "200"
        @JvmField
        var gameOpened = false

        @ReactMethod
        @JvmStatic
        fun setLeaveNotificationText(title: String?, text: String?) {
            DontGoNotificationModule.title = title
            DontGoNotificationModule.text = text
        }

        @ReactMethod
        @JvmStatic
        fun clearLeaveNotification() {
            // Once both are null, show(Context) falls back to the computed play-time text.
            title = null
            text = null
        }

        @JvmStatic
        fun addPlayTime(playedThisSession: Int) {
            playedToday += playedThisSession
        }

        @JvmStatic
        fun show(context: Context) {
            // Custom text takes priority and returns early, so gameOpened is left unchanged on
            // this path.
            if (title != null && text != null) {
                show(context, title!!, text!!)
                return
            }
            if (!gameOpened) {
                show(context, 0)
            }
            gameOpened = false
        }

        fun getGameContent(context: Context, currentSessionPlay: Int): String? {
            // Returns null when goal and playedToday are both zero, or when the goal is already
            // passed. For example, goal 1800, playedToday 600 and session 100 leave 1100, which
            // gives ceil(1100 / 60) = 19; a remainder of exactly 0 still yields 1 because of the
            // max.
            if (!(goal == 0 && playedToday == 0) && goal >= playedToday + currentSessionPlay) {
                val mins = max(ceil(((goal - playedToday - currentSessionPlay).toFloat() / 60F).toDouble()).toInt(), 1)
                return context.resources.getQuantityString(R.plurals.notification_dont_go_desc, mins, mins)
            }
            return null
        }

        private fun show(context: Context, pushTitle: String, pushContent: String) {
            if (!enabled || intentClass == null) {
                return
            }

            val nm = context.getSystemService(NotificationManager::class.java)
            // The channel is created only when it is missing, so later changes to its settings
            // here will not reach devices that already have it.
            if (nm != null && nm.getNotificationChannel(DONT_GO_CHANNEL) == null) {
                val name: CharSequence = context.getString(R.string.dont_go_channel)
                val description = context.getString(R.string.dont_go_channel_desc)
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(DONT_GO_CHANNEL, name, importance)
                mChannel.description = description
                mChannel.enableVibration(true)
                mChannel.enableLights(true)
                mChannel.setSound(Uri.parse("android.resource://" + context.packageName + "/raw/others"), LocalNotificationsModule.createAudioAttributes())
                nm.createNotificationChannel(mChannel)
            }

            val intent = Intent(context.applicationContext, intentClass)
            intent.action = Intent.ACTION_VIEW
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("notification_type", "dont-go")

            // From Android 12 onward a PendingIntent must declare its mutability explicitly, which
            // is why FLAG_MUTABLE is added only there.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getActivity(context, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val notificationBuilder = NotificationCompat.Builder(context, DONT_GO_CHANNEL)
                    .setSmallIcon(cNotificationIconRes)
                    .setColorized(false)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(pushTitle)
                    .setContentText(pushContent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(pushContent))
            val notificationManager = NotificationManagerCompat.from(context)
            // The fixed notification id and request code mean each call replaces the previous
            // notification, and FLAG_UPDATE_CURRENT refreshes the intent extras.
            notificationManager.notify(200, notificationBuilder.build())
        }

        @JvmStatic
        fun show(context: Context, currentSessionPlay: Int) {
            if (!enabled || intentClass == null) {
                return
            }

            val pushTitle = context.getString(R.string.notification_dont_go_title)
            val pushContent = getGameContent(context, currentSessionPlay)
            // A blank title string or no play-time text stops the call without posting anything.
            if (pushTitle.isBlank() || pushContent == null) {
                return
            }
            show(context, pushTitle, pushContent)
        }
    }
}

/*
 * Schedules, lists and cancels stored local notifications by pairing a persistent
 * NotificationStore with AlarmManager alarms keyed by the notification id. A single instance is
 * created through prepare and read back with getInstance, and it carries the broadcast class used
 * for every alarm PendingIntent. Scheduling stores the item first and only then arms an alarm,
 * while cancellation removes the stored item, the alarm and any shown notification. The device
 * boot time is approximated as wall clock minus elapsed realtime and saved in SharedPreferences.
 * When that value shifts, the device is treated as rebooted and every stored alarm is re-armed,
 * because alarms do not survive a reboot.
 */
package com.ixlevio.sdk.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import java.util.Calendar
import kotlin.math.abs
import org.json.JSONException

class Local private constructor(var broadcastClass: Class<*>, var channelBuilder: NotificationChannelBuilder) {
    private fun createNotificationChannel(context: Context, category: String) {
        this.channelBuilder.buildChannel(context, category)
    }

    /**
     * Returns false for an empty id, a missing channel or a channel with importance NONE;
     * otherwise the result follows the app-wide notification setting.
     */
    fun getNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        if (channelId.isNotEmpty()) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = manager.getNotificationChannel(channelId)
            if (channel == null) { // Channel not found
                return false
            } else {
                return if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                    // Do not allow notifications with this channel
                    false
                } else {
                    // If channel is valid then check if notification is enabled
                    NotificationManagerCompat.from(context).areNotificationsEnabled()
                }
            }
        }

        return false
    }

    fun schedule(context: Context, args: NotificationItem) {
        Log.d("LocalNotifications", "schedule")

        val id = args.identifier
        val store = NotificationStore(context)
        // The item is stored even when its trigger turns out to be in the past further down.
        val added = store.addNotification(id, args)
        store.close()

        val category = args.content.category
        if (category != null) {
            createNotificationChannel(context, category)
        }

        val trigger = args.trigger
        val triggerDate = NotificationUtils.parseTrigger(trigger)
        val delay = NotificationUtils.calculateDelay(triggerDate)
        Log.d("schedule-delay", "" + delay)
        if (delay < 0) {
            Log.d("schedule", "This notification is old")
            return
        }

        // A false result is taken to mean the id already existed, so any previously armed alarm
        // and shown notification for it are cancelled before re-arming.
        if (!added) {
            cancelScheduledNotification(context, id)
        }

        // An alarm is armed here only below Android 12 (API 31); on later versions this method
        // only stores the item and creates its channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val notificationIntent = NotificationUtils.toScheduleNotificationIntent(context, this.broadcastClass, id)
            val am = getAlarmManager(context)
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerDate, notificationIntent)
        }
    }

    fun cancelAll(context: Context) {
        // Alarms are cancelled while the store still lists their ids, and only then is the store
        // emptied; reversing the order would leave alarms with no ids to cancel them by.
        cancelAllScheduledNotifications(context)

        val store = NotificationStore(context)
        store.deleteAll()
        store.close()
    }

    fun cancel(context: Context, ids: ArrayList<String>) {
        val store = NotificationStore(context)

        store.removeNotification(ids)

        for (notificationID in ids) {
            cancelScheduledNotification(context, notificationID)
        }

        store.close()
    }

    fun rescheduleIfNeeded(context: Context) {
        Log.d("rescheduleIfNeeded", "start")

        val sharedPreferences = context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE)
        val currentTimeInMillis = Calendar.getInstance().timeInMillis
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastElapsedAfterBoot = sharedPreferences.getLong(LAST_ELAPSED_AFTER_BOOT, 0L)
        val lastRuntime = sharedPreferences.getLong(LAST_RUNTIME, 0L)
        // On first run the current clock pair is only saved as the baseline, and nothing is
        // rescheduled.
        if (lastRuntime == 0L && lastElapsedAfterBoot == 0L) {
            sharedPreferences.edit().putLong(LAST_ELAPSED_AFTER_BOOT, elapsedRealtime).putLong(LAST_RUNTIME, currentTimeInMillis).apply()
            return
        }

        // A changed boot time (wall clock minus elapsed time) means the device was rebooted
        val diff = (lastRuntime - lastElapsedAfterBoot) - (currentTimeInMillis - elapsedRealtime)

        Log.d("rescheduleIfNeeded", "Diff: " + abs(diff))
        // Up to 5000 ms of drift is accepted. For example, a saved boot time of 600000 (1000000 -
        // 400000) against a current one of 1400000 (1500000 - 100000) gives a difference of
        // 800000, which counts as a reboot.
        if (abs(diff) > 5000) {
            Log.d("rescheduleIfNeeded", "Device rebooted!")
            Log.d("rescheduleIfNeeded", (lastRuntime - lastElapsedAfterBoot).toString() + " - " + (currentTimeInMillis - elapsedRealtime))
            // In this branch the baseline is not saved here, because reschedule writes it when it
            // finishes.
            reschedule(context)
        } else {
            sharedPreferences.edit().putLong(LAST_ELAPSED_AFTER_BOOT, elapsedRealtime).putLong(LAST_RUNTIME, currentTimeInMillis).apply()
        }
    }

    fun reschedule(context: Context) {
        val store = NotificationStore(context)
        val notifications = store.listAll()
        val itemsToRemove = ArrayList<String>()
        for (id in notifications.keys) {
            try {
                val item = notifications[id]
                val trigger = item!!.getString("trigger")
                val triggerDate = NotificationUtils.parseTrigger(trigger)
                val delay = NotificationUtils.calculateDelay(triggerDate)
                Log.d("reschedule-delay", "" + delay)
                // Items whose trigger has passed are collected and removed from the store in one
                // call after the loop ends.
                if (delay < 0) {
                    itemsToRemove.add(id)
                    continue
                }

                val notificationIntent = NotificationUtils.toScheduleNotificationIntent(context, this.broadcastClass, id)
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerDate, notificationIntent)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if (itemsToRemove.size > 0) {
            store.removeNotification(itemsToRemove)
        }

        store.close()

        val currentTimeInMillis = Calendar.getInstance().timeInMillis
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Saves the new boot baseline, so the next rescheduleIfNeeded compares against this boot
        // and does not re-arm everything again.
        context.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).edit().putLong(LAST_ELAPSED_AFTER_BOOT, elapsedRealtime).putLong(LAST_RUNTIME, currentTimeInMillis).apply()
    }

    fun list(context: Context): List<String> {
        // Listing first runs the reboot check, so stored alarms are re-armed before their ids are
        // returned.
        rescheduleIfNeeded(context)
        val store = NotificationStore(context)
        val ids = store.listIds()
        store.close()
        return ids
    }

    @Throws(IllegalAccessException::class)
    fun scan(context: Context, from: String, to: String): List<NotificationItem> {
        val store = NotificationStore(context)
        val items = store.scan(from, to)
        store.close()
        return items
    }

    fun cancelAllScheduledNotifications(context: Context) {
        val store = NotificationStore(context)

        val notifications = store.listIds()

        for (notificationID in notifications) {
            cancelScheduledNotification(context, notificationID)
        }

        store.close()
    }

    private fun cancelScheduledNotification(context: Context, notificationIDString: String) {
        // The PendingIntent is rebuilt from the same broadcast class and id, which is what lets
        // AlarmManager.cancel match the alarm armed in schedule or reschedule.
        val notificationIntent = NotificationUtils.toScheduleNotificationIntent(context, this.broadcastClass, notificationIDString)

        val am = getAlarmManager(context)
        am.cancel(notificationIntent)

        val nm = notificationManager(context)
        // A shown notification is cleared using the hashCode of the id string as its integer
        // notification id.
        nm.cancel(notificationIDString.hashCode())
    }

    private fun notificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    companion object {
        private var mLocal: Local? = null
        const val LAST_ELAPSED_AFTER_BOOT = "lastElapsedAfterBoot"
        const val LAST_RUNTIME = "lastRuntime"

        /**
         * Returns null until prepare has been called.
         */
        fun getInstance(): Local? {
            return mLocal
        }

        fun prepare(broadcastClass: Class<*>, channelBuilder: NotificationChannelBuilder) {
            // Each call replaces the shared instance, so holders of an earlier one keep its old
            // broadcast class and channel builder.
            mLocal = Local(broadcastClass, channelBuilder)
        }
    }
}

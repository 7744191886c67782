/*
 * Turns trigger strings into absolute epoch-millisecond times and builds the broadcast
 * PendingIntent that fires a stored notification. A caller can pass the time from parseTrigger to
 * calculateDelay to get the remaining wait. The intent carries only the notification id, which the
 * receiver can use to look the item up again.
 */
package com.ixlevio.sdk.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import java.util.Calendar

object NotificationUtils {
    // Accepts "calendar|key=value,..." or "interval|interval=seconds" and returns the trigger time in millis
    public fun parseTrigger(trigger: String): Long {
        if (trigger.startsWith("calendar|")) {
            val dateStr = trigger.substring("calendar|".length)
            val dateArr = dateStr.split(",")
            // Starts from the current moment, so any field not named in the trigger keeps its
            // present value. For example, "calendar|month=3,day=5" yields March 5 of this year at
            // the current time of day.
            val date: Calendar = Calendar.getInstance()
            for (d in dateArr) {
                val item = d.split("=")
                val key = item[0]
                val value = item[1]
                when (key) {
                    "year" -> date.set(Calendar.YEAR, value.toInt())
                    "month" -> date.set(Calendar.MONTH, value.toInt() - 1)
                    "day" -> date.set(Calendar.DAY_OF_MONTH, value.toInt())
                    "hour" -> date.set(Calendar.HOUR_OF_DAY, value.toInt())
                    "minute" -> date.set(Calendar.MINUTE, value.toInt())
                    "second" -> date.set(Calendar.SECOND, value.toInt())
                    "yearForWeekOfYear" -> {}
                    "weekOfYear" -> date.set(Calendar.WEEK_OF_YEAR, value.toInt())
                    "weekOfMonth" -> date.set(Calendar.WEEK_OF_MONTH, value.toInt())
                    "weekdayOrdinal" -> date.set(Calendar.DAY_OF_WEEK_IN_MONTH, value.toInt())
                    "weekday" -> date.set(Calendar.DAY_OF_WEEK, value.toInt())
                }
            }
            // Despite its name, this is an absolute time, not a delay.
            val delay = date.timeInMillis
            Log.d("parseTrigger", "$delay")
            return delay
        } else if (trigger.startsWith("interval|")) {
            val intervalStr = trigger.substring("interval|".length)
            val intervalArray = intervalStr.split(",")
            // Without an interval key the delay stays 0, so the result is simply now.
            var delay: Long = 0
            for (d in intervalArray) {
                val item = d.split("=")
                val key = item[0]
                val value = item[1]
                if (key == "interval") {
                    delay = value.toInt().toLong()
                }
            }
            Log.d("parseTrigger", "$delay")
            // Seconds become milliseconds: "interval|interval=60" gives now plus 60000.
            return Calendar.getInstance().timeInMillis + delay * 1000
        }
        // Triggers with any other prefix return 0.
        return 0
    }

    /**
     * The result is negative when the time has already passed.
     */
    public fun calculateDelay(time: Long): Long {
        return time - Calendar.getInstance().timeInMillis
    }

    public fun toScheduleNotificationIntent(
        context: Context?,
        broadcastClass: Class<*>?,
        id: String
    ): PendingIntent {
        // The id's hash serves as the PendingIntent request code. With FLAG_UPDATE_CURRENT, a
        // later call for the same id reuses the same PendingIntent and replaces its extras.
        val notificationId = id.hashCode()
        val intent = Intent(context, broadcastClass)
        intent.putExtra("notification_id", id)
        // From Android 12 on, a PendingIntent must declare whether it is mutable or immutable, so
        // FLAG_MUTABLE is added there.
        val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val alarmIntent = PendingIntent.getBroadcast(context, notificationId, intent, flag)
        return alarmIntent
    }
}

/*
 * Handles a broadcast by asking the local notification instance, when one exists, to reschedule;
 * from Android 14 (UPSIDE_DOWN_CAKE) on it only logs and schedules nothing.
 */
package com.ixlevio.sdk.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

class NotifyBootListener : BroadcastReceiver() {

    companion object {
        const val NOTIFICATION_ID = "notification_id"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val localNotification = Local.getInstance()
            localNotification?.reschedule(context)
        } else {
            Log.d("NotifyBootListener", "Scheduling disabled for Android 14 and newer")
        }
    }
}

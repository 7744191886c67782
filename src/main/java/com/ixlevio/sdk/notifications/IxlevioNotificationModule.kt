/*
 * Exposes notification controls to React Native JavaScript under the name returned by getName,
 * each @ReactMethod being callable from the bridge. Status queries read Android's notification
 * manager and permission state and answer through the passed Promise. forgot, tagUser and setLabel
 * hand their work to the shared Remote instance and do nothing when none has been made shared,
 * while openNotificationSettings opens the system settings screen for this app and one channel.
 */
package com.ixlevio.sdk.notifications

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class IxlevioNotificationModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "IxlevioNotificationModule"

    /**
     * No-op when no Remote has been made shared.
     */
    @ReactMethod
    fun forgot() {
        Remote.instance?.forgot()
    }

    /**
     * Returns false for an empty id or a channel the system does not know; otherwise true only
     * when the channel's importance is not IMPORTANCE_NONE and notifications are enabled for the
     * whole app, so an app that is switched off reports every channel as off.
     */
    private fun getNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        if (channelId.isNotEmpty()) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = notificationManager.getNotificationChannel(channelId)
            if (notificationChannel == null) {
                return false
            }
            return (notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
                    && NotificationManagerCompat.from(context).areNotificationsEnabled())
        }
        return false
    }

    @ReactMethod
    fun isNotificationChannelEnabled(channelId: String, promise: Promise) {
        // The missing local instance is only logged; the channel check below still runs and
        // resolves the promise.
        if (Local.getInstance() == null) {
            Log.e("IxlevioNotificationModule", "Local notification instance is null")
        }
        val res = getNotificationChannelEnabled(reactApplicationContext, channelId);
        promise.resolve(res)
    }

    @ReactMethod
    fun getNotificationStatus(promise: Promise) {
        val notificationManager = reactApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val systemEnabled = notificationManager.areNotificationsEnabled()
        val status = if (systemEnabled) "authorized" else "denied"

        val permissionCheck = ContextCompat.checkSelfPermission(reactApplicationContext.baseContext, Manifest.permission.POST_NOTIFICATIONS)
        // From Android 13, when POST_NOTIFICATIONS is not granted, the rationale flag tells the two
        // cases apart: true becomes "denied" and false (or no current activity) "notDetermined".
        // When it is granted, or below 13 where it does not exist, the answer follows the app-wide
        // system switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            val currentActivity = reactApplicationContext.currentActivity
            val shouldShowRational = currentActivity != null && ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, Manifest.permission.POST_NOTIFICATIONS)
            promise.resolve(when (shouldShowRational) {
                true -> "denied"
                else -> "notDetermined"
            })
        } else {
            promise.resolve(status)
        }
    }

    @ReactMethod
    fun openNotificationSettings(channelId: String) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, reactApplicationContext.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        reactApplicationContext.startActivity(intent)
    }

    @ReactMethod
    fun tagUser(id: String?, email: String?, env: String?) {
        // Without a user id nothing is sent; email and env become labels only when non-empty, e.g.
        // id "42" with email "" yields just {userid=42}. Remote.setLabels also returns early while
        // no device is stored.
        if (id.isNullOrEmpty()) {
            return
        }
        val labels = mutableMapOf("userid" to id)
        if (!email.isNullOrEmpty()) {
            labels["email"] = email
        }
        if (!env.isNullOrEmpty()) {
            labels["env"] = env
        }
        Remote.instance?.setLabels(labels)
    }

    @ReactMethod
    fun setLabel(key: String, value: String) {
        // Sends one label; a key containing a dot is set on the device but left out of the update
        // mask by setLabels.
        Remote.instance?.setLabels(mapOf(key to value))
    }
}

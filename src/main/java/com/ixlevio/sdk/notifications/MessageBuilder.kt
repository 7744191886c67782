/*
 * Turns a Firebase Cloud Messaging data payload into a posted system notification.
 * sendNotification reads the ots_-prefixed keys for title, body, icons, picture, priority, colour
 * and channel. It builds a tap intent that opens klass, makes sure the channel exists through
 * channelBuilder, and then posts. Images come from an http(s) URL, an asset file, or a drawable
 * resource, tried in that order by getBitmap and its helpers. Any lookup that fails just leaves
 * that feature unset instead of aborting the notification.
 */
package com.ixlevio.sdk.notifications

import android.R
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import java.math.BigInteger
import java.net.URL

/**
 * klass is the component the notification's tap intent opens.
 */
class MessageBuilder(
    private val context: Context,
    private val klass: Class<*>,
    private val channelBuilder: NotificationChannelBuilder
) {

    /**
     * These getters read from context on every access and hold no state of their own.
     */
    private val resources: Resources
        get() {
            return context.resources
        }

    private val packageName: String
        get() {
            return context.packageName
        }

    private val assets: AssetManager
        get() {
            return context.assets
        }

    /**
     * Null or empty values count as not remote.
     */
    private fun isRemoteData(value: String?): Boolean {
        return if (!value.isNullOrEmpty()) {
            value.startsWith("http://") || value.startsWith("https://")
        } else false
    }

    private val TAG = "MessageBuilder"
    private val KeyTitle = "ots_title"
    private val KeyBody = "ots_body"
    private val KeyBigPicture = "ots_image"
    private val KeyLargeIcon = "ots_largeIcon"
    private val KeySmallIcon = "ots_smallIcon"
    private val KeyPriority = "ots_priority"
    private val KeyChannelID = "ots_channelID"
    private val KeyColor = "ots_color"

    private fun scheduleJob(remoteMessage: RemoteMessage) {
        Log.w(TAG, "scheduleJob")
        val work = OneTimeWorkRequest.Builder(NotificationWorker::class.java).build()
        WorkManager.getInstance().beginWith(work).enqueue()
    }

    /**
     * Returns true when the big picture or large icon would have to be downloaded rather than
     * loaded locally.
     */
    fun hasRemoteResource(remoteMessage: RemoteMessage): Boolean {
        return isRemoteData(remoteMessage.data[KeyBigPicture]) || isRemoteData(remoteMessage.data[KeyLargeIcon])
    }

    fun sendNotification(remoteMessage: RemoteMessage) {
        val intent = Intent(context, klass)
        remoteMessage.data["ots_url"]?.let {
            intent.data = Uri.parse(it)
        }

        remoteMessage.data["tracker_id"]?.let {
            intent.putExtra("tracker_id", it)
            // The tracker id is reported through sendPushDeliveredEvent as soon as the
            // notification is built, before anything is posted.
            Remote.instance?.sendPushDeliveredEvent(it)
        }
        intent.putExtra("ixlevio_push", true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // From Android 12 every PendingIntent must declare whether it is mutable, so FLAG_MUTABLE
        // is added only there. FLAG_UPDATE_CURRENT refreshes the extras of a matching earlier
        // intent.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT

        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent, flag
        )

        val app = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // The manifest's default FCM channel id is required; without it the !! throws. A non-empty
        // ots_channelID overrides it.
        var channelId = app.metaData.getString("com.google.firebase.messaging.default_notification_channel_id")!!

        remoteMessage.data[KeyChannelID]?.let {
            if (it.isNotEmpty()) {
                channelId = it
            }
        }

        //todo: make sure that channel id is exists
        //if not found assign default channelID and log
        val body = remoteMessage.data[KeyBody]
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle(remoteMessage.data[KeyTitle])
            .setContentText(body)
            .setAutoCancel(true)
            .setSmallIcon(getSmallIcon(remoteMessage.data[KeySmallIcon]))
            .setContentIntent(pendingIntent)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
        val collapseKey = remoteMessage.collapseKey
        if (collapseKey != null) {
            notification.setGroup(collapseKey)
        }
        val largeBitmap = getLargeIcon(remoteMessage.data[KeyLargeIcon])
        if (largeBitmap != null) {
            notification.setLargeIcon(largeBitmap)
        }
        remoteMessage.data[KeyPriority]?.let {
            // Priority values that are not integers are ignored instead of throwing.
            it.toIntOrNull()?.let { priority -> notification.setPriority(priority) }
        }
        try {
            remoteMessage.data[KeyColor]?.let {
                if (it.isNotEmpty()) {
                    // The colour is hex without a prefix: "ffff0000" parses to 4294901760, and
                    // toInt keeps the low 32 bits, -65536, which is opaque red as ARGB. Text that
                    // is not valid hex throws, is caught below, and leaves the colour unset.
                    notification.setColor(BigInteger(it, 16).toInt())
                }
            }
        } catch (ignored: Throwable) {
        }
        remoteMessage.data[KeyBigPicture]?.let { it ->
            if (it.isNotEmpty()) {
                val picture = getBitmap(it)
                if (picture != null) {
                    // The body is repeated as summary text because the expanded picture style
                    // replaces the normal content text.
                    val style = NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(body)
                    notification.setStyle(style)
                }
            }
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is built before notify so the notification has a channel to post to on
        // Android versions that require one.
        channelBuilder.buildChannel(context, channelId)
        // Every notification is posted with id 0, so a new one replaces the one already shown by
        // this code.
        notificationManager.notify(0, notification.build())
    }

    private fun getLargeIcon(nameOrUrl: String?): Bitmap? {
        if (!nameOrUrl.isNullOrEmpty()) {
            return resizeBitmapForLargeIconArea(getBitmap(nameOrUrl))
        }
        return null
    }

    /**
     * getIdentifier returns 0 for unknown names, so any non-positive id falls back to the
     * ic_notification_fallback drawable.
     */
    private fun getSmallIcon(resourceName: String?): Int {
        if (resourceName == null) {
            return getDefaultSmallIconId()
        }
        val id = getDrawableId(resourceName)
        return if (id > 0) {
            id
        } else getDefaultSmallIconId()
    }

    private fun getDefaultSmallIconId(): Int {
        return getDrawableId("ic_notification_fallback")
    }

    private fun getDrawableId(name: String): Int {
        return resources.getIdentifier(name, "drawable", packageName)
    }

    /**
     * The system large-icon size is the bound. Only images larger than it are scaled, keeping the
     * aspect ratio. With a 64×64 bound, a 200×100 image becomes 64×32. A square 200×200 image
     * matches neither branch and becomes 64×64. Any error returns the image unscaled.
     */
    private fun resizeBitmapForLargeIconArea(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return null
        }
        var scaledBitmap = bitmap
        try {
            var targetHeight = resources.getDimension(android.R.dimen.notification_large_icon_height).toInt()
            var targetWidth = resources.getDimension(android.R.dimen.notification_large_icon_width).toInt()

            val originalHeight = bitmap.height
            val originalWidth = bitmap.width

            if (originalWidth > targetWidth || originalHeight > targetHeight) {
                if (originalHeight > originalWidth) {
                    targetWidth = (targetHeight * (originalWidth.toFloat() / originalHeight)).toInt()
                } else if (originalWidth > originalHeight) {
                    targetHeight = (targetWidth * (originalHeight.toFloat() / originalWidth)).toInt()
                }
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            }
        } catch (ignored: Throwable) {
        }
        return scaledBitmap
    }

    /**
     * Lookup order: the exact asset path, then that path with .png, .webp, .jpg, .gif and .bmp
     * appended, stopping at the first that decodes, then a drawable resource of that name. For
     * "banner" that means banner, banner.png, banner.webp, and so on.
     */
    private fun getBitmapFromAssetsOrResourceName(bitmapStr: String): Bitmap? {
        var bitmap = try {
            assets.open(bitmapStr).use { BitmapFactory.decodeStream(it) }
        } catch (ignored: Throwable) {
            null
        }
        if (bitmap != null) {
            return bitmap
        }
        try {
            val extensions = listOf(".png", ".webp", ".jpg", ".gif", ".bmp")
            for (e in extensions) {
                bitmap = try {
                    assets.open(bitmapStr + e).use { BitmapFactory.decodeStream(it) }
                } catch (ignored: Throwable) {
                    null
                }
                if (bitmap != null) break
            }
            if (bitmap != null) {
                return bitmap
            }

            val iconId = getResourceIcon(bitmapStr)
            return if (iconId != 0) {
                BitmapFactory.decodeResource(resources, iconId)
            } else null
        } catch (ignored: Throwable) {
        }
        return null
    }

    /**
     * The download runs on the calling thread, and any failure is logged and returns null.
     */
    private fun getBitmapFromURL(location: String): Bitmap? {
        return try {
            URL(location).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (t: Throwable) {
            Log.w(TAG, "Could not download image!", t)
            null
        }
    }

    private fun getBitmap(name: String?): Bitmap? {
        if (name == null) return null
        val trim = name.trim { it <= ' ' }
        return if (trim.startsWith("http://") || trim.startsWith("https://")) {
            getBitmapFromURL(trim)
        } else getBitmapFromAssetsOrResourceName(name)
    }

    private fun isValidResourceName(name: String?): Boolean {
        // Names starting with a digit are rejected, as are null names.
        return name?.contains("^[0-9]".toRegex())?.not() ?: false
    }

    /**
     * It first checks the app's own drawables, then looks for a field of that name on
     * android.R.drawable by reflection. It returns 0 when neither has the name.
     */
    private fun getResourceIcon(iconName: String?): Int {
        if (iconName == null) return 0
        var iconRes = 0

        val iconNameTrimmed = iconName.trim { it <= ' ' }

        if (!isValidResourceName(iconNameTrimmed)) return 0

        val id = getDrawableId(iconNameTrimmed)
        if (id != 0) {
            return id
        }

        try {
            iconRes = R.drawable::class.java.getField(iconName).getInt(null)
        } catch (ignored: Throwable) {
        }

        return iconRes
    }
}

package com.ixlevio.sdk.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.JavaOnlyArray
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var module: LocalNotificationsModule

    @Before fun start() {
        RnHost.start(app)
        module = RnHost.module("LocalNotificationsModule")
    }

    private fun schedule(id: String, trigger: String, category: String? = null, title: String = "title $id") = Local.getInstance()!!.schedule(app,
        NotificationItem(id, trigger, NotificationContent("body $id", title, category, null, null, null, null, null)))

    private fun list(): List<Any?> = RecordingPromise().also { module.list(it) }.let { (it.resolved as JavaOnlyArray).toArrayList() }

    @Test
    fun scheduledItemsAreListedScannedAndCancelled() {
        schedule("a1", "interval|interval=3600")
        schedule("b1", "interval|interval=3600")
        schedule("a1", "interval|interval=3600", title = "new a1") // the same id again replaces the stored item
        assertEquals(setOf("a1", "b1"), list().toSet())

        val scanned = RecordingPromise().also { module.scan("a", "b", it) }.resolved as JavaOnlyArray
        assertEquals(1, scanned.size())
        assertEquals("a1", scanned.getMap(0)!!.getString("identifier"))
        assertEquals("new a1", scanned.getMap(0)!!.getMap("content")!!.getString("title"))

        module.cancel(JavaOnlyArray.of("a1"))
        assertEquals(listOf("b1"), list())
    }

    @Test
    fun afterRebootListReArmsFutureItemsDropsPastOnesAndTheAlarmPostsTheItem() {
        schedule("future", "interval|interval=3600", "news")
        schedule("past", "calendar|year=2000")
        // the stored baseline puts the last boot 60 s away from this one
        app.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).edit()
            .putLong(Local.LAST_RUNTIME, System.currentTimeMillis())
            .putLong(Local.LAST_ELAPSED_AFTER_BOOT, SystemClock.elapsedRealtime() + 60_000).commit()

        assertEquals(listOf("future"), list())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(1, alarms.size)
        // exact alarms need this permission from Android 12
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue("android.permission.SCHEDULE_EXACT_ALARM" in requested)

        alarms[0].operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("future".hashCode())
        assertEquals("news", posted.channelId)
        assertEquals("title future", posted.extras.getString("android.title"))
        assertEquals("body future", posted.extras.getString("android.text"))
        assertEquals(emptyList<Any?>(), list())
    }
}

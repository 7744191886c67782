/*
 * Tests local scheduled notifications through both the Local singleton and the
 * LocalNotificationsModule bridge methods. The singleton handles storage, alarms and re-arming
 * after a reboot. The bridge methods are list, scan, cancel and schedule, and their results are
 * read back from RecordingPromise. Items are stored by identifier with trigger strings such as
 * "interval|interval=3600" or "calendar|year=2000". The reboot test seeds the stored baseline,
 * then calls list, which re-arms the alarms. Firing an alarm's PendingIntent and idling the main
 * looper posts the item under its identifier's hashCode.
 */
package com.ixlevio.sdk.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LocalNotificationsTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var module: LocalNotificationsModule

    @Before fun start() {
        RnHost.start(app)
        module = RnHost.module("LocalNotificationsModule")
    }

    /**
     * The content fields are body, title and category, followed by nulls. The category later shows
     * up as the posted channel id.
     */
    private fun schedule(id: String, trigger: String, category: String? = null, title: String = "title $id") = Local.getInstance()!!.schedule(app,
        NotificationItem(id, trigger, NotificationContent("body $id", title, category, null, null, null, null, null)))

    /**
     * list resolves an array holding only the identifiers.
     */
    private fun list(): List<Any?> = RecordingPromise().also { module.list(it) }.let { (it.resolved as JavaOnlyArray).toArrayList() }

    @Test
    fun scheduledItemsAreListedScannedAndCancelled() {
        schedule("a1", "interval|interval=3600")
        schedule("b1", "interval|interval=3600")
        schedule("a1", "interval|interval=3600", title = "new a1") // the same id again replaces the stored item
        // Compared as a set, so order is not checked. The repeated a1 must appear once.
        assertEquals(setOf("a1", "b1"), list().toSet())

        // With the bounds "a" and "b", only a1 is returned. Its content is the replacing item's.
        val scanned = RecordingPromise().also { module.scan("a", "b", it) }.resolved as JavaOnlyArray
        assertEquals(1, scanned.size())
        assertEquals("a1", scanned.getMap(0)!!.getString("identifier"))
        assertEquals("new a1", scanned.getMap(0)!!.getMap("content")!!.getString("title"))

        // cancel takes an array, so several ids can go in one call.
        module.cancel(JavaOnlyArray.of("a1"))
        assertEquals(listOf("b1"), list())
    }

    @Test
    fun userInfoComesBackFromScanWithItsNumbers() {
        // userInfo is the last content field, passed as a JSONObject.
        Local.getInstance()!!.schedule(app, NotificationItem("u1", "interval|interval=3600",
            NotificationContent("b", "t", null, null, null, null, null, JSONObject().put("n", 3.5).put("s", "x"))))
        val scanned = RecordingPromise().also { module.scan("u", "v", it) }.resolved as JavaOnlyArray
        val info = scanned.getMap(0)!!.getMap("content")!!.getMap("userInfo")!!
        // The number keeps its fraction across the bridge map: 3.5, not 3.
        assertEquals(3.5, info.getDouble("n"), 0.0)
        assertEquals("x", info.getString("s"))
    }

    @Test
    fun afterRebootListReArmsFutureItemsDropsPastOnesAndTheAlarmPostsTheItem() {
        schedule("future", "interval|interval=3600", "news")
        // A calendar trigger in the year 2000 is already in the past.
        schedule("past", "calendar|year=2000")
        // the stored baseline puts the last boot 60 s away from this one
        app.getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE).edit()
            .putLong(Local.LAST_RUNTIME, System.currentTimeMillis())
            .putLong(Local.LAST_ELAPSED_AFTER_BOOT, SystemClock.elapsedRealtime() + 60_000).commit()

        // Calling list re-arms the future item and drops the past one from storage.
        assertEquals(listOf("future"), list())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Exactly one alarm is left, the one for "future".
        assertEquals(1, alarms.size)
        // exact alarms need this permission from Android 12
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        // Checks that the manifest requests it.
        assertTrue("android.permission.SCHEDULE_EXACT_ALARM" in requested)

        // Sending the PendingIntent stands in for the alarm firing. Idling the main looper then
        // runs the work that posts the notification.
        alarms[0].operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // The notification id is the identifier's hashCode.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification("future".hashCode())
        // The item's category becomes the channel.
        assertEquals("news", posted.channelId)
        assertEquals("title future", posted.extras.getString("android.title"))
        assertEquals("body future", posted.extras.getString("android.text"))
        // An item that has fired is no longer listed.
        assertEquals(emptyList<Any?>(), list())
    }

    @Test
    fun scheduleFromJsSettlesItsPromise() {
        // Builds the map shape the JS side sends: identifier, trigger string, and a content map.
        fun item(id: String) = JavaOnlyMap.of("identifier", id, "trigger", "interval|interval=3600", "content", JavaOnlyMap.of("body", "b", "title", "t"))
        // Android 14+ schedules nothing by design: a rejection, not silence
        val denied = RecordingPromise().also { module.schedule(item("js2"), it) }
        // The promise must be settled with a rejection code, not left pending.
        assertTrue(denied.settled && denied.rejectCode != null)
        // At TIRAMISU (API 33) scheduling is allowed.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.TIRAMISU)
        try {
            val p = RecordingPromise().also { module.schedule(item("js1"), it) }
            assertTrue(p.settled && p.rejectCode == null)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
        // Only js1 was stored. The rejected js2 left nothing behind.
        assertEquals(listOf("js1"), list())
    }

    @Test
    fun listAndScanWithoutLocalResolveEmpty() {
        // Sets the static mLocal field to null by reflection. list and scan must then resolve
        // empty arrays rather than reject.
        Local::class.java.getDeclaredField("mLocal").apply { isAccessible = true }.set(null, null)
        assertEquals(emptyList<Any?>(), list())
        val scanned = RecordingPromise().also { module.scan("a", "b", it) }
        assertEquals(0, (scanned.resolved as JavaOnlyArray).size())
    }
}

/*
 * Tests the notification bridge module on three fronts: user labels sent to a local push server,
 * channel lookups, and the permission status it reports. The helper resets RnHost and can create
 * and resume a MainActivity. That activity builds the known channels and gives the module a
 * current activity for rationale checks. The label test runs a real registration through
 * MessagingService.onNewToken against PushServer. Updates reach the server asynchronously, so the
 * test polls with eventually.
 */
package com.ixlevio.sdk.notifications

import android.Manifest
import android.app.NotificationManager
import android.os.Build
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.deploygate.MessagingService
import com.ixlevio.host.PushServer
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import com.ixlevio.host.storedDevice
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class IxlevioNotificationModuleTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    private fun module(withActivity: Boolean = false): IxlevioNotificationModule {
        RnHost.setUp()
        // Without an activity the module has no current activity, which the status tests rely on.
        val activity = if (withActivity) Robolectric.buildActivity(MainActivity::class.java).create().resume().get() else null
        RnHost.start(app, activity)
        return RnHost.module("IxlevioNotificationModule")
    }

    @Test
    fun labelsUpdateTheDeviceAndForgotAnonymizesIt() {
        val server = PushServer.start()
        try {
            // Builds a Remote that targets the test server and makes it shared, so the messaging
            // service registers there.
            Remote.Factory().setApp(MessagingService.APP).setURL(server.target).build(app)!!.makeShared()
            Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("t1")
            // Registration is asynchronous. The stored device only appears after the server has
            // answered.
            eventually("registered") { storedDevice(app) != null }
            // The handle is the key of this device's record on the server.
            val handle = storedDevice(app)!!.handle
            val m = module()

            // The third argument is empty, and no label for it reaches the server.
            m.tagUser("u1", "a@b.c", "")
            eventually("user labels") { server.devices[handle]!!.labelsMap == mapOf("userid" to "u1", "email" to "a@b.c") }
            // just the labels: the language sent is the one registered, so it is not marked changed
            assertEquals(setOf("labels.userid", "labels.email"), server.updates.single().fields.pathsList.toSet())

            m.setLabel("plan", "pro")
            eventually("label") { server.devices[handle]!!.labelsMap["plan"] == "pro" }
            // Each later label update sends only its own field path.
            assertEquals(listOf("labels.plan"), server.updates.last().fields.pathsList)

            // forgot clears the locally stored device at once. The server-side anonymization, an
            // empty token and no labels, arrives later.
            m.forgot()
            assertNull(storedDevice(app))
            eventually("anonymized") { server.devices[handle]!!.let { it.token.isEmpty() && it.labelsCount == 0 } }
        } finally {
            server.stop()
        }
    }

    @Test
    fun channelEnabledOnlyForABuiltChannel() {
        val m = module(withActivity = true) // MainActivity builds the known channels
        // The id is also the assertion message, so a failure names the channel. Unknown and empty
        // ids must resolve false.
        for ((id, enabled) in listOf("com.ixlevio.deploygate.default" to true, "unknown" to false, "" to false)) {
            val p = RecordingPromise()
            m.isNotificationChannelEnabled(id, p)
            assertEquals(id, enabled, p.resolved)
        }
    }

    @Test
    fun notificationStatusFollowsThePermission() {
        val m = module(withActivity = true)
        fun status() = RecordingPromise().also { m.getNotificationStatus(it) }.resolved
        // Granted gives "authorized". Denied without a rationale gives "notDetermined". Denied
        // with a rationale to show gives "denied".
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals("authorized", status())
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals("notDetermined", status())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        assertEquals("denied", status())
    }

    @Test
    fun notificationStatusWithoutActivityOrBelowAndroid13() {
        val m = module()
        fun status() = RecordingPromise().also { m.getNotificationStatus(it) }.resolved
        assertEquals("notDetermined", status()) // no current activity: no rationale to show
        // SDK_INT is lowered to S_V2 (API 32) by reflection, so the module takes its pre-13 path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            // no runtime permission before 13: the system switch decides
            shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
            assertEquals("denied", status())
        } finally {
            // This runs in finally, so a failed assertion cannot leave later tests running at API
            // 32.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}

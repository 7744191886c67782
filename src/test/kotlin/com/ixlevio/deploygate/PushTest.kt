/*
 * Robolectric tests for push handling. Each test starts a PushServer and shares a Remote pointed
 * at it, so registration and tracking calls made by MessagingService reach that server. Data
 * messages go straight into onMessageReceived, and the posted notification is read back from the
 * shadow NotificationManager. Token callbacks are checked against the device the app stored and
 * the devices the server holds. A pushed launch intent is checked for the view it opens and the
 * push_open event it sends.
 */
package com.ixlevio.deploygate

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.ixlevio.host.PushServer
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import com.ixlevio.host.storedDevice
import com.ixlevio.sdk.notifications.Remote
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Lazy, so the service is created only by tests that deliver a message or token, after the
     * shared Remote points at the server.
     */
    private val service by lazy { Robolectric.buildService(MessagingService::class.java).create().get() }
    private lateinit var server: PushServer

    @Before fun pointAtStandIn() {
        server = PushServer.start()
        Remote.Factory().setApp(MessagingService.APP).setURL(server.target).build(app)!!.makeShared()
    }

    @After fun stopServer() = server.stop()

    private fun receive(vararg data: Pair<String, String>): Notification {
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf(*data)).build())
        // single() fails the test unless exactly one notification is posted at this point.
        return shadowOf(nm).allNotifications.single()
    }

    private fun awaitEvent(name: String, trackerId: String) =
        eventually(name) { server.events.any { it.eventName == name && it.trackerId == trackerId } }

    @Test
    fun messageReceivedPostsNotificationAndSendsDelivered() {
        // An empty ots_channelID still ends on the default channel checked below.
        val n = receive("ots_title" to "Hi", "ots_body" to "Lesson ready", "ots_channelID" to "",
            "ots_color" to "FF336699", "ots_url" to "https://ixlevio.com/l/7", "tracker_id" to "tr1")
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Lesson ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The colour string is ARGB hex; 0xFF336699 exceeds the Int range, so toInt() gives the
        // negative int the notification holds.
        assertEquals(0xFF336699.toInt(), n.color)
        assertEquals("com.ixlevio.deploygate.default", n.channelId)
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(Uri.parse("https://ixlevio.com/l/7"), tap.data)
        assertTrue(tap.getBooleanExtra("ixlevio_push", false))
        // The delivered event reaches the server asynchronously, hence the wait for its name and
        // tracker id.
        awaitEvent("push_delivered", "tr1")
    }

    @Test
    fun messageDataRules() {
        // a given channel is built and used; a drawable resource name loads as large icon; bad hex: no colour
        val n = receive("ots_title" to "T", "ots_channelID" to "promo", "ots_largeIcon" to "ic_notification_fallback", "ots_color" to "zz")
        assertEquals("promo", n.channelId)
        assertNotNull(nm.getNotificationChannel("promo"))
        assertNotNull(n.getLargeIcon())
        assertEquals(Notification.COLOR_DEFAULT, n.color)
        // a second push without a link carries its own tracker id to the tap
        receive("ots_title" to "A", "tracker_id" to "tr1")
        assertEquals("tr2", shadowOf(receive("ots_title" to "B", "tracker_id" to "tr2").contentIntent).savedIntent.getStringExtra("tracker_id"))
    }

    @Test
    fun noManifestMetaDataFallsBackToProduction() {
        // With the package meta-data removed and no URL set on the Factory, environment comes out
        // as production.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = null
        assertEquals("production", Remote.Factory().setApp(MessagingService.APP).build(app)!!.environment)
    }

    @Test
    fun newTokenRegistersThenUpdatesJustTheToken() {
        RnHost.start(app) // the app has run once: its database exists
        service.onNewToken("t1")
        // Registration completes asynchronously; the handle the server assigned is read back from
        // the stored device.
        eventually("registered device stored") { storedDevice(app)?.token == "t1" }
        val handle = storedDevice(app)!!.handle
        assertEquals("t1", server.devices[handle]!!.token)

        service.onNewToken("t2")
        eventually("updated device stored") { storedDevice(app)?.token == "t2" }
        // The second token goes out as an update whose field mask names only token; single() also
        // shows that registration sent no update.
        assertEquals(listOf("token"), server.updates.single().fields.pathsList)
        assertEquals("t2", server.devices[handle]!!.token)
    }

    @Test
    fun pushedIntentSendsOpenAndViewsTheLink() {
        RnHost.setUp()
        val link = Uri.parse("https://ixlevio.com/l/7")
        val pushed = Intent(app, MainActivity::class.java).setData(link).putExtra("ixlevio_push", true).putExtra("tracker_id", "tr2")
        val activity = Robolectric.buildActivity(MainActivity::class.java, pushed).create().get()
        // Creating the activity with the pushed intent starts a view of its link and sends
        // push_open with its tracker id.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(link, view.data)
        awaitEvent("push_open", "tr2")

        // The earlier start was already consumed, so a null here is about this intent alone.
        activity.onNewIntent(Intent(app, MainActivity::class.java).setData(link)) // not a push: nothing opened
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

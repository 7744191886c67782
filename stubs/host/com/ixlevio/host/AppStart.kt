// The README's start command: boots the app as Android would, under Robolectric, against the
// stand-in servers, and prints what happened. Run with -Dtest=AppStart.
package com.ixlevio.host

import android.app.NotificationManager
import com.google.firebase.messaging.FirebaseMessaging
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.deploygate.MessagingService
import com.ixlevio.sdk.notifications.Remote
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val push = PushServer.start()
        val premium = PremiumServer().start()
        println("stand-in push server on ${push.target}, premium server on ${premium.target}")
        val app = RuntimeEnvironment.getApplication() as MainApplication
        Remote.Factory().setApp(MessagingService.APP).setURL(push.target).build(app)!!.makeShared()
        RnHost.setUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        val modules = RnHost.start(app, activity)
        println("native modules (${modules.size}): ${modules.keys.sorted().joinToString()}")
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels
        println("notification channels: ${channels.joinToString { it.id }}")
        val token = FirebaseMessaging.getInstance().token
        runCatching { eventually("the push token") { token.isComplete } }
        val outcome = when {
            !token.isComplete -> "no answer within 10 s, as offline"
            token.isSuccessful -> "token ${token.result}"
            else -> "no token, as offline (${token.exception})"
        }
        println("push registration: $outcome; devices on the push server: ${push.devices.size}")
        premium.stop()
        push.stop()
    }
}

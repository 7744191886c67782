/*
 * Checks what DontGoNotificationModule posts when the user leaves MainActivity. The module is fed
 * the game time played and a daily goal, and it can be switched off. A custom leave text can
 * replace the default wording. Each test restarts RnHost with one activity controller and clears
 * any leave text, because that text is kept on the companion object rather than on the module
 * instance.
 */
package com.ixlevio.sdk.notifications

import android.app.Notification
import android.app.NotificationManager
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DontGoNotificationTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val nm = app.getSystemService(NotificationManager::class.java)!!
    private lateinit var module: DontGoNotificationModule
    /**
     * The controller is built lazily, the first time start asks for the activity.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Before fun start() {
        RnHost.setUp()
        RnHost.start(app, controller.get())
        module = RnHost.module("DontGoNotificationModule")
        // The leave text is held on the companion, so it is cleared here before every test.
        DontGoNotificationModule.clearLeaveNotification()
    }

    /** The user leaves MainActivity; returns what was posted, if anything. */
    private fun leave(): Notification? {
        // Cancelling first means only a notification posted by this leave is seen. singleOrNull
        // also yields null if more than one was posted.
        nm.cancelAll()
        controller.userLeaving()
        return shadowOf(nm).allNotifications.singleOrNull()
    }

    @Test
    fun leavingTheAppTellsTheMinutesLeftToTodaysGoal() {
        module.setEnabled(true)
        // The values are in seconds: (600 − 300) / 60 gives the 5 minutes in the text.
        module.updateGameTime(300, 600)
        val n = leave()!!
        assertEquals(DontGoNotificationModule.DONT_GO_CHANNEL, n.channelId)
        assertEquals("Don't go yet!", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Only 5 minutes left to reach today's goal.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun nothingOnceTheGoalIsPassedOrWhenDisabledAndTheLeaveTextWins() {
        module.setEnabled(true)
        // 700 is already past the 600 goal, so nothing is posted.
        module.updateGameTime(700, 600)
        assertEquals(null, leave())

        module.updateGameTime(300, 600)
        module.setEnabled(false)
        assertEquals(null, leave())

        module.setEnabled(true)
        // A custom title and text replace the default minutes sentence.
        DontGoNotificationModule.setLeaveNotificationText("T", "X")
        val n = leave()!!
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("X", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}

/*
 * Starts the app under Robolectric with a created, started and resumed MainActivity. It checks
 * that the React host registers every listed native module by name and that start-up creates the
 * default notification channel.
 */
package com.ixlevio.deploygate

import android.app.NotificationManager
import com.ixlevio.host.RnHost
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsWithEveryModuleAndTheDefaultChannel() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        RnHost.setUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        // RnHost.setUp runs before the activity is built, and start returns the registered modules
        // keyed by name.
        val modules = RnHost.start(app, activity)
        for (name in listOf("GrpcModule", "NativeBridge", "IxlevioAssetCopy", "IxlevioShare", "IxlevioTrackerStore",
                "IxlevioUtils", "SignInWithAppleModule", "IxlevioBillingModule", "IxlevioImagePicker", "AnalyticsModule",
                "DontGoNotificationModule", "DeviceInfoModule", "OrientationModule", "OTSGoogleSigninModule", "Downloader", "RNSound", "IxlevioAccountManager", "LocalNotificationsModule", "IxlevioNotificationModule", "IxlevioLocalization")) {
            // On failure the message names the missing module and lists the keys found.
            assertTrue("$name in ${modules.keys}", modules.containsKey(name))
        }
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(nm.getNotificationChannel("com.ixlevio.deploygate.default"))
    }
}

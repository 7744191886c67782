/*
 * Drives the module's browser sign-in with Apple from end to end. A custom tabs service is faked
 * through Robolectric's bind-service hooks, startLogin opens the authorize URL, and redirects
 * reach MainActivity as new VIEW intents on the app's scheme. One promise resolves from a token
 * redirect; the others show that a user cancel, a server error, leaving without a redirect and a
 * service that cannot bind each reject with their own code.
 */
package com.ixlevio.sdk.apple

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import com.ixlevio.sdk.CallbackManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The action that custom tabs services are bound through; a browser that answers it is treated as
 * supporting custom tabs.
 */
private const val TABS = "android.support.customtabs.action.CustomTabsService"

@RunWith(RobolectricTestRunner::class)
class SignInWithAppleModuleTest {
    @Test fun browserSignInSettlesThePromiseFromTheRedirect() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        // A fresh process: the static callback map holds no module from an earlier test in this sandbox.
        (CallbackManagerImpl::class.java.getDeclaredField("staticCallbacks").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        RnHost.setUp()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        val activity = controller.get()
        RnHost.start(app, activity)
        val module = RnHost.module<SignInWithAppleModule>("SignInWithAppleModule")
        // Binding this intent to the browser package returns a Binder, so the module finds a
        // custom tabs service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(TABS).setPackage("com.android.chrome"),
            ComponentName("com.android.chrome", "Tabs"), Binder())
        // As on Android, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        fun login() = RecordingPromise().also {
            module.startLogin(JavaOnlyMap.of("clientId", "cid", "redirectUri", "https://x.io/cb", "scope", "name email",
                "edition", "ed", "scheme", "deploygate"), it)
            // Idling runs the posted work of startLogin, so the browser intent has started before
            // the test reads it.
            shadowOf(Looper.getMainLooper()).idle()
        }
        fun redirect(query: String) = controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("deploygate://applesignin?$query")))

        val ok = login()
        val url = shadowOf(activity).nextStartedActivity.data!!
        assertEquals(listOf("code", "cid", "https://x.io/cb", "name email", true),
            listOf("response_type", "client_id", "redirect_uri", "scope").map(url::getQueryParameter) +
                url.getQueryParameter("state")!!.endsWith(".ed.applesignin.deploygate"))
        redirect("id_token=tok&given_name=Ann&family_name=Lee")
        val r = ok.resolved as ReadableMap
        assertEquals(listOf("apple", "tok", "Ann", "Lee"), listOf(r.getString("provider"), r.getString("token"),
            r.getMap("extra")!!.getString("givenName"), r.getMap("extra")!!.getString("familyName")))

        val cancelled = login().also { redirect("error=user_cancelled_authorize") }
        val failed = login().also { redirect("error=invalid_client") }
        // Pausing and resuming with no redirect counts as the user leaving the browser, and the
        // promise rejects as cancelled.
        val left = login().also { controller.pause().resume() }
        // With the action made unbindable, the fourth login fails at binding and rejects with
        // BINDINGFAILED.
        shadowOf(app).declareActionUnbindable(TABS)
        assertEquals(listOf("cancelled", "SERVERERROR", "cancelled", "BINDINGFAILED"),
            listOf(cancelled, failed, left, login()).map { it.rejectCode })
    }
}

/*
 * Tests how the account manager stores sessions, migrates a legacy account, refreshes tokens and
 * serves sessions through its content provider. Private module methods are reached by reflection
 * through call, sessions are built from fake JWTs, and results come back through RecordingPromise
 * and the events the host records. Token refresh runs against a MockWebServer on loopback and is
 * awaited through IxlevioTokenRefreshed events. Two tests register content providers: one shows
 * that only the owning authority and profile may change a session, the other that a session
 * managed by another app is read from that app's provider.
 */
package com.ixlevio.sdk.acounts

import android.content.ContentValues
import android.content.ContextWrapper
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.net.Uri
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import com.ixlevio.sdk.JSCore
import com.ixlevio.sdk.NativeBridge
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import java.io.File
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.TimeUnit

/**
 * The app's own provider authority; OTHER plays the authority of a second app.
 */
private const val OWN = "com.ixlevio.deploygate.accounts"
private const val OTHER = "com.other.accounts"

// The payload's "~~~~~" always yields a base64url group with '-', so decoding must be URL-safe.
// A null email leaves the claim out.
private fun jwt(sub: String, email: String? = "$sub@x.io") = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(
    """{"sub":"$sub",${email?.let { "\"email\":\"$it\"," } ?: ""}"aud":"cid","iss":"https://connect.ixlevio.com","n":"~~~~~"}""".toByteArray()) + ".s"

@RunWith(RobolectricTestRunner::class)
class IxlevioAccountManagerTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var m: IxlevioAccountManager

    @Before fun start() { RnHost.start(app); m = RnHost.module("IxlevioAccountManager") }

    /**
     * Takes the first declared method with the given name, ignoring parameter types; isAccessible
     * lets the test call private members.
     */
    private fun call(name: String, vararg args: Any?) =
        m.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(m, *args)

    /**
     * The map mirrors what JS sends to saveSession: the token, the refresh token and the managedby
     * owner.
     */
    private fun save(sub: String, by: String, refresh: String = "r1") =
        call("saveSession", JavaOnlyMap.of("jwt", jwt(sub), "refresh", refresh, "managedby", by))

    /**
     * Only resolved is read, so this gives null both when the promise resolves with null and when
     * it rejects.
     */
    private fun session() = RecordingPromise().also { call("getSession", it) }.resolved as ReadableMap?

    @Test fun prepareMigratesTheLegacyAccountOnce() {
        val prefs = app.getSharedPreferences(app.packageName, 0)
        // Writes a legacy account as JSON into the preferences named after the package, the form
        // prepare migrates from.
        fun legacy(sub: String) = prefs.edit().putString("IxlevioLegacyAccount",
            JSONObject(mapOf("token" to jwt(sub), "refresh" to "r", "managed_by" to OWN)).toString()).commit()
        fun prepare() = call("prepare", "https://accounts.test", "https://connect.ixlevio.com", "cid", "prod")
        legacy("u1")
        prepare()
        assertEquals("u1", session()!!.getString("profileid"))
        assertFalse(prefs.contains("IxlevioLegacyAccount"))
        legacy("u2")
        // A second prepare leaves a newly written legacy entry alone, and the single token event
        // shows that migration ran only the first time.
        prepare()
        assertTrue(prefs.contains("IxlevioLegacyAccount"))
        assertEquals(1, RnHost.eventsNamed("IxlevioTokenUpdated").size)
    }

    @Test fun savedSessionIsReadFromItsTokenUntilRemoved() {
        // With no session saved, getSession rejects with "err"; after removeAccounts below it
        // resolves with null instead.
        assertEquals("err", RecordingPromise().also { call("getSession", it) }.rejectCode)
        save("u1", "\$self\$")
        assertEquals(jwt("u1"), (RnHost.eventsNamed("IxlevioTokenUpdated").single() as ReadableMap).getString("jwt"))
        val s = session()!!
        assertEquals(listOf("u1@x.io", "u1", "https://connect.ixlevio.com", "cid", OWN),
            listOf("email", "profileid", "issuer", "clientid", "managedby").map { s.getString(it) })
        call("removeAccounts", RecordingPromise())
        assertNull(session())
    }

    @Test fun sessionOfAnotherProfileReplacesTheOldOneAndMayGiveTheEmailItsTokenLacks() {
        save("u1", "\$self\$")
        // The token carries no email claim, so the email given in the map fills that field.
        call("saveSession", JavaOnlyMap.of("jwt", jwt("u2", null), "refresh", "r2", "managedby", "\$self\$", "email", "e@x.io"))
        val s = session()!!
        assertEquals(listOf("u2", "e@x.io", "r2"), listOf("profileid", "email", "refresh").map { s.getString(it) })
    }

    private fun refreshed(n: Int): ReadableMap {
        // Refresh replies arrive asynchronously; this waits until at least n refresh events exist
        // and returns the nth.
        eventually("IxlevioTokenRefreshed") { RnHost.eventsNamed("IxlevioTokenRefreshed").size >= n }
        return RnHost.eventsNamed("IxlevioTokenRefreshed")[n - 1] as ReadableMap
    }

    @Test fun refreshTokenPostsTheFormAndStoresTheNewTokensKeepingTheOwner() {
        // The refresh token holds & and =, which must be percent-encoded in the form body: "r&1="
        // is sent as r%261%3D.
        save("u1", "\$self\$", "r&1=")
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(JSONObject(mapOf("access_token" to jwt("u1", "new@x.io"), "refresh_token" to "r2")).toString()))
        // Port 0 lets the system pick a free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val host = "http://127.0.0.1:${server.port}"
        call("refreshToken", host, "c&d")
        val req = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/refresh", req.path)
        assertEquals("grant_type=refresh_token&refresh_token=r%261%3D&client_id=c%26d", req.body.readUtf8())
        assertEquals("new@x.io", refreshed(1).getString("email"))
        val s = session()!!
        assertEquals(listOf("new@x.io", "r2", OWN), listOf("email", "refresh", "managedby").map { s.getString(it) })
        // With the server shut down, the second refresh cannot connect, and its event reports
        // success as false.
        server.shutdown()
        call("refreshToken", host, "cid")
        assertFalse(refreshed(2).getBoolean("success"))
    }

    @Test fun providerSharesTheSessionOnlyWithItsOwnAuthorityAndProfile() {
        save("u1", "\$self\$")
        val cr = app.contentResolver
        val uri = Uri.parse("content://$OWN/session")
        // A null cursor from the provider gives null, which is what a read returns after delete.
        fun read() = cr.query(uri, null, null, null, null)?.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow("jwt")) }
        fun update(by: String, sub: String) = cr.update(uri, ContentValues().apply {
            put("managedby", by); put("profileid", sub); put("jwt", jwt(sub, "n@x.io")); put("refresh", "r2") }, null, null)
        assertEquals(jwt("u1"), read())
        // An update from another owner or for another profile changes nothing and returns 0; only
        // the same owner and profile updates one row.
        assertEquals(0, update(OTHER, "u1"))
        assertEquals(0, update(OWN, "u2"))
        assertEquals(jwt("u1"), read())
        assertEquals(1, update(OWN, "u1"))
        assertEquals(jwt("u1", "n@x.io"), read())
        assertEquals(1, cr.delete(uri, null, null))
        assertNull(read())
    }

    @Test fun sessionManagedByAnotherAppIsReadFromThatAppsProvider() {
        // The other app: its own authority string and its own app database.
        val other = object : ContextWrapper(app) {
            val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getString(id: Int) = OTHER
            }
            override fun getResources() = res
            override fun getFilesDir() = File(app.filesDir, "other").apply { mkdirs() }
        }
        // Opens the database at the second context's path so that its provider has storage to work
        // on.
        JSCore.openDb(0, "file:" + NativeBridge.DBPath(other))
        val info = ProviderInfo().apply { authority = OTHER; packageName = "com.other"; name = AccountContentProvider::class.java.name }
        shadowOf(app.packageManager).addOrUpdateProvider(info)
        // Registers the provider with Robolectric's resolver, so queries to the OTHER authority
        // reach it.
        ShadowContentResolver.registerProviderInternal(OTHER, AccountContentProvider().apply { attachInfo(other, info) })
        save("u1", OTHER)
        // The session written straight into the other provider differs in email and refresh token,
        // so the values read back prove that they came from that provider and not from the local
        // save.
        AccountContentResolver(other).set(IxlevioCredentials(jwt("u1", "b@x.io"), "rb", null, null, OTHER))
        val s = session()!!
        assertEquals(listOf("b@x.io", "rb", OTHER), listOf("email", "refresh", "managedby").map { s.getString(it) })
    }
}

/*
 * Robolectric tests for the Downloader module against a MockWebServer. A full download must land
 * byte for byte in the public Downloads directory, emit DownloaderProgress events whose received
 * count never falls and whose last one is completed, and start the package-install view intent. A
 * name escaping Downloads must end without any request, and cancel must delete a partial file.
 * Each test starts the server on a free port and the React host before fetching the module, and
 * shuts the server down afterwards.
 */
package com.ixlevio.deploygate.installer

import android.content.Intent
import android.os.Environment
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import com.ixlevio.host.eventually
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val server = MockWebServer()
    // as on a device, the public Downloads directory lies under the external storage root
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        .apply { mkdirs(); ShadowEnvironment.setExternalStorageDirectory(parentFile!!.toPath()) }
    /**
     * 1 MiB of a repeating byte pattern, so a lost or misplaced chunk makes the readBytes
     * comparison fail.
     */
    private val bytes = ByteArray(1 shl 20) { it.toByte() }
    private lateinit var module: InstallerModule

    @Before fun start() {
        server.start(0)
        RnHost.start(app)
        module = RnHost.module("Downloader")
    }

    @After fun stop() = server.shutdown()

    private fun progress() = RnHost.eventsNamed("DownloaderProgress").map { it as ReadableMap }

    private fun serve(throttled: Boolean) = repeat(2) { // the module connects once for the length, once for the body
        // 16 KiB every 50 ms stretches the 1 MiB body over 64 chunks, about 3.2 s, which leaves
        // time to cancel mid-download.
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)).apply { if (throttled) throttleBody(16 * 1024, 50, TimeUnit.MILLISECONDS) })
    }

    @Test
    fun downloadWritesToDownloadsReportsProgressAndStartsTheInstall() {
        serve(false)
        val url = server.url("/a.apk").toString()
        module.download(url, "a.apk")
        eventually("the install intent") { shadowOf(app).peekNextStartedActivity() != null }

        assertArrayEquals(bytes, File(downloads, "a.apk").readBytes())
        val events = progress()
        assertTrue(events.size > 1)
        // received never falls from one event to the next.
        assertTrue(events.zipWithNext().all { (a, b) -> a.getInt("received") <= b.getInt("received") })
        events.last().let { assertTrue(it.getBoolean("completed")); assertEquals(bytes.size, it.getInt("received")); assertEquals(url, it.getString("url")) }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.ixlevio.deploygate.provider/downloads/a.apk", install.data.toString())
        // The read grant lets the installer open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aNameEscapingDownloadsEndsInTheErrorEventAndCancelDeletesThePartialFile() {
        module.download(server.url("/x.apk").toString(), "../x.apk")
        eventually("progress") { progress().isNotEmpty() }
        // The escaping name yields one completed event with total 1, and the server sees no
        // request.
        progress().single().let { assertTrue(it.getBoolean("completed")); assertEquals(1, it.getInt("total")) }
        assertEquals(0, server.requestCount)
        assertFalse(File(downloads.parentFile, "x.apk").exists())

        // Clearing the recorded events keeps the first download's event out of the checks below.
        RnHost.events.clear()
        serve(true)
        val url = server.url("/b.apk").toString()
        val partial = File(downloads, "b.apk")
        module.download(url, "b.apk")
        eventually("progress") { progress().isNotEmpty() }
        assertTrue(partial.exists())
        module.cancel(url)
        eventually("the partial file deleted") { !partial.exists() }
        // A cancelled download emits no completed event and starts no install.
        assertTrue(progress().none { it.getBoolean("completed") })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

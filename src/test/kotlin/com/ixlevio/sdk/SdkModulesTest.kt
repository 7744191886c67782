/*
 * Robolectric tests for the share, asset-copy and utility native modules, run against a real
 * MainActivity that is built by Robolectric and handed to the host. The share checks read the
 * chooser intent the activity started and unwrap its EXTRA_INTENT. The copy checks read resolve
 * values and reject codes from RecordingPromise. The utils checks idle the main looper, because
 * the fullscreen change and the review request run as posted work. One test restarts the host with
 * the app alone to show what happens when no activity is attached.
 */
package com.ixlevio.sdk

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RecordingPromise
import com.ixlevio.host.RnHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SdkModulesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private lateinit var activity: MainActivity

    @Before fun start() {
        RnHost.setUp()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        RnHost.start(app, activity)
    }

    /**
     * Each share is expected to go through a chooser; this asserts that and returns the wrapped
     * share intent, and it fails if no activity was started.
     */
    private fun nextSharedIntent(): Intent = shadowOf(activity).nextStartedActivity.let {
        assertEquals(Intent.ACTION_CHOOSER, it.action)
        it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun shareStartsAChooserWithTheTextAndTheFileOrTheTextAlone() {
        val share = RnHost.module<IxlevioShareModule>("IxlevioShare")
        val pic = File(app.filesDir, "pic.png").apply { writeBytes(byteArrayOf(1, 2)) }
        share.simple("hi", "file://$pic")
        nextSharedIntent().let {
            assertEquals("hi", it.getStringExtra(Intent.EXTRA_TEXT))
            assertEquals("image/png", it.type)
            assertEquals(Uri.parse("content://com.ixlevio.deploygate.provider/files/pic.png"), it.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        }

        // A plain path to a file that does not exist: the share falls back to text only, with no
        // type and no stream extra.
        share.simple("hi", File(app.filesDir, "gone.png").path)
        nextSharedIntent().let {
            assertEquals("hi", it.getStringExtra(Intent.EXTRA_TEXT))
            assertNull(it.type)
            assertFalse(it.hasExtra(Intent.EXTRA_STREAM))
        }
    }

    @Test
    fun assetAndRawResourceAreCopiedAndTheTargetPathResolved() {
        val copy = RnHost.module<AssetCopyModule>("IxlevioAssetCopy")
        // an asset every Android AssetManager holds (the framework's); the app ships none of its own
        val asset = "images/android-logo-mask.png"
        val to = File(app.cacheDir, "copied").path
        val promise = RecordingPromise()
        copy.copyAsset(asset, to, promise)
        assertEquals(to, promise.resolved)
        // The copy is compared with the asset read straight from the AssetManager, so it must
        // match byte for byte.
        assertArrayEquals(app.assets.open(asset).readBytes(), File(to).readBytes())

        val raw = RecordingPromise()
        // The raw resource is named without its extension, as resources are.
        copy.copyRawResource("others", to, raw)
        assertEquals(to, raw.resolved)
        // The relative path resolves against the module directory that Gradle runs unit tests
        // from, so this reads the source file that the raw resource is built from.
        assertArrayEquals(File("src/main/res/raw/others.wav").readBytes(), File(to).readBytes())

        // a missing asset, a missing target directory and a missing raw resource reject the promise
        val failed = listOf(RecordingPromise(), RecordingPromise(), RecordingPromise())
        copy.copyAsset("no-such-asset", to, failed[0])
        copy.copyAsset(asset, File(app.cacheDir, "no-dir/copied").path, failed[1])
        copy.copyRawResource("no_such_raw", to, failed[2])
        // All three kinds of failure reject with the same code, so a caller cannot tell them apart
        // by code.
        failed.forEach { assertEquals("COPYFAILED", it.rejectCode) }
    }

    @Test
    fun shareDoesNothingAndPermissionSettingsOpenFromTheAppWithNoActivity() {
        // Starting again with only the app leaves no activity, so the share below starts nothing,
        // while the settings screen still opens from the application context.
        RnHost.start(app)
        RnHost.module<IxlevioShareModule>("IxlevioShare").simple("hi", "")
        assertNull(shadowOf(app).nextStartedActivity)
        RnHost.module<IxlevioUtils>("IxlevioUtils").openPermissionSettings()
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals(Uri.parse("package:com.ixlevio.deploygate"), it.data)
        }
    }

    @Test
    fun utilsSetFullscreenOpenTheAppSettingsAndAskForAReviewWithoutThePlayStore() {
        val utils = RnHost.module<IxlevioUtils>("IxlevioUtils")
        val decor = activity.window.decorView
        utils.onFullScreen()
        // The fullscreen change runs as posted work on the main looper; idling runs it before the
        // flags are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(IxlevioUtils.useFullscreen())
        // Only the two flags are masked out and compared, since other visibility bits may be set
        // alongside them.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
            decor.systemUiVisibility and (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
        utils.offFullScreen()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(IxlevioUtils.useFullscreen())
        // After turning fullscreen off, the whole value must equal LAYOUT_STABLE, so every other
        // flag has been cleared.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, decor.systemUiVisibility)

        utils.openPermissionSettings()
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals(Uri.parse("package:com.ixlevio.deploygate"), it.data)
        }

        utils.requestStoreReview()
        shadowOf(Looper.getMainLooper()).idle()
        // The sandbox has no store app, so the review request starts no activity on the activity
        // either.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}

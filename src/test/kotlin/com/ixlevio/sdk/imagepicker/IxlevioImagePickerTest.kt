/*
 * Runs the image picker bridge module under Robolectric. Each test launches the picker with an
 * options map, checks the pick intent it starts, then sends a result back through the host's React
 * context. It then reads the "ImagePickerUpdate" events the module emits. Each test resets and
 * starts RnHost with a MainActivity, because the picker starts its intent from that activity and
 * gets its result through onActivityResult on the context. The picked images are real PNG files,
 * shared as content URIs through the app's FileProvider.
 */
package com.ixlevio.sdk.imagepicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.ixlevio.deploygate.MainActivity
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IxlevioImagePickerTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Writes a blank w×h PNG into the files directory and returns its content URI. The authority
     * must match the provider the app declares, or getUriForFile throws.
     */
    private fun image(name: String, w: Int, h: Int): Uri {
        val f = File(app.filesDir, name)
        f.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(app, "com.ixlevio.deploygate.provider", f)
    }

    @Test
    fun twoPickedImagesAreReportedAndResizedWithinTheLimitsAndACancelIsReported() {
        RnHost.setUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        RnHost.start(app, activity)
        val picker = RnHost.module<IxlevioImagePicker>("IxlevioImagePicker")
        // selectionLimit 2 should become the intent's max extra. maxWidth 100 and maxHeight 80
        // bound every resized output.
        val options = JavaOnlyMap.of("id", "p1", "selectionLimit", 2, "maxWidth", 100, "maxHeight", 80)

        picker.launch(options)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.action)
        assertEquals("image/*", started.intent.type)
        assertEquals(2, started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))

        val picked = Intent().apply {
            // A multi-select result comes as ClipData items, so both images go in one clip.
            clipData = ClipData.newRawUri("", image("wide.png", 400, 200)).apply { addItem(ClipData.Item(image("tall.png", 50, 300))) }
        }
        RnHost.context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, picked)
        val events = RnHost.eventsNamed("ImagePickerUpdate").map { it as ReadableMap }
        // One "selected" event carrying the count comes first, then one "complete" event per
        // asset.
        assertEquals(listOf("selected", "complete", "complete"), events.map { it.getString("type") })
        assertTrue(events.all { it.getString("id") == "p1" })
        assertEquals(2, events[0].getInt("amount"))
        val sizes = events.drop(1).map {
            val asset = it.getMap("asset")!!
            assertEquals("image/png", asset.getString("type"))
            val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(Uri.parse(asset.getString("uri")).path, o)
            o.outWidth to o.outHeight
        }
        // The aspect ratio is kept. For 400×200 the factors are 100/400=0.25 and 80/200=0.4, and
        // the smaller one gives 100×50. For 50×300 the height factor 80/300≈0.267 bounds the size,
        // giving about 13.3×80, which is reported as 13×80.
        assertEquals(listOf(100 to 50, 13 to 80), sizes)

        // Clears the earlier events so only the second launch's event is counted.
        RnHost.events.clear()
        picker.launch(options)
        // Passes the first launch's request code, so the cancel is only reported if the module
        // accepts that same code again.
        RnHost.context.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null)
        val cancel = RnHost.eventsNamed("ImagePickerUpdate").single() as ReadableMap
        assertEquals("cancel", cancel.getString("type"))
        assertTrue(cancel.getBoolean("didCancel"))
    }

    @Test
    fun anUnlimitedLaunchAsksForThePickersMaximumAndTheAssetCarriesBase64WhenAsked() {
        RnHost.setUp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        RnHost.start(app, activity)
        val picker = RnHost.module<IxlevioImagePicker>("IxlevioImagePicker")

        // selectionLimit 0 means unlimited. The test expects the platform maximum in the intent
        // rather than 0.
        picker.launch(JavaOnlyMap.of("id", "p2", "selectionLimit", 0, "includeBase64", true, "maxWidth", 100, "maxHeight", 100))
        val started = shadowOf(activity).nextStartedActivityForResult
        // Makes sure the maximum is above 1, so the equality below cannot pass by a single-select
        // default.
        assertTrue(MediaStore.getPickImagesMaxLimit() > 1)
        assertEquals(MediaStore.getPickImagesMaxLimit(), started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))

        // A single pick arrives through setData instead of ClipData. At 20×10 it already fits
        // 100×100.
        RnHost.context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, Intent().setData(image("small.png", 20, 10)))
        val asset = (RnHost.eventsNamed("ImagePickerUpdate").last() as ReadableMap).getMap("asset")!!
        val bytes = File(Uri.parse(asset.getString("uri")).path!!).readBytes()
        // The base64 field, decoded without line wrapping, must equal the exact bytes of the file
        // at the asset's uri.
        assertArrayEquals(bytes, Base64.decode(asset.getString("base64"), Base64.NO_WRAP))
    }
}

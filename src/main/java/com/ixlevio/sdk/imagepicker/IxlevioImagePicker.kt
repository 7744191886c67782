/*
 * A React Native module that opens the system image picker, copies and downscales the chosen
 * images, and reports progress to JavaScript as "ImagePickerUpdate" events. launch parses the JS
 * options into Options, stores them in lastOptions and starts the picker. onActivityResult reads
 * lastOptions back, collects the picked URIs and emits a "selected" count. For each image it
 * copies the file into the cache dir, passes the copy through resizeImage and emits a "complete"
 * event with uri, mime type and optional base64, but only when both maxWidth and maxHeight are
 * positive. Every event carries the caller's id, and a later launch overwrites the pending
 * options.
 */
package com.ixlevio.sdk.imagepicker

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

@ReactModule(name = "IxlevioImagePicker")
class IxlevioImagePicker(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), ActivityEventListener {
  /**
   * Built from the JS options map; "id" is required, since the !! throws when it is absent, and
   * the other fields keep their defaults when their keys are missing.
   */
  class Options(options: ReadableMap) {
    var id: String = options.getString("id")!!
    var selectionLimit = 1
    var includeBase64 = false
    var maxWidth = 0
    var maxHeight = 0
    var quality = 50

    init {
      if (options.hasKey("selectionLimit")) {
        selectionLimit = options.getInt("selectionLimit")
      }
      if (options.hasKey("includeBase64")) {
        includeBase64 = options.getBoolean("includeBase64")
      }
      if (options.hasKey("maxWidth")) {
        maxWidth = options.getInt("maxWidth")
      }
      if (options.hasKey("maxHeight")) {
        maxHeight = options.getInt("maxHeight")
      }
      if (options.hasKey("quality")) {
        // JS passes quality as a fraction that is scaled to the 0..100 range Bitmap.compress
        // expects, e.g. 0.5 becomes 50.
        quality = (options.getDouble("quality") * 100).toInt()
      }
    }
  }

  /**
   * Shared between launch and onActivityResult to tie a picker result back to its request id; it
   * is cleared only on the cancel path.
   */
  var lastOptions: Options? = null

  override fun getName(): String {
    return "IxlevioImagePicker"
  }

  @ReactMethod
  fun launch(options: ReadableMap) {
    // Without a foreground activity nothing is launched and no event is sent.
    val activity = reactApplicationContext.currentActivity ?: return

    val internalOpts = Options(options)
    lastOptions = internalOpts
    // A limit of 1 means single pick; any other value, including 0, turns on multiple selection
    // below.
    val singleSelection = internalOpts.selectionLimit == 1

    // Before Android 13, a single pick uses ACTION_PICK and a multiple pick uses
    // ACTION_GET_CONTENT with openable content; from Android 13 the photo picker
    // ACTION_PICK_IMAGES is used for both.
    val intent ={
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        if (singleSelection) {
          Intent(Intent.ACTION_PICK)
        } else {
          Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
          }
        }
      } else {
        Intent(MediaStore.ACTION_PICK_IMAGES)
      }
    }()
    if (!singleSelection) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
      } else {
        // A limit of 0 means no limit, which the picker takes as its own maximum.
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, if (internalOpts.selectionLimit == 0) MediaStore.getPickImagesMaxLimit() else internalOpts.selectionLimit)
      }
    }

    intent.type = "image/*"

    // The result comes back through onActivityResult, which receives it because init registers
    // this module as an activity event listener.
    activity.startActivityForResult(intent, REQUEST_LAUNCH_LIBRARY)
  }

  /**
   * Every event has the same shape: a "type" and the request "id", plus whatever fields putParams
   * adds.
   */
  private fun sendEvent(type: String, id: String, putParams: (params: WritableMap) -> Unit) {
    val params = Arguments.createMap().apply {
      putString("type", type)
      putString("id", id)
    }
    putParams(params)
    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("ImagePickerUpdate", params)
  }

  private fun sendCancel(id: String) {
    sendEvent("cancel", id) {
      it.putBoolean("didCancel", true)
    }
  }

  private fun sendError(id: String, error: String) {
    sendEvent("error", id) {
      it.putString("error", error)
    }
  }

  private fun sendSelection(id: String, amount: Int) {
    sendEvent("selected", id) {
      it.putInt("amount", amount)
    }
  }

  private fun sendProcessed(id: String, asset: WritableMap) {
    sendEvent("processed", id) {
      it.putMap("asset", asset)
    }
  }

  private fun sendAsset(id: String, asset: WritableMap) {
    sendEvent("complete", id) {
      it.putMap("asset", asset)
    }
  }

  /**
   * A single pick arrives in data.data, while a multiple pick arrives in clipData; if both are
   * null, the !! throws.
   */
  private fun collectUrisFromData(data: Intent): List<Uri> {
    return if (data.clipData == null) {
      listOf(data.data!!)
    } else {
      val clipData = data.clipData!!
      val paths = ArrayList<Uri>(clipData.itemCount)
      for (i in 0 until clipData.itemCount) {
        paths.add(clipData.getItemAt(i).uri)
      }
      paths
    }
  }

  /**
   * Streams in 8 KB chunks and closes both streams; an IOException is logged and reported as
   * false, while a null fromUri or toUri throws NullPointerException, which is not caught here.
   */
  fun copyUri(fromUri: Uri?, toUri: Uri?, resolver: ContentResolver): Boolean {
    try {
      val os: OutputStream? = resolver.openOutputStream(toUri!!)
      val `is`: InputStream? = resolver.openInputStream(fromUri!!)
      val buf = ByteArray(8192)
      os.use { `is`?.use {
        while (true) {
          val read = it.read(buf)
          if (read == -1) {
            break
          }
          os!!.write(buf, 0, read)
        }
      } }
      return true
    } catch (e: IOException) {
      e.printStackTrace()
      return false
    }
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_LAUNCH_LIBRARY) {
      // Without stored options, no launch is pending, so the result is ignored.
      val internalOpts = this.lastOptions ?: return
      if (resultCode != Activity.RESULT_OK) {
        sendCancel(internalOpts.id)
        this.lastOptions = null
        return
      }
      // A null intent returns without any event and leaves lastOptions set.
      if (data == null) {
        return
      }

      val paths =collectUrisFromData(data).ifEmpty {
        sendCancel(internalOpts.id)
        return
      }

      // The count is sent before processing, so JS knows how many images were chosen; failed
      // images still count here but get an "error" event or none at all.
      sendSelection(internalOpts.id, paths.size)
      for (origUri: Uri in paths) {
        if (internalOpts.maxHeight > 0 && internalOpts.maxWidth > 0) {
          val resolver = reactApplicationContext.contentResolver
          // The copy's extension comes from the source MIME type, so that resizeImage can later
          // recover the type from the copy's file name.
          val fileType = getFileTypeFromMime(resolver.getType(origUri))
          val copy = createFile(reactApplicationContext, fileType)
          val copyUri = Uri.fromFile(copy)
          if (!copyUri(origUri, copyUri, resolver)) {
            sendError(internalOpts.id, "copy failed")
            continue
          }

          // A null result means no output file could be created; that image is skipped without an
          // event.
          val newUri = resizeImage(copyUri, reactApplicationContext, internalOpts) ?: continue

          val asset = Arguments.createMap().apply {
            putString("uri", newUri.toString())
            putString("type", getMimeTypeFromFileUri(newUri))
            if (internalOpts.includeBase64) putString("base64", getBase64String(newUri, reactApplicationContext))
          }
          sendAsset(internalOpts.id, asset)
        }
      }
    }
  }

  override fun onNewIntent(intent: Intent) {}

  companion object {
    /**
     * Distinguishes this module's picker result from other activity results.
     */
    const val REQUEST_LAUNCH_LIBRARY = 13003

    /**
     * Example: with a 800x600 limit, a 1000x500 image needs resizing because its width exceeds
     * 800.
     */
    private fun shouldResizeImage(origWidth: Int, origHeight: Int, options: Options): Boolean {
      if (options.maxWidth == 0 || options.maxHeight == 0) {
        return false
      }
      return origWidth > options.maxWidth || origHeight > options.maxHeight
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated; if the stream
     * cannot be decoded, BitmapFactory reports -1 for both sizes.
     */
    private fun getImageDimensions(uri: Uri, reactContext: Context): IntArray {
      val imageStream = reactContext.contentResolver.openInputStream(uri) ?: return intArrayOf(0, 0)
      val dimensions = IntArray(2)
      val o = BitmapFactory.Options()
      o.inJustDecodeBounds = true
      imageStream.use { BitmapFactory.decodeStream(it, null, o) }

      dimensions[0] = o.outWidth
      dimensions[1] = o.outHeight

      return dimensions
    }

    /**
     * Fits width first, then height, keeping the aspect ratio. Example: 1000x2000 with max 800x800
     * becomes 800x1600 after the width step, then 400x800 after the height step.
     */
    private fun getImageDimensBasedOnConstraints(origWidth: Int, origHeight: Int, options: Options): IntArray {
      if (options.maxWidth == 0 || options.maxHeight == 0) {
        return intArrayOf(origWidth, origHeight)
      }

      var width = origWidth
      var height = origHeight

      if (options.maxWidth < origWidth) {
        height = (options.maxWidth.toFloat() / origWidth * origHeight).toInt()
        width = options.maxWidth
      }

      if (options.maxHeight < height) {
        width = (options.maxHeight.toFloat() / height * width).toInt()
        height = options.maxHeight
      }
      return intArrayOf(width, height)
    }

    /**
     * Read from the source before re-encoding, because Bitmap.compress writes no EXIF data and the
     * orientation would otherwise be lost.
     */
    private fun getOrientation(uri: Uri, context: Context): String? {
      val imageStream = context.contentResolver.openInputStream(uri) ?: return null
      return imageStream.use { ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION) }
    }

    private fun getMimeTypeFromFileUri(uri: Uri): String? {
      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
    }

    private fun getFileTypeFromMime(mimeType: String?): String {
      // A null type yields "jpg", while a type the map does not know yields "jpeg".
      val type = mimeType ?: return "jpg"
      return when (type) {
        "image/jpeg" -> "jpeg"
        "image/png" -> "png"
        "image/gif" -> "gif"
        else -> MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: return "jpeg"
      }
    }

    private fun setOrientation(file: File, orientation: String?) {
      // "1" is the normal orientation and "0" is undefined, so neither needs writing.
      if (orientation == "1" || orientation == "0") return
      val ei = ExifInterface(file)
      ei.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
      ei.saveAttributes()
    }

    fun deleteFile(uri: Uri) {
      // Only the path part is used, so this only acts on file URIs.
      uri.path?.let { File(it).delete() }
    }

    /**
     * Reads the whole image into memory and encodes it without line breaks; after an IOException
     * it encodes whatever bytes were read before the failure.
     */
    fun getBase64String(uri: Uri, reactContext: Context): String? {
      val imageStream = reactContext.contentResolver.openInputStream(uri) ?: return null
      val buff = ByteArray(8192)
      val arrayOutputStream = ByteArrayOutputStream()
      try {
        while (true) {
          val read = imageStream.read(buff)
          if (read == -1) {
            break
          }
          arrayOutputStream.write(buff, 0, read)
        }
      } catch (e: IOException) {
        e.printStackTrace()
      } finally {
        imageStream.close()
      }
      val byteArray = arrayOutputStream.toByteArray()

      return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    fun resizeImage(uri: Uri, context: Context, options: Options): Uri? {
      try {
        // The stored type is derived from the uri's extension, so a uri with an unknown extension
        // makes the !! below throw, and that case is caught and handled by returning the input
        // uri.
        val excactDimens: IntArray = getImageDimensions(uri, context)

        // Images that already fit within maxWidth/maxHeight are returned unchanged
        if (!shouldResizeImage(excactDimens[0], excactDimens[1], options)) {
          // Any exception is caught below and also returns the input uri, so callers get null only
          // when createFile fails.
          return uri
        }
        val dimensArr: IntArray = getImageDimensBasedOnConstraints(excactDimens[0], excactDimens[1], options)
        val imageStream = context.contentResolver.openInputStream(uri)
        val imageType = getMimeTypeFromFileUri(uri)!!
        val originalBitmap = imageStream.use { BitmapFactory.decodeStream(it) }
        val scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, dimensArr[0], dimensArr[1], true)
        val orientation = getOrientation(uri, context)
        val fileType = getFileTypeFromMime(imageType)
        val file = createFile(context, fileType) ?: return null

        val outStream = context.contentResolver.openOutputStream(Uri.fromFile(file))

        outStream?.use {
          scaledBitmap.compress(getBitmapCompressFormat(imageType), options.quality, it)
        }
        // The File constructor of android.media.ExifInterface used by setOrientation requires API
        // 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && orientation != null) {
          setOrientation(file, orientation)
        }
        return Uri.fromFile(file)
      } catch (e: Exception) {
        e.printStackTrace()
      }

      return uri
    }

    /**
     * Any type other than PNG, including GIF, is encoded as JPEG.
     */
    private fun getBitmapCompressFormat(mimeType: String?): Bitmap.CompressFormat {
      return when (mimeType) {
        "image/jpeg" -> Bitmap.CompressFormat.JPEG
        "image/png" -> Bitmap.CompressFormat.PNG
        else -> Bitmap.CompressFormat.JPEG
      }
    }

    fun createFile(reactContext: Context, fileType: String): File? {
      // A random UUID in the name keeps concurrent copies and outputs from colliding in the cache
      // dir.
      val fileName = "ixlevio_" + UUID.randomUUID().toString() + "." + fileType
      return try {
        val cachePath = reactContext.cacheDir
        val file = File(cachePath, fileName)
        // The return value of createNewFile is ignored; only an exception makes this method return
        // null.
        file.createNewFile()
        file
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }
    }
  }

  init {
    // Without this registration, picker results would never reach onActivityResult.
    reactContext.addActivityEventListener(this)
  }
}

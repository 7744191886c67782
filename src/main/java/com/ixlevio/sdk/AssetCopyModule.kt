/*
 * Exposes two React Native promise methods that copy a bundled asset or a raw resource, looked up
 * by name, into a file at the given path. Both open the source, delete any existing file, copy
 * through the shared copyFile loop inside nested use blocks, and resolve with the destination path
 * or reject with COPYFAILED.
 */
package com.ixlevio.sdk

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

@ReactModule(name = "IxlevioAssetCopy")
class AssetCopyModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript reaches this module under this name, which matches the ReactModule annotation.
     */
    override fun getName(): String {
        return "IxlevioAssetCopy"
    }

    @ReactMethod
    fun copyAsset(assetName: String, to: String, promise: Promise) {
        // Exceptions from open or the copy reject the promise; it is resolved only after a
        // complete copy.
        try {
            val inputStream: InputStream = reactApplicationContext.assets.open(assetName)
            val outFile = File(to)
            // Because the old file is deleted before the copy starts, a copy that throws part way
            // leaves a partial file rather than the previous contents.
            if (outFile.exists()) {
                outFile.delete()
            }
            inputStream.use {
                // The output is opened inside the input's use block, so both streams are closed,
                // output first, even when the copy throws.
                val outputStream: OutputStream = FileOutputStream(outFile)
                outputStream.use {
                    copyFile(inputStream, outputStream)
                    outputStream.flush()
                }
            }
            promise.resolve(to)
        } catch (e: Exception) {
            promise.reject("COPYFAILED", e)
        }
    }

    @ReactMethod
    fun copyRawResource(assetName: String, to: String, promise: Promise) {
        // getIdentifier returns 0 when no raw resource has this name, and openRawResource then
        // throws Resources.NotFoundException, which rejects the promise.
        try {
            val resId = reactApplicationContext.resources.getIdentifier(assetName, "raw", reactApplicationContext.packageName)
            val inputStream: InputStream = reactApplicationContext.resources.openRawResource(resId)
            val outFile = File(to)
            if (outFile.exists()) {
                outFile.delete()
            }
            inputStream.use {
                val outputStream: OutputStream = FileOutputStream(outFile)
                outputStream.use {
                    copyFile(inputStream, outputStream)
                    outputStream.flush()
                }
            }
            promise.resolve(to)
        } catch (e: Exception) {
            promise.reject("COPYFAILED", e)
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count just read. For
     * example, 2500 bytes go out as 1024, 1024 and 452. Neither stream is closed here; the
     * callers' use blocks own them.
     */
    private fun copyFile(inputStream: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        while (inputStream.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)
        }
    }
}

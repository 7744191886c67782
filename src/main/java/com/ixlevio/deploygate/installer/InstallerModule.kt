/*
 * Exposes a React Native module named Downloader. It fetches an APK over HTTP into the public
 * Downloads folder and then opens the system installer for it. download launches one IO coroutine
 * per call and records its Job in jobs, keyed by URL, where cancel later finds it. downloadApk
 * streams the response body and emits DownloaderProgress events, and installApk hands the file to
 * the installer through a FileProvider URI. Progress, completion and errors all reach JavaScript
 * as that same event, told apart by its completed and error fields.
 */
package com.ixlevio.deploygate.installer

import android.content.Intent
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class InstallerModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Keyed by URL, so starting the same URL again replaces the entry, and cancel then reaches only
   * the newest job. Entries stay in the map after their jobs finish.
   */
  private val jobs = HashMap<String, Job>()
  /**
   * This scope is never cancelled as a whole; cancel stops jobs one at a time.
   */
  private val scope = CoroutineScope(Dispatchers.IO)

  override fun getName(): String {
    return "Downloader"
  }

  @ReactMethod
  fun download(url: String, name: String) {
    Log.i("downloadAndInstallApk", "received url: $url, name: $name")
    jobs[url] = scope.launch {
      try {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val filePath = downloadsDir.absolutePath + "/" + name
        // Rejects names that leave the Downloads directory. For example, "../x.apk" canonicalises
        // to the parent of Downloads and fails the prefix check. The appended separator also stops
        // a sibling directory such as Downloads2 from passing.
        if (!File(filePath).canonicalPath.startsWith(downloadsDir.canonicalPath + File.separator)) {
          throw IllegalArgumentException("invalid file name: $name")
        }
        // The job is passed in so that the blocking copy loop can poll it for cancellation.
        downloadApk(url, filePath, coroutineContext.job)
        installApk(filePath)
      } catch (ce: CancellationException) {
        Log.d(
          "downloadAndInstallApk",
          "caught CancelledException. Job is now ${if (coroutineContext.job.isCancelled) "cancelled" else "still active"}")
      } catch (t: Throwable) {
        Log.d("downloadAndInstallApk", "some other exception is caught")
        t.printStackTrace()
        // A failure is reported as a completed event with received and total both set to 1, plus
        // the exception text.
        emitProgress(url, 1, 1, true, t.toString())
      }
    }
  }

  fun downloadApk(downloadUrl: String, filePath: String, job: Job) {
    val url = URL(downloadUrl)
    // Reads are done in chunks of at most 1 MiB.
    val buffer = ByteArray(1048576)
    var written = 0
    var lastPercent = 0.0

    val conn = url.openConnection()
    conn.connect()
    // contentLength is -1 when the server sends no length. percent is then negative, so no
    // intermediate progress events are sent, only the final one.
    val length = conn.contentLength
    Log.d("downloader", "content-length: $length")
    // The body is fetched through openStream, a separate request from the connection that was used
    // to read the length.
    url.openStream().use { inp ->
      val out: OutputStream = FileOutputStream(filePath)
      out.use {
        while (true) {
          // this blocking loop has no suspension points, so cancellation is checked by hand
          if (job.isCancelled) break

          val len = inp.read(buffer)
          if (len == -1) break
          out.write(buffer, 0, len)

          written += len
          val percent = written.toDouble() / length
          // report progress in steps of at least one percent
          if (percent - 0.01 >= lastPercent) {
            emitProgress(downloadUrl, written, length, false)
            lastPercent = percent
          }

        }
      }
    }
    // On cancellation the partial file is deleted and the exception is thrown, so installApk is
    // skipped and the catch block in download logs it.
    if (job.isCancelled) {
      val file = File(filePath)
      if (file.exists()) file.delete()
      throw CancellationException("cancelled")
    }
    // Success sends completed true, with received equal to the total bytes read.
    emitProgress(downloadUrl, written, length, true)
  }

  fun installApk(apkPath: String) {
    val apkFile = File(apkPath)
    // The authority must match the FileProvider configured for this app. The installer gets a
    // content URI rather than a raw file path.
    val contentUri = FileProvider.getUriForFile(
      reactApplicationContext,
      "com.ixlevio.deploygate.provider", apkFile
    )

    val manualInstall = Intent(Intent.ACTION_VIEW, contentUri)
    manualInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
    manualInstall.setDataAndType(
      contentUri,
      "application/vnd.android.package-archive"
    )
    // NEW_TASK is needed because the activity is started from the application context, not from an
    // activity. Assigning flags replaces any earlier ones before the read grant is added. The
    // grant lets the installer open the content URI.
    manualInstall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    manualInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    reactApplicationContext.startActivity(manualInstall)
  }

  fun emitProgress(
    downloadUrl: String,
    written: Int,
    length: Int,
    completed: Boolean,
    error: String? = null
  ) {
    // Each event carries url, received, total and completed, and error only when one occurred.
    val progressEvent = Arguments.createMap()
    progressEvent.putString("url", downloadUrl)
    progressEvent.putInt("received", written)
    progressEvent.putInt("total", length)
    progressEvent.putBoolean("completed", completed)
    if (error != null) progressEvent.putString("error", error)
    Log.d("emitProgress", progressEvent.toString())
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("DownloaderProgress", progressEvent)
  }

  @ReactMethod
  fun cancel(url: String) {
    // Unknown URLs are ignored, and a finished or already cancelled job is left alone.
    val job = jobs[url] ?: return
    if (job.isActive) {
      Log.d("cancelDownload", "cancelling download for url: $url")
      // Cancellation is cooperative: downloadApk sees it at its next loop check, after the current
      // blocking read returns.
      job.cancel()
    }
  }
}

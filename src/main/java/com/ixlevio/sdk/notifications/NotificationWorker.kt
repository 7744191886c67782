/*
 * A WorkManager worker whose job only logs a message and reports success. It does no notification
 * work of its own.
 */
package com.ixlevio.sdk.notifications

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class NotificationWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        private const val TAG: String = "NotificationWorker"
    }
    override fun doWork(): Result {
        Log.d(TAG, "Performing long running task in scheduled job")
        return Result.success()
    }
}

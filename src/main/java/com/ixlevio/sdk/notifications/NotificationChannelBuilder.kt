package com.ixlevio.sdk.notifications

import android.content.Context

/**
 * Creates the notification channels the app posts on; knownChannels lists those made at start.
 */
interface NotificationChannelBuilder {
    fun buildChannel(context: Context, category: String)

    fun knownChannels(): ArrayList<String>
}

package com.ixlevio.sdk.notifications

import com.beust.klaxon.Klaxon

data class NotificationItem(
    val identifier: String,
    val trigger: String,
    val content: NotificationContent
) { 
    /**
     * This string is what NotificationStore writes into the data column, keyed by a separate id.
     */
    fun toJsonString() : String = Klaxon().toJsonString(this)

    companion object {
        public fun fromJson(json: String): NotificationItem? = Klaxon().parse<NotificationItem>(json)
    }
 }

/*
 * Pairs notification content with its identifier and trigger string, and serializes them using the
 * same Klaxon setup as NotificationContent.
 */
package com.ixlevio.sdk.notifications

data class NotificationItem(
    val identifier: String,
    val trigger: String,
    val content: NotificationContent
) { 
    fun toJsonString() : String = NotificationContent.klaxon().toJsonString(this)

    companion object {
        public fun fromJson(json: String): NotificationItem? = NotificationContent.klaxon().parse<NotificationItem>(json)
    }
 }

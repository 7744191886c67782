package com.ixlevio.sdk.notifications

import com.beust.klaxon.Klaxon
import org.json.JSONObject

/**
 * Serialized with Klaxon, so the JSON keys are these property names.
 */
data class NotificationContent(
    val body: String,
    val title: String,
    val category: String?,
    val subtitle: String?,
    val sound: String?,
    val image: String?,
    val threadIdentifier: String?,
    val userInfo: JSONObject?
) {
    fun toJsonString() : String = Klaxon().toJsonString(this)

    companion object {
        // Returns null when Klaxon yields no object for the given text.
        public fun fromJson(json: String): NotificationContent? = Klaxon().parse<NotificationContent>(json)
    }
}

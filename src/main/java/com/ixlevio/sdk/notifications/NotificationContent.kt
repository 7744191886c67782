/*
 * Holds the displayable parts of a notification and turns them to and from JSON text with Klaxon.
 * Both directions go through klaxon(), which NotificationItem also uses, so userInfo travels as a
 * nested JSON object rather than as a string.
 */
package com.ixlevio.sdk.notifications

import com.beust.klaxon.Converter
import com.beust.klaxon.JsonValue
import com.beust.klaxon.Klaxon
import org.json.JSONObject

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
    fun toJsonString() : String = klaxon().toJsonString(this)

    companion object {
        public fun fromJson(json: String): NotificationContent? = klaxon().parse<NotificationContent>(json)

        // Klaxon does not know JSONObject, so userInfo is written and read back as its own JSON.
        internal fun klaxon() = Klaxon().converter(object : Converter {
            override fun canConvert(cls: Class<*>) = cls == JSONObject::class.java
            override fun toJson(value: Any) = value.toString()
            // A userInfo value that is not a JSON object, such as JSON null, reads back as null.
            override fun fromJson(jv: JsonValue) = jv.obj?.let { JSONObject(it.toJsonString()) }
        })
    }
}

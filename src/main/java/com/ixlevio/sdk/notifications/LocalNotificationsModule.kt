/*
 * Bridges local-notification scheduling between JavaScript and the native Local singleton,
 * converting bridge maps and arrays to and from NotificationItem values. Calls from JavaScript
 * arrive through the @ReactMethod functions, which delegate to Local.getInstance(); if that
 * returns null they do nothing, and those with a promise still resolve it, with null or an empty
 * array. A notification's userInfo crosses the bridge twice: on scheduling it is turned from a
 * ReadableMap into a JSONObject, and on scanning it goes from JSONObject to Bundle to WritableMap.
 * Both conversions drop or reshape some value types.
 */
package com.ixlevio.sdk.notifications

import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocalNotificationsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks the module up under this name, so changing it breaks every caller.
     */
    override fun getName(): String {
        return "LocalNotificationsModule"
    }

    /**
     * Below Android 14 the promise is resolved right after handing the item to Local, without
     * waiting for any result. If a required field is missing, mapToNotification throws before the
     * promise is settled.
     */
    @ReactMethod
    fun schedule(args: ReadableMap, promise: Promise) {
        // Check if OS version is less than Android 14
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Log.d("LocalNotifications", "schedule")
            Local.getInstance()?.schedule(reactApplicationContext, mapToNotification(args))
            promise.resolve(null)
        } else {
            // For Android 14 and newer, we disable the scheduling functionality, and say so
            Log.d("LocalNotifications", "Scheduling disabled for Android 14 and newer")
            // JavaScript callers get the E_UNSUPPORTED code on Android 14 and newer and can branch
            // on it.
            promise.reject("E_UNSUPPORTED", "Scheduling disabled for Android 14 and newer")
        }
    }

    /**
     * Takes no promise, so JavaScript gets no confirmation. Null entries in the array are skipped
     * rather than passed on.
     */
    @ReactMethod
    fun cancel(ids: ReadableArray) {
        val ls = arrayListOf<String>()
        for (i in 0 until ids.size()) {
            val s = ids.getString(i)
            if (s != null) ls.add(s)
        }
        Local.getInstance()?.cancel(reactApplicationContext, ls)
    }

    @ReactMethod
    fun list(promise: Promise) {
        // Whatever strings Local returns are copied one by one into a bridge array. If there is no
        // Local instance the array stays empty.
        val list = Local.getInstance()?.list(reactApplicationContext)
        val ls: WritableArray = Arguments.createArray()
        list?.forEach {
            ls.pushString(it)
        }
        promise.resolve(ls)
    }

    @ReactMethod
    fun scan(from: String, to: String, promise: Promise) {
        // The from and to bounds go to Local.scan as the raw strings JavaScript sent; no parsing
        // happens here.
        val list = Local.getInstance()?.scan(reactApplicationContext, from, to)
        val ls: WritableArray = Arguments.createArray()
        list?.forEach {
            ls.pushMap(notificationToMap(it))
        }
        promise.resolve(ls)
    }

    /**
     * Optional content fields are left out of the map when null instead of being written as null,
     * so JavaScript sees the key as absent.
     */
    private fun notificationToMap(ni: NotificationItem): WritableMap {
        val m: WritableMap = Arguments.createMap()
        m.putString("identifier", ni.identifier)
        m.putString("trigger", ni.trigger)
        val content: WritableMap = Arguments.createMap()
        content.putString("body", ni.content.body)
        content.putString("title", ni.content.title)
        ni.content.image?.let {
            content.putString("image", it)
        }
        ni.content.category?.let {
            content.putString("category", it)
        }
        ni.content.sound?.let {
            content.putString("sound", it)
        }
        ni.content.threadIdentifier?.let {
            content.putString("threadIdentifier", it)
        }
        ni.content.subtitle?.let {
            content.putString("subtitle", it)
        }
        ni.content.userInfo?.let {
            // Numbers stored in userInfo come back as doubles: JavaScript {count: 3} was stored as
            // 3.0 by toJSONObject, and jsonToBundle then puts it as a Double.
            content.putMap("userInfo", Arguments.fromBundle(it.jsonToBundle()))
        }
        m.putMap("content", content)
        return m
    }

    /**
     * Only String, number and Boolean values are copied (numbers other than Int and Float as
     * Double); values of any other type are skipped without error.
     */
    private fun JSONObject.jsonToBundle(): Bundle {
        val bundle = Bundle()
        for (key in this.keys()) {
            when (val value = this[key]) {
                is String -> {
                    bundle.putString(key, value)
                }
                is Int -> {
                    bundle.putInt(key, value)
                }
                is Float -> {
                    bundle.putFloat(key, value)
                }
                is Boolean -> {
                    bundle.putBoolean(key, value)
                }
                is Number -> {
                    bundle.putDouble(key, value.toDouble())
                }
            }
        }
        return bundle
    }

    /**
     * Checking hasKey first means an absent key yields null instead of a bridge error.
     */
    fun ReadableMap.safeGetString(key: String): String? {
        return if (this.hasKey(key)) this.getString(key) else null
    }

    /**
     * content, and within it body and title, plus identifier and trigger are required; a missing
     * one fails a !! and throws NullPointerException. userInfo is optional.
     */
    private fun mapToNotification(m: ReadableMap): NotificationItem {
        val c = m.getMap("content")
        val content = NotificationContent(
            body = c!!.safeGetString("body")!!,
            title = c.safeGetString("title")!!,
            category = c.safeGetString("category"),
            subtitle = c.safeGetString("subtitle"),
            sound = c.safeGetString("sound"),
            image = c.safeGetString("image"),
            threadIdentifier = c.safeGetString("threadIdentifier"),
            userInfo = c.getMap("userInfo")?.let { toJSONObject(it) }
        )
        return NotificationItem(
            identifier = m.getString("identifier")!!,
            trigger = m.getString("trigger")!!,
            content = content
        )
    }


    /**
     * Every number is read as a Double, so integers become doubles. A JSONException, such as
     * org.json rejecting NaN or infinity, makes the whole call return null. A failure inside a
     * nested map or array is caught by that nested call, so only that entry is dropped.
     */
    private fun toJSONObject(rm: ReadableMap): JSONObject? {
        return try {
            val json = JSONObject()
            val iterator = rm.keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                when (rm.getType(key)) {
                    // On a JSONObject, putting null removes the key, so null values from
                    // JavaScript do not survive.
                    ReadableType.Null -> json.put(key, null)
                    ReadableType.Boolean -> json.put(key, rm.getBoolean(key))
                    ReadableType.Number -> json.put(key, rm.getDouble(key))
                    ReadableType.String -> json.put(key, rm.getString(key))
                    ReadableType.Map -> json.put(key, toJSONObject(rm.getMap(key)!!))
                    ReadableType.Array -> json.put(key, toJSONArray(rm.getArray(key)))
                }
            }
            json
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * This mirrors toJSONObject element by element. The argument must be non-null, and a
     * JSONException anywhere in this level makes the result null.
     */
    private fun toJSONArray(readableArray: ReadableArray?): JSONArray? {
        return try {
            val array = JSONArray()
            for (i in 0 until readableArray!!.size()) {
                when (readableArray.getType(i)) {
                    ReadableType.Null -> array.put(i, null)
                    ReadableType.Boolean -> array.put(i, readableArray.getBoolean(i))
                    ReadableType.Number -> array.put(i, readableArray.getDouble(i))
                    ReadableType.String -> array.put(i, readableArray.getString(i))
                    ReadableType.Map -> array.put(i, toJSONObject(readableArray.getMap(i)!!))
                    ReadableType.Array -> array.put(i, toJSONArray(readableArray.getArray(i)))
                }
            }
            array
        } catch (e: JSONException) {
            null
        }
    }


    companion object {
        @JvmStatic
        fun createAudioAttributes(): AudioAttributes {
            return AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        }
    }
}

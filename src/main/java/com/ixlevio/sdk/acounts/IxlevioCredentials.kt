/*
 * Holds a user's access and refresh tokens together with identity fields taken from the access
 * token's JWT payload. Each constructor decodes the payload once. Email and user id come from
 * explicit values when given, and otherwise from the email and sub claims. Groups, issuer and
 * client id always come from the groups, iss and aud claims. `toMap` writes the same map keys that
 * the map constructor reads, and the issuer and client id it adds are recomputed from the token on
 * the way back in.
 */
package com.ixlevio.sdk.acounts

import android.util.Base64

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

class IxlevioCredentials {

    /**
     * Map keys shared by the map constructor and `toMap`; "jwt" carries the access token, not an
     * ID token.
     */
    companion object {
        const val KEY_EMAIL = "email"
        const val KEY_PROFILE_ID = "profileid"
        const val KEY_ID_TOKEN = "jwt"
        const val KEY_REFRESH = "refresh"
        const val KEY_ISSUER = "issuer"
        const val KEY_CLIENT_ID = "clientid"
        const val KEY_MANAGED_BY = "managedby"
    }

    /**
     * An empty value means no manager, and `toMap` then leaves out the managedby key.
     */
    @SerializedName("managed_by")
    var managedBy = ""

    @SerializedName("token")
    val accessToken: String

    @SerializedName(KEY_REFRESH)
    val refreshToken: String

    private val payload: JWTPayload

    @SerializedName(KEY_EMAIL)
    val email: String

    @SerializedName("user_id")
    val userId: String

    val groups: Array<String>

    @SerializedName(KEY_ISSUER)
    val issuer: String

    @SerializedName("client_id")
    val clientId: String

    @Throws(JSONException::class)
    constructor(data: ReadableMap, selfAuthorityName: String) {
        accessToken = data.getString(KEY_ID_TOKEN)!!
        refreshToken = data.getString(KEY_REFRESH)!!
        payload = parseToken(accessToken)
        email = data.getString(KEY_EMAIL) ?: payload.email
        userId = data.getString(KEY_PROFILE_ID) ?: payload.sub
        if (data.hasKey(KEY_MANAGED_BY)) {
            val managedByValue = data.getString(KEY_MANAGED_BY)
            // "$self$" stands for the authority of this app
            this.managedBy = (if (managedByValue != "\$self\$") managedByValue else selfAuthorityName) ?: ""
        }
        groups = payload.groups()
        issuer = payload.issuer
        clientId = payload.clientId
    }

    @Throws(JSONException::class)
    constructor(idToken: String, refresh: String) {
        accessToken = idToken
        refreshToken = refresh
        payload = parseToken(idToken)
        email = payload.email
        userId = payload.sub
        groups = payload.groups()
        issuer = payload.issuer
        clientId = payload.clientId
    }

    @Throws(JSONException::class)
    constructor(accessToken: String, refreshToken: String, email: String?, userId: String?, managedBy: String?) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
        payload = parseToken(accessToken)
        this.email = email ?: payload.email
        this.userId = userId ?: payload.sub
        groups = payload.groups()
        issuer = payload.issuer
        clientId = payload.clientId
        this.managedBy = managedBy ?: ""
    }

    /**
     * Compares case-insensitively, so "Admin" matches a "admin" claim; a null group or an empty
     * claim list gives false.
     */
    fun isInGroup(group: String?): Boolean {
        return groups.any { v -> v.equals(group, ignoreCase = true) }
    }

    fun toMap(): WritableMap {
        val map = Arguments.createMap()
        map.putBoolean("success", true)
        map.putString(KEY_ID_TOKEN, this.accessToken)
        map.putString(KEY_EMAIL, this.email)
        map.putString(KEY_PROFILE_ID, this.userId)
        map.putString(KEY_REFRESH, this.refreshToken)
        map.putString(KEY_ISSUER, this.issuer)
        map.putString(KEY_CLIENT_ID, this.clientId)
        if (managedBy != "") {
            map.putString(KEY_MANAGED_BY, this.managedBy)
        }
        return map
    }

    // Decodes the payload part of the JWT
    @Throws(JSONException::class)
    private fun parseToken(token: String): JWTPayload {
        // The limit keeps any extra dots in the last part: "h.p.s.x" gives ["h","p","s.x"], and
        // parts[1] is the payload. A token with no dot throws IndexOutOfBoundsException.
        val parts = token.split(".", ignoreCase = true, limit = 3)
        val payload = String(Base64.decode(parts[1], Base64.URL_SAFE))
        return JWTPayload(JSONObject(payload))
    }

    private class JWTPayload {
        var data: JSONObject
        val sub: String
        val clientId: String
        val issuer: String
        val email: String
        private val groups_: Array<String>

        /**
         * getString throws JSONException when sub, aud or iss is missing; a missing email becomes
         * "" through optString.
         */
        @Throws(JSONException::class)
        constructor(data: JSONObject) {
            this.data = data
            sub = data.getString("sub")
            email = data.optString("email")
            clientId = data.getString("aud")
            issuer = data.getString("iss")
            // Without a groups array the list is empty, and each entry goes through optString.
            val groups = data.optJSONArray("groups")
            groups_ = if (groups != null) {
                Array(groups.length()) { i -> groups.optString(i) }
            } else {
                arrayOf()
            }
        }

        fun groups(): Array<String> {
            return groups_
        }
    }
}

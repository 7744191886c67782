/*
 * Bridges React Native JavaScript to native credential storage: it saves, reads, deletes and
 * refreshes the signed-in user's tokens. Credentials are written through AccountContentResolver
 * and looked up by the host of `_issuer`, so `prepare` should run first to replace the default
 * issuer and to trigger the one-time move of data out of LegacyAccountManager. Every `upsert`
 * stores the credentials and then emits a token-updated event to JavaScript. `refreshToken` posts
 * the stored refresh token over OkHttp on a background thread, and on success stores the new
 * tokens and emits a refreshed event. The companion keeps the most recently constructed module so
 * native code can reach it through `shared()`.
 */
package com.ixlevio.sdk.acounts

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.core.content.edit

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class IxlevioAccountManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), IAccountManager {
    companion object {
        private val TAG: String = "IxlevioAccountManager"
        /**
         * Flag stored in the app-private preferences named after the package; once it is true,
         * `migrate` returns at once.
         */
        private val KeyMigrationComplete = "AccountMigrationComplete"

        /**
         * JavaScript listeners get the updated event after every `upsert`; the refreshed event
         * carries either the new credentials or a map whose success is false.
         */
        private val EventTokenUpdated = "IxlevioTokenUpdated"
        private val EventTokenRefreshed = "IxlevioTokenRefreshed"
        private fun setInstance(i: IxlevioAccountManager) {
            instance = i
        }

        /**
         * Each construction overwrites this, and `shared()` returns null until the first module
         * exists.
         */
        private var instance: IxlevioAccountManager? = null

        @JvmStatic
        fun shared(): IAccountManager? {
            return instance
        }
    }

    private val accountResolver: AccountContentResolver = AccountContentResolver(reactContext)
    private val legacy: LegacyAccountManager = LegacyAccountManager(reactContext)
    private var _service = "https://accounts.ixlevio.com"
    private var _clientId = ""
    /**
     * Substituted for the "$self$" managed-by marker when `saveSession` builds credentials.
     */
    private val selfAuthorityName: String = ContentUtils.authorityName(reactContext)
    /**
     * Only the host is read, as the lookup key for stored credentials, so calls made before
     * `prepare` use this default host.
     */
    private var _issuer = Uri.parse("https://connect.ixlevio.com")

    init {
        setInstance(this)
    }

    private fun sendEvent(eventName: String,
                          params: WritableMap?) {
        reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
    }

    /**
     * Mirrors the success key that `IxlevioCredentials.toMap` sets to true, so listeners can
     * branch on that one field.
     */
    private fun sendErrorEvent(eventName: String, error: String): Unit {
        val map = Arguments.createMap()
        map.putBoolean("success", false)
        map.putString("error", error)
        sendEvent(eventName, map)
    }

    override fun get(): IxlevioCredentials? {
        return accountResolver.get(this._issuer.host)
    }

    override fun upsert(creds: IxlevioCredentials) {
        accountResolver.set(creds)
        sendEvent(EventTokenUpdated, creds.toMap())
    }

    /**
     * The legacy store is cleared first; the result of `logout` only decides whether a log line is
     * written.
     */
    override fun delete() {
        legacy.delete()
        if (accountResolver.logout()) {
            Log.i(TAG, "account resolver deleted accounts")
        }
    }

    override fun clientId(): String {
        return this._clientId
    }

    /**
     * Called on every `prepare`, but the flag limits it to one successful pass per install.
     */
    private fun migrate() {
        val prefs = reactApplicationContext.getSharedPreferences(reactApplicationContext.packageName, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KeyMigrationComplete, false)) {
            return
        }
        this.legacy.getAccount(object : IxlevioCredentialsReceiveCallback {
            override fun success(creds: IxlevioCredentials?) {
                if (creds != null) {
                    upsert(creds)
                    Log.w(TAG, "Account migration completed successfully")
                }
                // commit = true writes synchronously, so the flag is on disk before the legacy
                // data is deleted; a null account still counts as migrated.
                prefs.edit(commit = true) {
                    putBoolean(KeyMigrationComplete, true)
                }
                this@IxlevioAccountManager.legacy.delete()
            }

            override fun failure(message: String?) {
                // mark migration as complete even it fails
                prefs.edit(commit = true) {
                    putBoolean(KeyMigrationComplete, true)
                }
            }

        })
    }

    /**
     * Replaces service, client id and issuer before migrating, so later lookups use the new issuer
     * host.
     */
    @ReactMethod
    private fun prepare(service: String, issuer: String, clientId: String, env: String): Unit {
        this._service = service
        this._clientId = clientId
        this._issuer = Uri.parse(issuer)
        this.migrate()
    }

    @ReactMethod
    private fun saveSession(session: ReadableMap) {
        Log.i(TAG, "saveSession")
        // If the token payload cannot be parsed as JSON, the method returns without storing
        // anything or emitting an event.
        val creds = try {
            IxlevioCredentials(session, this.selfAuthorityName)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        this.upsert(creds)
    }

    @ReactMethod
    private fun getSession(promise: Promise) {
        val creds = accountResolver.get(this._issuer.host)
        if (creds != null) {
            promise.resolve(creds.toMap())
        } else {
            // Rejects with code "err" when nothing is stored under the current issuer host.
            promise.reject("err", "no account data")
        }
    }

    @ReactMethod
    private fun refreshToken(accountsHost: String, clientId: String) {
        val prevCred = accountResolver.get(this._issuer.host)
        if (prevCred == null) {
            Log.w(TAG, "there is no token to refresh")
            return
        }
        // Builds a new client on each call, with a 10-second connect timeout.
        val okHttpClient = OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build()

        // Percent-encoding keeps any & or = inside the token or client id from splitting the form
        // fields.
        val t = Uri.encode(prevCred.refreshToken)
        val mediaType = "application/x-www-form-urlencoded".toMediaTypeOrNull()
        val body = ("grant_type=refresh_token&refresh_token=" + t + "&client_id=" + Uri.encode(clientId))
                .toRequestBody(mediaType)

        val request = Request.Builder()
                .url(accountsHost + "/refresh")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build()

        val call = okHttpClient.newCall(request)

        // Callbacks run on OkHttp's worker thread, and events are emitted from there.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "failed to refresh token", e)
                sendErrorEvent(EventTokenRefreshed, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    response.body?.run {
                        try {
                            val str = this.string()
                            val obj = JSONObject(str)
                            // An error key inside a 2xx body is only logged, and no event is sent.
                            if (obj.has("error")) {
                                Log.e(TAG, "failed to refresh token " + obj.get("error"))
                                return
                            }
                            val access = obj.getString("access_token")
                            val refresh = obj.getString("refresh_token")
                            // The two-string constructor leaves managedBy empty, so it is copied
                            // from the previous credentials. `upsert` emits the updated event, and
                            // the refreshed event then follows with the same map.
                            val creds = IxlevioCredentials(access, refresh)
                            creds.managedBy = prevCred.managedBy;
                            upsert(creds)
                            sendEvent(EventTokenRefreshed, creds.toMap())
                        } catch (e: IOException) {
                            e.printStackTrace()
                            sendErrorEvent(EventTokenRefreshed, e.toString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            sendErrorEvent(EventTokenRefreshed, e.toString())
                        }
                    }
                } else {
                    // A non-2xx response is closed without emitting any event.
                    response.close()
                }
            }
        })
    }

    @ReactMethod
    private fun removeAccounts(promise: Promise) {
        Log.i(TAG, "remove accounts")
        this.delete()
        // Resolves with null even when nothing was stored.
        promise.resolve(null)
    }

    override fun getName(): String {
        return "IxlevioAccountManager"
    }

}

package com.ixlevio.sdk.acounts

import android.content.Context
import androidx.core.content.edit
import org.json.JSONObject

/**
 * The account kept by the SDK's earlier store: the credentials as JSON (their Gson names) in the
 * app's SharedPreferences under KeyAccount.
 */
class LegacyAccountManager(context: Context) {
    companion object {
        private const val KeyAccount = "IxlevioLegacyAccount"
    }

    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getAccount(callback: IxlevioCredentialsReceiveCallback) {
        val json = prefs.getString(KeyAccount, null) ?: return callback.success(null)
        val creds = try {
            val o = JSONObject(json)
            IxlevioCredentials(o.getString("token"), o.getString("refresh"), o.optString("email", null),
                o.optString("user_id", null), o.optString("managed_by", null))
        } catch (e: Exception) {
            return callback.failure(e.message)
        }
        callback.success(creds)
    }

    fun delete() {
        prefs.edit { remove(KeyAccount) }
    }
}

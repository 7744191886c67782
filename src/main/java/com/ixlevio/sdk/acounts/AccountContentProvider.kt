/*
 * ContentProvider that lets other apps read, replace or clear this app's stored session through
 * one "session" path under the authority from resources. query returns the credentials as a
 * one-row cursor, and delete clears the local session. update replaces the session only when the
 * caller names this app as manager and sends the stored profile id. Each call matches its URI with
 * a matcher rebuilt from the resource authority and uses ContentUtils for storage.
 */
package com.ixlevio.sdk.acounts

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.util.Log
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

class AccountContentProvider : ContentProvider() {
    companion object {
        private val TAG = "AccountContentProvider"
        private val SESSION = 1
    }

    /**
     * Providers are created before Application.onCreate, so SoLoader is initialized and the
     * libraries are loaded here instead of at app startup.
     */
    override fun onCreate(): Boolean {
        Log.w(TAG, "on create")
        val context = context as Context
        SoLoader.init(context, OpenSourceMergedSoMapping)
        SoLoader.loadLibrary("c++_shared")
        SoLoader.loadLibrary("sqliteX")

        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // TODO: Implement this to handle requests to insert a new row.
        TODO("Not yet implemented")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        Log.i(TAG, "[query] get account $uri")
        if (context == null || uriMatcher().match(uri) != SESSION) {
            Log.i(TAG, "[query] context is null or uri didn't match any pattern: $uri")
            return null
        }

        // With no stored session this returns null, which AccountContentResolver.getFromRemote
        // handles as if the provider were absent.
        val credentials = ContentUtils.session(context as Context) ?: return null
        // These names are the keys AccountContentResolver reads back; issuer is not exposed, and
        // the capacity of 1 fits the single row.
        val matrixCursor = MatrixCursor(
            arrayOf(
                "profileid",
                "email",
                "jwt",
                "refresh",
                "clientid",
                "managedby"
            ),
            1
        )
        matrixCursor.addRow(
            arrayOf(
            credentials.userId,
                credentials.email,
                credentials.accessToken,
                credentials.refreshToken,
                credentials.clientId,
                credentials.managedBy)
        )
        return matrixCursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        Log.i(TAG, "[delete] account $uri")
        if (uriMatcher().match(uri) != SESSION) {
            Log.e(TAG, "[delete] $uri didn't match any pattern")
            return 0
        }

        if (context == null) {
            Log.e(TAG, "[delete] can't remove any account, context may be null")
            return 0
        }

        // Returns 1 whenever the URI matches and a context exists, even if no session was stored.
        ContentUtils.removeSession(context as Context)
        return 1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        Log.i(TAG, "[update] account")
        if (uriMatcher().match(uri) != SESSION) {
            Log.e(TAG, "[update] $uri didn't match any pattern")
            return 0
        }

        if (values == null) return 0
        val _context = context ?: return 0

        // An update cannot create a session, it can only replace one that is already stored.
        val existing = ContentUtils.session(_context) ?: return 0
        val selfAuthorityName = ContentUtils.authorityName(_context)
        val callerAuthorityName = values.getAsString("managedby") ?: return 0
        // Writes are accepted only when they declare this app as the manager; for example,
        // managedby "a" against a local authority "b" returns 0.
        if ( selfAuthorityName != callerAuthorityName) return 0

        val jwt = values.getAsString("jwt")
        val refresh = values.getAsString("refresh")
        val email = values.getAsString("email")
        val profileid = values.getAsString("profileid")
        // The incoming profileid must equal the stored userId, so a caller cannot switch the
        // session to another profile.
        if (existing.userId != profileid) return 0

        val data = IxlevioCredentials(
            accessToken = jwt!!,
            refreshToken = refresh!!,
            email = email,
            userId = null,
            managedBy = callerAuthorityName
        )
        if (data.issuer != existing.issuer || data.userId != existing.userId) return 0

        ContentUtils.saveSession(_context, data)
        return 1
    }

    /**
     * Rebuilt on every call; without a context it has no patterns, so every URI fails to match.
     */
    private fun uriMatcher(): UriMatcher {
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        val _context = context ?: return matcher
        val authority = ContentUtils.authorityName(_context)

        matcher.addURI(authority, "session", SESSION)
        return matcher
    }

    override fun getType(uri: Uri): String? {
        // It doesn't return MIME type
        return null
    }
}

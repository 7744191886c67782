/*
 * Reads, writes and clears one login session shared by a group of apps, each exposing
 * AccountContentProvider under its own authority. The group comes from an optional string-array
 * resource, and this app's authority comes from ContentUtils. get prefers the local copy,
 * refreshes it from the managing app, and otherwise scans the group. set writes locally, then
 * pushes to the manager, and logout clears locally, then asks the manager and the other group
 * members to delete. Remote calls go through the system ContentResolver, and only after the
 * authority resolves to an installed provider.
 */
package com.ixlevio.sdk.acounts

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 *
 * Usage
 *
 * Save session for:
 *  - current app
 *  - all allowed apps
 *
 * Get session from all allowed apps / from current app
 * Logout from current app
 * Logout from all apps
 *
 */
class AccountContentResolver(val context: Context) {
    /**
     * Compared against group entries so the app never queries its own provider.
     */
    private val selfAuthorityName = ContentUtils.authorityName(context)

    private val accountGroups: Array<String>

    init {
        // a resource array defines which apps should read the user credentials
        val arrayResourceId = context.resources.getIdentifier(
            "ixlevio_account_group",
            "array",
            context.packageName
        )
        accountGroups =
            if (arrayResourceId == 0) {
                // getIdentifier returns 0 when the resource is absent, which leaves an empty
                // group.
                arrayOf()
            } else {
                context.resources.getStringArray(arrayResourceId)
            }
    }

    /**
     * A non-null issuerHost keeps only sessions whose issuer URL has that host; null accepts any
     * session.
     */
    fun get(issuerHost: String? = null): IxlevioCredentials? {
        var localSession = getFromLocal()
        if (localSession != null) {
            // A local session from another issuer is dropped, but the group is still searched;
            // with localSession now null, the final return gives null unless a member matches.
            if (issuerHost != null && Uri.parse(localSession.issuer).host != issuerHost) {
                localSession = null
            } else {
                val authority = localSession.managedBy
                if (selfAuthorityName == authority) {
                    return localSession
                }

                // The managing app's copy overwrites the local one. If that app is unreachable,
                // the group scan runs with the local copy kept as a fallback.
                val remoteSession = getFromRemote(authority)
                if (remoteSession != null) {
                    ContentUtils.saveSession(context, remoteSession)
                    return remoteSession
                }
            }
        }

        for (authority in accountGroups) {
            //check if the authority is not ourself and is not saved
            if (authority != selfAuthorityName && (localSession?.managedBy == null || authority != localSession.managedBy)) {
                val remoteSession = getFromRemote(authority)
                // The first matching member in resource order wins and is cached locally.
                if (remoteSession != null && (issuerHost == null || Uri.parse(remoteSession.issuer).host == issuerHost)) {
                    ContentUtils.saveSession(context, remoteSession)
                    return remoteSession
                }
            }
        }
        // This is either the local session, possibly stale if its manager was unreachable, or
        // null.
        return localSession
    }

    /**
     * Saves [data] on sqlite database and other apps that trusts our authority
     */
    fun set(data: IxlevioCredentials) {
        ContentUtils.saveSession(context, data)

        // A session managed by this app has no remote copy to update.
        if (data.managedBy == selfAuthorityName) return

        val uri = Uri.parse("content://${data.managedBy}/session")

        val content = ContentValues()
        content.put("profileid", data.userId)
        content.put("email", data.email)
        content.put("jwt", data.accessToken)
        content.put("refresh", data.refreshToken)
        content.put("clientid", data.clientId)
        content.put("issuer", data.issuer)
        // AccountContentProvider.update reads these keys and refuses unless managedby equals its
        // own authority and profileid matches its stored session.
        content.put("managedby", data.managedBy) 

        // The returned row count is ignored, so a refused update leaves the remote copy unchanged
        // with no signal.
        context.contentResolver.update(uri, content, null, null)
    }

    fun logout(): Boolean {
        // With no local session nothing is deleted anywhere, and false is returned even if other
        // apps still hold one.
        val session = getFromLocal() ?: return false
        ContentUtils.removeSession(context)

        if (session.managedBy != selfAuthorityName) {
            logoutFromRemote(session.managedBy)
        }

        for (authority in accountGroups) {
            //check if the authority is not ourself and is not saved
            if (authority != session.managedBy && authority != selfAuthorityName) {
                logoutFromRemote(authority)
            }
        }
        return true
    }

    private fun getFromLocal(): IxlevioCredentials? {
        return ContentUtils.session(context)
    }

    private fun logoutFromRemote(authority: String) {
        // A group member that is not installed is skipped.
        val provider = context.packageManager.resolveContentProvider(authority, 0)
        if (provider == null) {
            return
        }
        val uri = Uri.parse("content://$authority/session")
        context.contentResolver.delete(uri, "", null)
    }

    private fun getFromRemote(authority: String): IxlevioCredentials? {
        val provider = context.packageManager.resolveContentProvider(authority, 0)
        if (provider == null) {
            return null
        }
        val uri = Uri.parse("content://$authority/session")
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null

        var credentials: IxlevioCredentials? = null
        // The cursor must have a row and more than one column before any field is read.
        if (cursor.moveToFirst() && cursor.columnCount > 1) {
            val profileid = cursor.getStringColumn("profileid")
            val email = cursor.getStringColumn("email")
            // A session without both tokens is unusable, so the cursor is closed and null
            // returned.
            val accessToken = cursor.getStringColumn("jwt") ?: return null.also { cursor.close() }
            val refreshToken = cursor.getStringColumn("refresh") ?: return null.also { cursor.close() }
            val managedBy = cursor.getStringColumn("managedby")
            credentials = IxlevioCredentials(
                accessToken = accessToken,
                refreshToken = refreshToken,
                email = email,
                userId = profileid,
                managedBy = managedBy
            )
        }
        cursor.close()
        return credentials
    }
}

/**
 * Returns null both for a missing column and for SQL NULL, so callers cannot tell the two apart.
 */
internal fun Cursor.getStringColumn(columnName: String): String? {
    val index: Int = this.getColumnIndex(columnName)
    if (index >= 0) {
        if (isNull(index)) return null
        return getString(index)
    }
    return null
}

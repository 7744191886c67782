/*
 * Static helpers that read, replace and delete the single session row in the "session" table
 * through Storage, and look up this app's authority from resources. Each helper opens its own
 * Storage and closes it before returning. Reading and saving both require a managedby column;
 * without it, a read finds no session and a save is skipped.
 */
package com.ixlevio.sdk.acounts

import android.content.Context
import com.ixlevio.sdk.Storage

abstract class ContentUtils {
    companion object {
         fun authorityName(context: Context): String {
            //A resource string holds the account authority.
            val resourceId = context.resources.getIdentifier("ixlevio_account_authority", "string", context.packageName)
            // If the resource is missing, getIdentifier returns 0 and getString(0) throws
            // Resources.NotFoundException, so every app must define this resource.
            return context.resources.getString(resourceId)
        }

        internal fun session(context: Context): IxlevioCredentials? {
            val defaultAuthorityName = authorityName(context)

            val storage = Storage(context)
            // Check for 'managedby' column
            if (!storage.tableHasColumn("session", "managedby")) {
                storage.close()
                return null
            }

            val cursor = storage.query(
                """SELECT profileid, email, jwt, refresh, managedby
        FROM session 
        LIMIT 1""",
                null
            )

            var credentials: IxlevioCredentials? = null
            // A row whose profileid is NULL counts as no session.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                val profileid = cursor.getString(0)
                val email = cursor.getString(1)
                val accessToken = cursor.getString(2)
                val refreshToken = cursor.getString(3)
                // A NULL manager falls back to this app's authority, so such rows read as locally
                // managed.
                val managedBy = (if (cursor.isNull(4))
                    null
                else
                    cursor.getString(4)) ?: defaultAuthorityName

                credentials = IxlevioCredentials(
                    userId = profileid,
                    email = email,
                    accessToken = accessToken,
                    refreshToken = refreshToken,
                    managedBy = managedBy
                )
            }
            cursor.close()
            storage.close()
            return credentials
        }

        internal fun removeSession(context: Context) {
            val storage = Storage(context)
            // This clears every row; there is no removal for a single profile.
            storage.execute("DELETE FROM session", null)
            storage.close()
        }

        internal fun saveSession(context: Context, data: IxlevioCredentials) {
            val storage = Storage(context)
            if (!storage.tableHasColumn("session", "managedby")) {
                storage.close()
                return
            }

            // One session at a time: a row left for another profile would be read in its place.
            storage.execute("DELETE FROM session WHERE profileid IS NOT ?", arrayOf(data.userId))
            // ON CONFLICT(profileid) needs a unique constraint on profileid. On conflict, issuer
            // keeps its stored value, and the other columns are replaced.
            storage.insert(
                """
            INSERT INTO session (profileid, email, jwt, refresh, clientid, managedby, issuer)
            VALUES($1, $2, $3, $4, $5, $6, $7)
            ON CONFLICT(profileid) DO UPDATE SET 
    email = excluded.email,
    jwt = excluded.jwt,
    refresh = excluded.refresh,
    clientid = excluded.clientid,
    managedby = excluded.managedby
        """,
                arrayOf(
                    data.userId,
                    data.email,
                    data.accessToken,
                    data.refreshToken,
                    data.clientId,
                    data.managedBy,
                    data.issuer
                )
            )
            storage.close()
        }
    }
}

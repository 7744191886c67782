/*
 * Persists scheduled notification items as JSON text keyed by id, and reads them back singly, by
 * id range or all at once. Writes serialize through NotificationItem.toJsonString. Typed reads
 * parse through NotificationItem.fromJson. listAll instead returns raw JSONObjects. Every method
 * gets its database from the helper's writableDatabase or readableDatabase, so the table is
 * created on first use through onCreate.
 */
package com.ixlevio.sdk.notifications

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import org.sqlite.database.SQLException
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

/**
 * SQLite file at <app data dir>/databases/ixlevio_notifications.db with one table mapping an id to
 * the JSON text of a NotificationItem.
 */
class NotificationStore(context: Context) : SQLiteOpenHelper(context, dbFile(context), null, DATABASE_VERSION) {
    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "ixlevio_notifications.db"
        private fun dbFile(context: Context): String {
            return "${context.filesDir.parent}/databases/${DATABASE_NAME}"
        }
        /**
         * The id primary key is what makes a second insert of the same id fail, which
         * addNotification relies on.
         */
        private const val SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS notifications (id TEXT PRIMARY KEY,data BLOB )"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(SQL_CREATE_ENTRIES)
    }

    /**
     * The schema is still at version 1, so there is nothing to migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addNotification(id: String, notificationData: NotificationItem): Boolean {
        Log.d("addNotification", id)
        val db: SQLiteDatabase = writableDatabase

        val values = ContentValues()
        values.put("id", id)
        values.put("data", notificationData.toJsonString())

        try {
            // Returns true for a new id and false when an existing row was overwritten.
            db.insertOrThrow("notifications", null, values)
            return true
        } catch (e: SQLException) {
            // The id already exists, so overwrite the stored data instead
            db.update("notifications", values, "id = ?", arrayOf(id))
            return false
        }
    }

    fun removeNotification(idArray: ArrayList<String>) {
        val db: SQLiteDatabase = writableDatabase

        val idArrayStr: Array<String> = idArray.toTypedArray()

        // Builds one "?" per id, e.g. three ids give "?, ?, ?", so the ids are bound as arguments
        // and never spliced into the SQL text.
        val placeholders: String = idArrayStr.joinToString { "?" }

        // An empty list gives "id IN (  )".
        val deletedRows: Int = db.delete("notifications", "id IN ( $placeholders )", idArrayStr)
        Log.d("removeNotification", "" + deletedRows)
    }

    fun deleteAll() {
        val db: SQLiteDatabase = this.writableDatabase
        db.delete("notifications", null, null)
    }

    fun listIds(): ArrayList<String> {
        val result: ArrayList<String> = ArrayList()
        val db: SQLiteDatabase? = this.readableDatabase
        val args = Array<String>(0) {i -> ""}
        val cursor: Cursor = db!!.rawQuery("SELECT id FROM notifications", args)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                result.add(cursor.getString(0))
                cursor.moveToNext()
            }
        }
        cursor.close()
        return result
    }

    fun getNotificationById(id: String): NotificationItem? {
        val db: SQLiteDatabase? = this.readableDatabase
        val cursor: Cursor = db!!.rawQuery(
            """
    SELECT data
    FROM notifications
    WHERE id = ?""", arrayOf(id)
        )
        // With the id as primary key at most one row matches. The empty string then marks "not
        // found" and leads to the null return below.
        var itemData: String = ""
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                itemData = cursor.getString(cursor.getColumnIndex("data"))
                cursor.moveToNext()
            }
        }
        cursor.close()

        if (itemData == "") {
            return null
        }
        return NotificationItem.fromJson(itemData)
    }

    // Returns the items whose ids fall in the range [from, to)
    fun scan(from: String, to: String): List<NotificationItem> {
        // The range filter runs in memory over every stored id before a second query fetches the
        // matching rows.
        var ids: ArrayList<String> = listIds()
        var resultIds: ArrayList<String> = ArrayList()
        for (id in ids) {
            // Comparison is lexicographic on strings: with from "a1" and to "b", "a2" and "az"
            // match, while "b" itself is excluded.
            if (id >= from && id < to) {
                resultIds.add(id)
            }
        }
        var result: List<NotificationItem> = emptyList()
        
        // Skipping the lookup when nothing matched avoids querying with an empty IN list.
        if (resultIds.size > 0) {
            result = listByIds(resultIds.toTypedArray())
        }
        return result
    }

    fun listAll(): java.util.Hashtable<String, JSONObject> {
        val result = java.util.Hashtable<String, JSONObject>()
        val db: SQLiteDatabase? = this.readableDatabase
        // Returns the stored JSON of each item as a JSONObject rather than a NotificationItem.
        val cursor: Cursor = db!!.rawQuery("SELECT id, data\nFROM  notifications", null)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // A row whose data is not valid JSON is logged and left out, and the remaining
                // rows are still collected.
                try {
                    val id: String = cursor.getString(cursor.getColumnIndex("id"))
                    val data: JSONObject = JSONObject(cursor.getString(cursor.getColumnIndex("data")))
                    result.put(id, data)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return result
    }

    private fun listByIds(ids: Array<String>): List<NotificationItem> {
        if (ids.isEmpty()) {
            return emptyList()
        }
        var placeholders: String = ids.joinToString { "?" }
        var items: ArrayList<NotificationItem> = ArrayList()
        var db: SQLiteDatabase ?= this.readableDatabase
        var query = "\n            SELECT data\n            FROM notifications\n            WHERE id IN ( $placeholders )\n        ".trimIndent()
        var cursor: Cursor = db!!.rawQuery(query, ids)
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                var data: String = cursor.getString(0)
                // Rows that fail to parse are skipped, so the result can hold fewer items than
                // ids. Its order follows the database, not the ids array.
                var item: NotificationItem ?= NotificationItem.fromJson(data)
                if (item != null) {
                    items.add(item)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()

        return items
    }
}

@file:JvmName("AccountContentResolverKt")

package com.ixlevio.sdk.acounts

import android.database.Cursor

internal fun Cursor.getStringColumn(columnName: String): String? {
    val index: Int = this.getColumnIndex(columnName)
    if (index >= 0) {
        if (isNull(index)) return null
        return getString(index)
    }
    return null
}

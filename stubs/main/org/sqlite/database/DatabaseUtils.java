// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database;

import org.sqlite.database.sqlite.SQLiteProgram;

public final class DatabaseUtils {
    private DatabaseUtils() {
    }

    /** Binds value at index (1-based) with the bind call that matches its type. */
    public static void bindObjectToProgram(SQLiteProgram prog, int index, Object value) {
        if (value == null) {
            prog.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            prog.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            prog.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            prog.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof byte[]) {
            prog.bindBlob(index, (byte[]) value);
        } else {
            prog.bindString(index, value.toString());
        }
    }
}

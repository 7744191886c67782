// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

/** Wraps a framework compiled statement. */
public final class SQLiteStatement extends SQLiteProgram {
    SQLiteStatement(android.database.sqlite.SQLiteStatement fw) {
        super(fw);
    }

    /** Returns the row ID of the inserted row, or -1 if none was inserted. */
    public long executeInsert() {
        return ((android.database.sqlite.SQLiteStatement) fw).executeInsert();
    }
}

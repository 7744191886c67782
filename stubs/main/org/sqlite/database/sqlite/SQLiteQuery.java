// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

/** Wraps the framework query that a cursor factory receives. */
public final class SQLiteQuery extends SQLiteProgram {
    SQLiteQuery(android.database.sqlite.SQLiteQuery fw) {
        super(fw);
    }

    android.database.sqlite.SQLiteQuery framework() {
        return (android.database.sqlite.SQLiteQuery) fw;
    }
}

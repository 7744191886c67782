// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.sqlite.database.SQLException;

/** Wraps one framework database connection. */
public final class SQLiteDatabase {
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;
    public static final int ENABLE_WRITE_AHEAD_LOGGING = android.database.sqlite.SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;

    final android.database.sqlite.SQLiteDatabase fw;
    private final CursorFactory defaultFactory;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase fw, CursorFactory defaultFactory) {
        this.fw = fw;
        this.defaultFactory = defaultFactory;
    }

    /** flags are the framework's OPEN_* / CREATE_IF_NECESSARY / ENABLE_WRITE_AHEAD_LOGGING values. */
    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        // The connection comes from the platform's SQLite, unlike the real bindings, which ship
        // their own SQLite build, so the SQLite version and compile options follow the device.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags), factory);
    }

    public void execSQL(String sql) {
        fw.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        fw.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(fw.compileStatement(sql));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rawQueryWithFactory(null, sql, selectionArgs, null);
    }

    /** A null factory uses the one given to openDatabase, if any. */
    public Cursor rawQueryWithFactory(CursorFactory factory, String sql, String[] selectionArgs, String editTable) {
        // With no factory here or at openDatabase, the framework builds a plain
        // android.database.sqlite.SQLiteCursor, unlike the real bindings, which return their own
        // org.sqlite.database.sqlite.SQLiteCursor.
        return fw.rawQueryWithFactory(frameworkFactory(factory != null ? factory : defaultFactory),
                sql, selectionArgs, editTable);
    }

    /** Throws org.sqlite.database.SQLException (e.g. on a constraint violation) instead of returning -1. */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return fw.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return fw.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return fw.delete(table, whereClause, whereArgs);
    }

    public void close() {
        fw.close();
    }

    /** Adapts a stand-in factory so the framework hands it wrapped driver and query objects. */
    android.database.sqlite.SQLiteDatabase.CursorFactory frameworkFactory(final CursorFactory factory) {
        if (factory == null) {
            return null;
        }
        return new android.database.sqlite.SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(android.database.sqlite.SQLiteDatabase db,
                                    android.database.sqlite.SQLiteCursorDriver masterQuery,
                                    String editTable, android.database.sqlite.SQLiteQuery query) {
                return factory.newCursor(SQLiteDatabase.this,
                        new FrameworkCursorDriver(SQLiteDatabase.this, masterQuery),
                        editTable, new SQLiteQuery(query));
            }
        };
    }
}

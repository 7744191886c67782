/*
 * Wraps one SQLite connection, opened through NativeBridge.OpenDB, on the same file the native
 * side uses. Writes go through execSQL or a compiled statement. Reads return cursors from a
 * factory that binds the caller's arguments as 1-based parameters. The SQLiteCursorDriver methods
 * it implements do nothing, and query builds its cursor from the driver the database supplies.
 */
package com.ixlevio.sdk;

import android.content.Context;
import android.database.Cursor;

import org.sqlite.database.DatabaseUtils;
import org.sqlite.database.sqlite.SQLiteCursor;
import org.sqlite.database.sqlite.SQLiteCursorDriver;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteQuery;
import org.sqlite.database.sqlite.SQLiteStatement;

public class Storage implements SQLiteCursorDriver {
    private SQLiteDatabase db;

    public Storage(Context ctx) {
        this.db = NativeBridge.OpenDB(ctx);
    }

    /**
     * insert and update behave like execute with non-null arguments.
     */
    public void insert(String query, Object[] bindArgs) {
        db.execSQL(query, bindArgs);
    }

    public void execute(String query, Object[] bindArgs) {
        // With no arguments, the execSQL overload without bind arguments is used.
        if (bindArgs == null) {
            db.execSQL(query);
        } else {
            db.execSQL(query, bindArgs);
        }
    }

    public boolean tableHasColumn(String table, String col) {
        Cursor cr = query("SELECT COUNT(*) FROM pragma_table_info(?) WHERE name=?", new Object[]{table, col});
        cr.moveToFirst();
        int isThere = cr.getInt(0);
        cr.close();
        return isThere > 0;
    }

    /**
     * Returns the rowid that executeInsert reports, and closes the statement in finally even when
     * binding or execution throws.
     */
    public long insertWithRowID(String query, Object[] bindArgs) {
        SQLiteStatement stmt = db.compileStatement(query);
        try {
            if (bindArgs != null) {
                for (int i = 0; i < bindArgs.length; ++i) {
                    // SQLite parameters are 1-based, so bindArgs[0] binds to the first
                    // placeholder.
                    DatabaseUtils.bindObjectToProgram(stmt, i + 1, bindArgs[i]);
                }
            }
            return stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    public void update(String query, Object[] bindArgs) {
        db.execSQL(query, bindArgs);
    }

    /**
     * Binding happens inside the factory because no selection arguments are passed to
     * rawQueryWithFactory; the caller must close the returned cursor.
     */
    public Cursor query(String sql, final Object[] bindArgs) {
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                                          @Override
                                          public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String s, SQLiteQuery sqLiteQuery) {
                                              if (bindArgs != null) {
                                                  for (int i = 0; i < bindArgs.length; ++i) {
                                                      DatabaseUtils.bindObjectToProgram(sqLiteQuery, i + 1, bindArgs[i]);
                                                  }
                                              }
                                              return new SQLiteCursor(sqLiteCursorDriver, s, sqLiteQuery);
                                          }
                                      }, sql, null
                , null);
    }

    public void close() {
        db.close();
    }

    @Override
    public void cursorClosed() {

    }

    @Override
    public void cursorDeactivated() {

    }

    @Override
    public void cursorRequeried(Cursor cursor) {

    }

    @Override
    public void setBindArguments(String[] strings) {

    }

    @Deprecated
    @Override
    public Cursor query(SQLiteDatabase.CursorFactory cursorFactory, String[] strings) {
        return null;
    }
}

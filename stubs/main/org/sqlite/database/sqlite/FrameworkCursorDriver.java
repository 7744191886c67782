// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.database.Cursor;

/** Presents the framework driver that rawQueryWithFactory created as a stand-in driver. */
final class FrameworkCursorDriver implements SQLiteCursorDriver {
    final SQLiteDatabase db;
    final android.database.sqlite.SQLiteCursorDriver fw;

    FrameworkCursorDriver(SQLiteDatabase db, android.database.sqlite.SQLiteCursorDriver fw) {
        this.db = db;
        this.fw = fw;
    }

    @Override
    public Cursor query(SQLiteDatabase.CursorFactory factory, String[] bindArgs) {
        return fw.query(db.frameworkFactory(factory), bindArgs);
    }

    @Override
    public void cursorDeactivated() {
        fw.cursorDeactivated();
    }

    @Override
    public void cursorRequeried(Cursor cursor) {
        fw.cursorRequeried(cursor);
    }

    @Override
    public void cursorClosed() {
        fw.cursorClosed();
    }

    @Override
    public void setBindArguments(String[] bindArgs) {
        fw.setBindArguments(bindArgs);
    }
}

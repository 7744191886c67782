// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.database.Cursor;

/** A framework SQLiteCursor built from the stand-in driver and query. */
public class SQLiteCursor extends android.database.sqlite.SQLiteCursor {
    public SQLiteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        super(framework(driver), editTable, query.framework());
    }

    private static android.database.sqlite.SQLiteCursorDriver framework(final SQLiteCursorDriver driver) {
        if (driver instanceof FrameworkCursorDriver) {
            return ((FrameworkCursorDriver) driver).fw;
        }
        // A driver written by the caller: forward the cursor callbacks to it.
        return new android.database.sqlite.SQLiteCursorDriver() {
            @Override
            public Cursor query(android.database.sqlite.SQLiteDatabase.CursorFactory factory, String[] bindArgs) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void cursorDeactivated() {
                driver.cursorDeactivated();
            }

            @Override
            public void cursorRequeried(Cursor cursor) {
                driver.cursorRequeried(cursor);
            }

            @Override
            public void cursorClosed() {
                driver.cursorClosed();
            }

            @Override
            public void setBindArguments(String[] bindArgs) {
                driver.setBindArguments(bindArgs);
            }
        };
    }
}

// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

import java.io.Closeable;

/** Wraps a framework program; binding indexes start at 1. */
public abstract class SQLiteProgram implements Closeable {
    final android.database.sqlite.SQLiteProgram fw;

    SQLiteProgram(android.database.sqlite.SQLiteProgram fw) {
        this.fw = fw;
    }

    public void bindNull(int index) {
        fw.bindNull(index);
    }

    public void bindLong(int index, long value) {
        fw.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        fw.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        fw.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        fw.bindBlob(index, value);
    }

    public void clearBindings() {
        fw.clearBindings();
    }

    @Override
    public void close() {
        fw.close();
    }
}

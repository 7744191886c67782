// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.Context;

/** Opens, creates and upgrades the database through a framework SQLiteOpenHelper. */
public abstract class SQLiteOpenHelper {
    private final SQLiteDatabase.CursorFactory factory;
    private final android.database.sqlite.SQLiteOpenHelper fw;
    private SQLiteDatabase db;

    /** name may be an absolute path; null means an in-memory database. */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.factory = factory;
        this.fw = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase fwDb) {
                SQLiteOpenHelper.this.onCreate(wrap(fwDb));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase fwDb, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(fwDb), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase() {
        return wrap(fw.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(fw.getReadableDatabase());
    }

    public synchronized void close() {
        fw.close();
        db = null;
    }

    /** Keeps one wrapper per framework connection. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase fwDb) {
        if (db == null || db.fw != fwDb) {
            db = new SQLiteDatabase(fwDb, factory);
        }
        return db;
    }
}

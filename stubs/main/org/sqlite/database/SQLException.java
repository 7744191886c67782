// Stand-in for SQLite's Android bindings (org.sqlite.database); it delegates to android.database.sqlite.
package org.sqlite.database;

/** Thrown by the stand-in when the framework reports an SQL error. */
public class SQLException extends android.database.SQLException {
    public SQLException() {
        super();
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}

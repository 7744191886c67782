// Stand-in for the Java face of the app's native JSI library (libixlevio), which with the JS engine
// it binds to can't be had here: it binds nothing into JS, and openDb only opens the app database
// (creating it, WAL journal) and applies its schema, com/ixlevio/sdk/session.sql.
package com.ixlevio.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class JSCore {
    public static void init(long jsContext) {
    }

    public static void openDb(long jsContext, String uri) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Uri.parse(uri).getSchemeSpecificPart().split("\\?")[0], null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        try (InputStream in = JSCore.class.getResourceAsStream("session.sql")) {
            db.execSQL(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }
}

/*
 * Finds the app's SQLite file and hands it to native code attached to the JS runtime. On
 * initialize, it passes a URI-form path with query options, together with the raw JS context
 * pointer, to JSCore on the JS queue thread. OpenDB opens the same file from Java with write-ahead
 * logging, for use by Storage.
 */
package com.ixlevio.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class NativeBridge extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public NativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "NativeBridge";
    }

    public static String DBPath(Context ctx) {
        // The Java side and the native side both use this one file in the app's internal files
        // directory.
        return ctx.getFilesDir().getAbsolutePath() + "/ixlevio_app.db";
    }

    public static SQLiteDatabase OpenDB(Context ctx) {
        return SQLiteDatabase.openDatabase(
                DBPath(ctx),
                null,
                SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @SuppressLint("SdCardPath")
    @Override
    public void initialize() {
        // Query parameters in this URI-style path carry open options for the native side.
        final String dbPath = "file:" + DBPath(reactContext) + "?cache=shared&_synchronous=EXTRA&_journal_mode=WAL";
        // Runs on the JS queue thread, where the JS runtime pointer is used.
        reactContext.runOnJSQueueThread(() -> {
            sendJsContextToNative(dbPath);
        });
    }

    private void sendJsContextToNative(String dbPath) {
        JavaScriptContextHolder jsContext = reactContext.getJavaScriptContextHolder();

        // Holds the holder's lock while passing the raw runtime pointer to native code; init runs
        // before openDb.
        synchronized(jsContext) {
            long ctx = jsContext.get();
            JSCore.init(ctx);
            JSCore.openDb(ctx, dbPath);
        }
    }
}

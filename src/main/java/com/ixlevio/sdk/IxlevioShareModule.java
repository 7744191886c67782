package com.ixlevio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.net.URLConnection;

public class IxlevioShareModule extends ReactContextBaseJavaModule {
    private static final String TAG = "IxlevioShareModule";
    /**
     * Static copy of the last context given to the constructor; simple itself uses
     * getReactApplicationContext.
     */
    static ReactApplicationContext reactContext;

    public IxlevioShareModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "IxlevioShare";
    }

    @ReactMethod
    public void simple(String msg, String imagePath) {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        String filePath = imagePath.startsWith("file://") ? imagePath.replace("file://", "") : imagePath;
        File fileWithinMyDir = new File(filePath);
        if (fileWithinMyDir.exists()) {
            Log.w(TAG, "fileWithinMyDir exists");
            Uri uri = FileProvider.getUriForFile(getReactApplicationContext(),
                    getReactApplicationContext().getApplicationContext().getPackageName() + ".provider",
                    fileWithinMyDir);

            // guessContentTypeFromName picks the type from the file extension and gives null for
            // an unknown one.
            i.setType(URLConnection.guessContentTypeFromName(fileWithinMyDir.getName()));
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // When the file is missing, the chooser still opens, with only the text and no type
            // set.
            Log.e(TAG, "fileWithinMyDir not exists");
        }

        if (!msg.isEmpty()) {
            i.putExtra(Intent.EXTRA_TEXT, msg);
        }

        // No chooser opens when no activity is in the foreground.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.startActivity(Intent.createChooser(i, "Share Image"));
        }
    }
}

/*
 * React Native bridge that forwards JavaScript language choices to the shared Localization and
 * skips redundant changes unless forced.
 */
package com.ixlevio.sdk

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class LocalizationModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    /**
     * The JS side looks this module up as IxlevioLocalization.
     */
    override fun getName(): String {
        return ("IxlevioLocalization")
    }

    @ReactMethod
    fun setLanguage(language: String, force: Boolean) {
        Log.i("IxlevioLocalization","set Language to $language");
        val localization = Localization.instance(reactApplicationContext)
        val currLang = localization.getLocale()
        val sysLang = Localization.language();
        // Skips only when not forced and both the stored and device languages already equal the
        // request. For example, stored en, device en and request en is a no-op.
        if(!force && currLang.language == language && sysLang == language){
            return;
        }

        localization.setLanguage(language)
    }
}

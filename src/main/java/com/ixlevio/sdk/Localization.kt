/*
 * Chooses the app's locale, either following the device or using a language picked through
 * setLanguage, and applies it to a context's resources. setLanguage applies the language to the
 * given context and its application context. It records whether that language matches the device's
 * first language and persists the locale as JSON in private shared preferences. prepare and wrap
 * later read that state back to reapply the stored locale. The first instance constructed is kept
 * in the companion as the shared one, and companion helpers report device locale details without
 * consulting the stored choice.
 */
package com.ixlevio.sdk

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import androidx.core.os.ConfigurationCompat
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class Localization(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Captured at construction, before any Locale.setDefault call made by updateResources;
     * getLocale falls back to it when nothing is stored.
     */
    private val defaultLocale: Locale

    init {
        defaultLocale = Locale.getDefault()

        // Whichever instance is built first, by any path, becomes the one instance() returns;
        // later instances are not registered.
        if (shared == null) {
            shared = this;
        }
    }

    fun setLanguage(language: String) {
            val systemResConfig = Resources.getSystem().configuration
            val systemLocales = ConfigurationCompat.getLocales(systemResConfig)
            val systemLocale = systemLocales.get(0)!!
        var systemLanguage = systemLocale.language;
        // If the device language is empty, the captured default is used instead, so the
        // follow-system comparison below still has a value.
        if(systemLanguage.length == 0){
            systemLanguage = defaultLocale.language;
        }

        // Built from the language code alone, so the stored locale has empty country and variant.
        var lang: Locale = Locale(language)
        updateResources(context, lang)
        val applContext = context.getApplicationContext();
        if(applContext != context) {
            updateResources(applContext!!, lang)
        }
        // This is true only when the requested code equals the device's first language. For
        // example, with a device set to en-US, "en" gives true and "fr" gives false; false makes
        // prepare and wrap apply the stored locale.
        setFollowSystemLocale(systemLanguage == language);
        persistLocale(lang);
    }

    /**
     * Sets the JVM default locale on every call, even when the configuration already matches and
     * is returned unchanged. The match uses full Locale equality, so Locale("fr") does not match a
     * first locale of fr-FR, and the update still runs. Returns the configuration now holding the
     * locale, which wrap turns into a context.
     */
    private fun updateResources(context: Context, locale: Locale): Configuration {
        Locale.setDefault(locale)

        val configuration = context.resources.configuration
        if (configuration.getLocaleCompat() == locale) {
            return context.resources.configuration
        }

        val updatedConfiguration = Configuration(context.resources.configuration)
        updatedConfiguration.setLocale(locale)
        updatedConfiguration.setLocales(LocaleList(locale))

        context.resources.updateConfiguration(
                updatedConfiguration,
                context.resources.displayMetrics
        )

        return updatedConfiguration
    }

    fun getLocale(): Locale {
        // A missing or blank string counts as no stored choice, so before any setLanguage this
        // returns the locale captured at construction.
        val hasData: Boolean = !prefs.getString(LANGUAGE_KEY,null).isNullOrBlank()
        if (!hasData) {
            return defaultLocale
        }

        val jsonString = prefs.getString(LANGUAGE_KEY,null)!!
        // JSONObject parsing and getString throw on malformed text or a missing key; persistLocale
        // writes all three keys, including empty ones.
        val json = JSONObject(jsonString)
        val language = json.getString(LANGUAGE_JSON_KEY)
        val country = json.getString(COUNTRY_JSON_KEY)
        val variant = json.getString(VARIANT_JSON_KEY)
        return Locale(language, country, variant)
    }

    fun persistLocale(locale: Locale) {
        val json = JSONObject()
        json.put(LANGUAGE_JSON_KEY, locale.language)
        json.put(COUNTRY_JSON_KEY, locale.country)
        json.put(VARIANT_JSON_KEY, locale.variant)
        // Locale("fr") is stored as {"language":"fr","country":"","variant":""}. apply writes to
        // disk asynchronously, but getLocale sees the new value at once.
        prefs.edit().putString(LANGUAGE_KEY, json.toString()).apply()
    }

    private fun setFollowSystemLocale(value : Boolean) {
        prefs.edit().putBoolean(FOLLOW_SYSTEM_LOCALE_KEY, value).apply()
    }

    fun isFollowingSystemLocale() : Boolean {
        // Defaults to true, so the app follows the device until setLanguage records otherwise.
        return prefs.getBoolean(FOLLOW_SYSTEM_LOCALE_KEY, true)
    }

    /**
     * Works on its parameter rather than the constructor's context, and does nothing while
     * following the device.
     */
    fun prepare(context: Context) {
        Log.i("IxlevioLocalization","prepare ${isFollowingSystemLocale()}");
        if(!isFollowingSystemLocale()){
            val locale = getLocale();
            Log.i("IxlevioLocalization","prepare locale: ${locale.language}");
            updateResources(context, locale)
            val applContext = context.getApplicationContext();
            if (applContext != context)
            {
                updateResources(applContext!!, locale)
            }
        }
    }

    /**
     * force applies the stored locale even while following the device; with nothing stored, that
     * is the locale captured at construction.
     */
    fun wrap(context: Context, force: Boolean): Context {
        if (isFollowingSystemLocale() && !force) {
            return context
        }
        val configuration = updateResources(context, getLocale())
        return context.createConfigurationContext(configuration)
    }

    companion object {
        private const val PREFERENCE_NAME = "ixlevio_preference"
        private const val LANGUAGE_KEY = "language_key"
        private const val LANGUAGE_JSON_KEY = "language"
        private const val COUNTRY_JSON_KEY = "country"
        private const val VARIANT_JSON_KEY = "variant"
        private const val FOLLOW_SYSTEM_LOCALE_KEY = "follow_system_locale_key"

        private var shared: Localization? = null

        /**
         * Returns null until some Localization has been constructed.
         */
        fun instance(): Localization? {
            return shared;
        }

        fun instance(context: Context) : Localization {
            if (shared == null) {
                shared = Localization(context);
            }

            return shared as Localization;
        }

        /**
         * For device locales en-US and de-DE, this gives compatLanguages "en,de", compatCountries
         * "US,DE" and compatLanguageTags "en-US,de-DE". The resource entries come from the given
         * context's configuration, which updateResources may have changed.
         */
        fun getLocalesForLog(context: Context): Map<String, String> {
            val result = HashMap<String, String>()
            val systemResConfig = Resources.getSystem().configuration
            val systemLocales = ConfigurationCompat.getLocales(systemResConfig)
            val systemLocFull = ArrayList<String>()
            val languages = ArrayList<String>()
            val countries = ArrayList<String>()
            for (i in 0 until systemLocales.size()) {
                val sysLoc = systemLocales.get(i)!!
                languages.add(sysLoc.language)
                countries.add(sysLoc.country)
                systemLocFull.add(sysLoc.toLanguageTag())
            }

            result["compatLanguages"] = TextUtils.join(",", languages)
            result["compatCountries"] = TextUtils.join(",", countries)
            result["compatLanguageTags"] = TextUtils.join(",", systemLocFull)
            result["resourceLocaleLanguage"] = context.resources.configuration.locale.language
            result["resourceLocaleCountry"] = context.resources.configuration.locale.country
            result["resourceLocaleLanguageTag"] = context.resources.configuration.locale.toLanguageTag()
            return result
        }

        /**
         * Reads the device's first locale, ignoring any stored choice.
         */
        fun language(): String {
            val systemResConfig = Resources.getSystem().configuration
            val systemLocales = ConfigurationCompat.getLocales(systemResConfig)
            return systemLocales.get(0)!!.language;
        }

        fun getCurrentLanguage(): String {
            val systemResConfig = Resources.getSystem().configuration
            val systemLocales = ConfigurationCompat.getLocales(systemResConfig)
            val systemLocale = systemLocales.get(0)!!
            // For a first device locale en-US this returns "en-US", and for a locale with no
            // country, "en".
            if (systemLocale.language.isNotEmpty()) {
                var compatLang = StringBuilder()
                compatLang.append(systemLocale.language)
                if (systemLocale.country.isNotEmpty()) {
                    compatLang.append("-").append(systemLocale.country)
                }
                return compatLang.toString()
            }else {
                return systemLocale.toLanguageTag()
            }
        }

        fun getCurrentCountry(context: Context): String {
            val systemResConfig = Resources.getSystem().configuration
            val systemLocales = ConfigurationCompat.getLocales(systemResConfig)
            val systemLocale = systemLocales.get(0)!!
            var cntry = systemLocale.country
            // Falls back to the JVM default's country, which updateResources may have changed
            // through Locale.setDefault.
            if (cntry.length == 0){
                cntry = Locale.getDefault().country
            }
            return cntry
        }
    }
}

/**
 * Returns the first entry of the configuration's locale list, the entry updateResources compares
 * against the target locale.
 */
fun Configuration.getLocaleCompat() : Locale {
    return this.locales[0]!!
}

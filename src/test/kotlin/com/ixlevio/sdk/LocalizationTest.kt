/*
 * Robolectric tests for the localization module: each test starts the host with the app, takes the
 * "IxlevioLocalization" module and drives setLanguage. Results are read back from the
 * "ixlevio_preference" shared preferences, from the configuration locale of the app and of the
 * host context, and from the default Locale. The tests cover storing a chosen language, leaving
 * the system language unstored when it is set unforced, and applying a stored language to fresh
 * contexts through wrap and prepare. A simulated restart through app.onCreate checks that a stored
 * language is applied again.
 */
package com.ixlevio.sdk

import android.content.Context
import android.content.res.Configuration
import com.ixlevio.deploygate.MainApplication
import com.ixlevio.host.RnHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * A getter rather than a stored value, so each read fetches the preferences after setLanguage
     * has written them.
     */
    private val prefs get() = app.getSharedPreferences("ixlevio_preference", Context.MODE_PRIVATE)
    private lateinit var module: LocalizationModule

    @Before fun start() {
        RnHost.start(app)
        module = RnHost.module("IxlevioLocalization")
    }

    /**
     * Takes the first entry of the configuration's locale list, the one resources resolve against.
     */
    private fun Context.language() = resources.configuration.locales[0].language

    @Test
    fun setLanguagePersistsTheLanguageAndSwitchesTheAppLocale() {
        module.setLanguage("tr", false)
        assertEquals("tr", JSONObject(prefs.getString("language_key", null)!!).getString("language"))
        assertEquals("tr", app.language())
        assertEquals("tr", RnHost.context.language())
    }

    @Test
    fun theSystemLanguageUnforcedChangesNothingWhilePrepareAndWrapApplyAPersistedOtherOne() {
        assertEquals("en", Localization.language())
        module.setLanguage("en", false)
        // The sandbox default is already English, so setting "en" unforced writes no key at all
        // instead of storing the system language.
        assertFalse(prefs.contains("language_key"))

        module.setLanguage("tr", false)
        // contexts made afresh with a system locale, as after a restart (one each: they share resources by locale)
        fun systemContext(l: Locale) = app.createConfigurationContext(Configuration(app.resources.configuration).apply { setLocale(l) })
        val localization = Localization.instance()!!
        // wrap returns a new context carrying the stored "tr" even though it was built from
        // Locale.US.
        assertEquals("tr", localization.wrap(systemContext(Locale.US), false).language())
        val prepared = systemContext(Locale.UK)
        assertEquals("en", prepared.language())
        // prepare changes the given context in place: the same object reads "en" before the call
        // and "tr" after it.
        localization.prepare(prepared)
        assertEquals("tr", prepared.language())
    }

    @Test
    fun aNewStartReappliesAStoredOtherLanguageBeforeAnyModuleIsBuilt() {
        // as a new process finds the app: the system's locale, no shared Localization (HostApp clears it)
        fun restart() {
            Locale.setDefault(Locale.US)
            // Both the JVM default and the resources' configuration are reset to US before
            // onCreate, so any "de" seen afterwards must come from the stored language.
            app.resources.updateConfiguration(Configuration(app.resources.configuration).apply { setLocale(Locale.US) }, app.resources.displayMetrics)
            app.onCreate()
        }
        module.setLanguage("de", false)
        restart()
        assertEquals("de", app.language())
        assertEquals("de", Locale.getDefault().language)

        // English is set with the second argument true; after the restart the configuration and
        // the default are exactly Locale.US, region included, not a bare "en" locale.
        module.setLanguage("en", true)
        restart()
        assertEquals(Locale.US, app.resources.configuration.locales[0])
        assertEquals(Locale.US, Locale.getDefault())
    }
}

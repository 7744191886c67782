@file:JvmName("LocalizationKt")

package com.ixlevio.sdk

import android.content.res.Configuration
import java.util.Locale

/**
 * LocaleList.get returns null for a missing index, so an empty list makes `!!` throw.
 */
fun Configuration.getLocaleCompat() : Locale {
    return this.locales[0]!!
}

/*
 * Reads the default locale on every call, so a change of locale shows on the next call. Either
 * code may come back as an empty string.
 */
package com.zentezo.component.basetool.common

import java.util.Locale

object LocaleUtils {

    /** The default locale's country code, such as "CN". */
    @JvmStatic
    fun getCountry2(): String {
        return Locale.getDefault().country
    }

    /** The default locale's language code, such as "zh". */
    @JvmStatic
    fun getLanguage2(): String {
        return Locale.getDefault().language
    }
}

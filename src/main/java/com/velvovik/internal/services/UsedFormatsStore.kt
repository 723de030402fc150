package com.velvovik.internal.services

import android.content.SharedPreferences

/**
 * Remembers which formats (and which banner sizes) a CAS ID has loaded, as bit masks in the SDK
 * preferences.
 */
object UsedFormatsStore {

    @JvmStatic
    fun putBannerFlags(preferences: SharedPreferences, flags: Int, casId: String) {
        putBits(preferences, "banner_flags_$casId", flags)
    }

    @JvmStatic
    fun putFormatBit(preferences: SharedPreferences, bit: Int, casId: String) {
        putBits(preferences, "used_formats_$casId", bit)
    }

    private fun putBits(preferences: SharedPreferences, key: String, bits: Int) {
        val old = preferences.getInt(key, 0)
        if (old or bits != old) {
            preferences.edit().putInt(key, old or bits).apply()
        }
    }
}

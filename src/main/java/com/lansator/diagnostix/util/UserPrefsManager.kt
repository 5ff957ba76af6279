/*
 * Stores two app-wide flags in the private "APP_SETTINGS" preferences, opened from the caller's
 * context on each call. The first-time flag reads true until it is set, and the premium flag reads
 * false until it is set.
 */
package com.lansator.diagnostix.util

import android.content.Context
import android.content.SharedPreferences

object UserPrefsManager {
    private fun getSettingsInstance(context: Context) = context.getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE)

    private lateinit var editor: SharedPreferences.Editor

    fun isFirstTimeUser(context: Context) = getSettingsInstance(context).getBoolean("FIRST_TIME_USER", true)

    fun setIsFirstTimeUser(context: Context, newValue: Boolean) {
        getSettingsInstance(context).edit().apply {
            putBoolean("FIRST_TIME_USER", newValue)
            apply()
        }
    }

    fun isPremiumPurchased(context: Context) = getSettingsInstance(context).getBoolean("IS_PREMIUM", false)

    fun setIsPurchased(context: Context, newValue: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor = getSettingsInstance(context).edit().apply {
            putBoolean("IS_PREMIUM", newValue)
            apply()
        }
    }
}
